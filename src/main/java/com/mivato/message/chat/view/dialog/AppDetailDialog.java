/*
 * Shows the details of one app from an app command result and reports which action the user chose
 * once the dialog closes. start packs the app bean, the long-detail flag and the command keyword
 * into the fragment arguments. initData reads them back, fills in the icon, name and id, reveals
 * author and introduction only when the flag is set, and uses the keyword to pick which buttons
 * show and the confirm label. Tapping confirm or close records a click type in mCurClickType and
 * dismisses, and onDismiss hands that type to the registered listener. Keyword comparisons ignore
 * case but need an exact match.
 */
package com.mivato.message.chat.view.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.commonmodule.base.AbsDialogFragment;
import com.mivato.message.R;
import com.mivato.message.chat.bean.AppInfoBean;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.ToastUtils;

public class AppDetailDialog extends AbsDialogFragment {
    /**
     * Listing keywords: for these the dialog is view-only, with close shown and confirm hidden.
     */
    public static final String COMMAND_APP_LIST = "app list";
    public static final String COMMAND_APP_LIST_RUNNING = "app list running";
    public static final String COMMAND_APP_LIST_STOPPED = "app list stopped";
    /**
     * Values passed to OnClickListener.onClick after dismissal. The field that holds them starts
     * at 0, which none of these use.
     */
    public static final int CLICK_TYPE_CLOSE = 1;
    public static final int CLICK_TYPE_APP_INSTALL_CONFIRM = 2;
    public static final int CLICK_TYPE_CHOOSE = 3;
    public static final int CLICK_TYPE_APP_UNINSTALL_CONFIRM = 4;
    public static final int CLICK_TYPE_APP_RUN_CONFIRM = 5;
    public static final int CLICK_TYPE_APP_STOP_CONFIRM = 6;
    public static final int CLICK_TYPE_APP_UPDATE_CONFIRM = 7;
    public static final String APP_INFO = "appInfo";
    private static final String KEY_WORD = "keyWord";

    private ImageView mIvIcon;
    private TextView mTvAppName;
    private TextView mTvAppId;
    private LinearLayout mLlCommandL;
    private TextView mTvAppAuthor;
    private TextView mTvAppIntroduce;
    private TextView mTvConfirm;
    private TextView mTvClose;
    /**
     * App being shown, read from the arguments in initData. It stays null until then, and the id
     * long-press does nothing while it is null.
     */
    private AppInfoBean.ResultListBean mResultListBean;
    /**
     * Command keyword from the arguments, matched case-insensitively to choose the confirm label
     * and the click type.
     */
    private String keyWord;
    /**
     * Argument key for the flag that reveals the author and introduction section.
     */
    public static final String COMMAND_PARAM_L = "l";
    //安装命令
    public static final String COMMAND_APP_INSTALL = "app install";
    //安装列表命令
    public static final String COMMAND_APP_LIST_INSTALLABLE = "app list installable";
    //卸载命令
    public static final String COMMAND_APP_UNINSTALL = "app uninstall";
    //运行app命令
    public static final String COMMAND_APP_RUN = "app run";
    //停止运行app命令
    public static final String COMMAND_APP_STOP = "app stop";
    //更新app命令
    public static final String COMMAND_APP_UPDATE = "app update";
    /**
     * Click type reported on dismiss. It stays 0 when the dialog is dismissed other than by its
     * buttons. A confirm tap with an unrecognised keyword leaves the earlier value in place.
     */
    private int mCurClickType;

    private OnClickListener listener;
    /**
     * Switches the installable-list confirm label between choose and cancel-choose. It is set
     * through setAppSelect and read only by initData.
     */
    private boolean mSelect;

    @Override
    public int initLayoutId() {
        return R.layout.dialog_app_list_item_detail;
    }

    @Override
    public void initView() {
        mIvIcon = (ImageView) findViewByID(R.id.iv_app_icon);
        mTvAppName = (TextView) findViewByID(R.id.tv_app_name);
        mTvAppId = (TextView) findViewByID(R.id.tv_app_id);

        mLlCommandL = (LinearLayout) findViewByID(R.id.ll_app_detail_long);
        mTvAppAuthor = (TextView) findViewByID(R.id.tv_app_detail_author);
        mTvAppIntroduce = (TextView) findViewByID(R.id.tv_app_detail_introduce);
        mTvConfirm = (TextView) findViewByID(R.id.tv_app_detail_confirm);
        mTvClose = (TextView) findViewByID(R.id.tv_app_detail_close);
    }

    @Override
    public void setListener() {
        mTvClose.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                mCurClickType = CLICK_TYPE_CLOSE;
                dismiss();
            }
        });
        // For example, the keyword "App Install" matches COMMAND_APP_INSTALL ignoring case, so the
        // type becomes 2 and the listener later receives onClick(2). dismiss runs even when no
        // keyword matched.
        mTvConfirm.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                if (!TextUtils.isEmpty(keyWord)) {
                    if (COMMAND_APP_INSTALL.equalsIgnoreCase(keyWord)) {
                        mCurClickType = CLICK_TYPE_APP_INSTALL_CONFIRM;
                    } else if (COMMAND_APP_LIST_INSTALLABLE.equalsIgnoreCase(keyWord)) {
                        mCurClickType = CLICK_TYPE_CHOOSE;
                    } else if (COMMAND_APP_UNINSTALL.equalsIgnoreCase(keyWord)) {
                        mCurClickType = CLICK_TYPE_APP_UNINSTALL_CONFIRM;
                    } else if (COMMAND_APP_RUN.equalsIgnoreCase(keyWord)) {
                        mCurClickType = CLICK_TYPE_APP_RUN_CONFIRM;
                    } else if (COMMAND_APP_STOP.equalsIgnoreCase(keyWord)) {
                        mCurClickType = CLICK_TYPE_APP_STOP_CONFIRM;
                    } else if (COMMAND_APP_UPDATE.equalsIgnoreCase(keyWord)) {
                        mCurClickType = CLICK_TYPE_APP_UPDATE_CONFIRM;
                    }
                }
                dismiss();
            }
        });

        // Long-pressing the id copies the raw app id, not the formatted label text, to the
        // clipboard under the app-name label. Returning true consumes the long press.
        mTvAppId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager systemService = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (systemService != null && mResultListBean != null) {
                    systemService.setPrimaryClip(ClipData.newPlainText(getContext().getResources().getString(R.string.app_name),
                            mResultListBean.getAppId()));
                    ToastUtils.showShort("已复制到剪贴板");
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // initData writes to the views found in initView, so it relies on initView having run
        // first. Without arguments or an app bean it returns early, leaving the views as laid out
        // and mResultListBean null.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        mResultListBean = (AppInfoBean.ResultListBean) bundle.getSerializable(APP_INFO);
        if (mResultListBean == null) {
            return;
        }
        // getBoolean yields false when the key is absent, which hides the long-detail section.
        boolean l = bundle.getBoolean(COMMAND_PARAM_L);
        keyWord = bundle.getString(KEY_WORD);
        // Listing keywords are checked first. A null keyword matches nothing here or below, so
        // both buttons keep their layout visibility.
        if (COMMAND_APP_LIST_RUNNING.equalsIgnoreCase(keyWord) || COMMAND_APP_LIST_STOPPED.equalsIgnoreCase(keyWord)
                || COMMAND_APP_LIST.equalsIgnoreCase(keyWord)) {
            mTvClose.setVisibility(View.VISIBLE);
            mTvConfirm.setVisibility(View.GONE);
        } else {
            if (COMMAND_APP_INSTALL.equalsIgnoreCase(keyWord)) {
                mTvClose.setVisibility(View.VISIBLE);
                mTvConfirm.setVisibility(View.VISIBLE);
                mTvConfirm.setText(getContext().getResources()
                        .getString(R.string.command_app_list_confirm_text));
            } else if (COMMAND_APP_LIST_INSTALLABLE.equalsIgnoreCase(keyWord)) {
                mTvClose.setVisibility(View.VISIBLE);
                mTvConfirm.setVisibility(View.VISIBLE);
                // The label flips to cancel-choose when the app was marked selected through
                // setAppSelect before this runs.
                mTvConfirm.setText(mSelect ? getContext().getResources()
                        .getString(R.string.command_app_list_installable_app_cancel_choose_text) : getContext().getResources()
                        .getString(R.string.command_app_list_installable_app_choose_text));
            } else if (COMMAND_APP_UNINSTALL.equalsIgnoreCase(keyWord)) {
                mTvClose.setVisibility(View.VISIBLE);
                mTvConfirm.setVisibility(View.VISIBLE);
                mTvConfirm.setText(getContext().getResources()
                        .getString(R.string.command_app_list_confirm_uninstall_text));
            } else if (COMMAND_APP_RUN.equalsIgnoreCase(keyWord)) {
                mTvClose.setVisibility(View.VISIBLE);
                mTvConfirm.setVisibility(View.VISIBLE);
                mTvConfirm.setText(getContext().getResources()
                        .getString(R.string.command_app_list_confirm_run_text));
            } else if (COMMAND_APP_STOP.equalsIgnoreCase(keyWord)) {
                mTvClose.setVisibility(View.VISIBLE);
                mTvConfirm.setVisibility(View.VISIBLE);
                mTvConfirm.setText(getContext().getResources()
                        .getString(R.string.command_app_list_confirm_stop_text));
            } else if (COMMAND_APP_UPDATE.equalsIgnoreCase(keyWord)) {
                mTvClose.setVisibility(View.VISIBLE);
                mTvConfirm.setVisibility(View.VISIBLE);
                mTvConfirm.setText(getContext().getResources()
                        .getString(R.string.command_app_list_confirm_update_text));
            }
        }
        MivatoUtil.loadHeadImg(getContext(), mResultListBean.getSmallImgUrl(), mIvIcon);
        mTvAppName.setText(mResultListBean.getAppName());
        // The id string resource is a format pattern that the app id is filled into.
        mTvAppId.setText(String.format(getContext().getResources()
                .getString(R.string.command_app_list_item_app_detail_id_text), mResultListBean.getAppId()));

        if (l) {
            mLlCommandL.setVisibility(View.VISIBLE);
            mTvAppAuthor.setText(mResultListBean.getDeveloperName());
            mTvAppIntroduce.setText(mResultListBean.getAppIntroduction());
        } else {
            mLlCommandL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener fires on every dismissal, including ones not caused by the two buttons.
        if (listener != null) {
            listener.onClick(mCurClickType);
        }
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Width is a fixed dimension resource and height wraps the content, with the window
            // centred.
            window.setLayout(getResources().getDimensionPixelOffset(R.dimen.px596),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * @param listener
     * @return 设置OnClickListener当dismiss后调用
     */
    public AppDetailDialog setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Must be called before initData for the confirm label to reflect it. Returns this for
     * chaining.
     */
    public AppDetailDialog setAppSelect(boolean selected) {
        mSelect = selected;
        return this;
    }

    public interface OnClickListener {
        void onClick(int type);
    }

    /**
     * Builds the dialog with its arguments: the bean is stored as Serializable under APP_INFO and
     * read back in initData. The fragment is returned without being shown.
     */
    public static AppDetailDialog start(AppInfoBean.ResultListBean resultListBean, boolean l, String keyWord) {
        AppDetailDialog appDetailDialog = new AppDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(APP_INFO, resultListBean);
        bundle.putBoolean(COMMAND_PARAM_L, l);
        bundle.putString(KEY_WORD, keyWord);
        appDetailDialog.setArguments(bundle);
        return appDetailDialog;
    }
}
