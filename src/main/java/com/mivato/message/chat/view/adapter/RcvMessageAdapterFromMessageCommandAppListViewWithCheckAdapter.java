package com.mivato.message.chat.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.mivato.commonmodule.rcvbaseadapter.RcvBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.message.R;
import com.mivato.message.chat.bean.AppInfoBean;
import com.mivato.message.chat.view.dialog.AppDetailDialog;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

/**
 * Variant of the app list adapter with a check icon per row. Taps never change the selection here.
 * They only report the row's current state and position to OnItemCheckListener, which decides what
 * to change.
 */
public class RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter
        extends RcvBaseAdapter<AppInfoBean.ResultListBean> {

    private boolean mContainsL = false;

    private FragmentManager mFragmentManager;

    public RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter(Context context, boolean containsL, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_list_installable_item);
        mContainsL = containsL;
        mFragmentManager = fragmentManager;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, final AppInfoBean.ResultListBean resultListBean, final int position) {
        MivatoUtil.loadHeadImg(getContext(), resultListBean.getSmallImgUrl(), holder.getImageView(R.id.iv_app_list_item_icon));
        holder.setTvText(R.id.tv_app_list_item_name, resultListBean.getAppName());
        // The icon reflects isSelect() only at bind time. Whoever changes the flag must call
        // notifyItemChanged for the row to redraw.
        holder.setIvImage(R.id.iv_app_check, resultListBean.isSelect() ?
                R.drawable.chat_iv_app_selected : R.drawable.chat_iv_app_unselect);
        holder.setTvText(R.id.tv_app_list_item_id, String.format(getContext().getResources().
                getString(R.string.command_app_list_item_app_detail_id_text), resultListBean.getAppId()));

        // Visibility is set in both branches so reused holders keep no stale state.
        if (mContainsL) {
            holder.setVisibility(R.id.ll_more, View.VISIBLE);
            holder.setTvText(R.id.tv_app_list_item_introduce, resultListBean.getAppIntroduction());
            holder.setTvText(R.id.tv_app_list_item_author, resultListBean.getDeveloperName());
        } else {
            holder.setVisibility(R.id.ll_more, View.GONE);
        }

        holder.getItemView().setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Any exception from the cast or from building the dialog is only printed, and the
                // tap then does nothing.
                try {
                    SoftKeyboardUtil.hideSoftKeyboard((Activity) getContext());
                    AppDetailDialog.start(resultListBean, mContainsL ,"app list installable")
                            .setOnClickListener(new AppDetailDialog.OnClickListener() {
                                @Override
                                public void onClick(int clickedIndex) {
                                    // Only dialog button index 3 counts as a selection tap; other
                                    // indexes are ignored. The position is the one captured at
                                    // bind time.
                                    if (clickedIndex == 3) {
                                        if (listener != null) {
                                            listener.onItemSelect(resultListBean.isSelect(), position);
                                        }
                                    }
                                }
                            })
                            .setAppSelect(resultListBean.isSelect())
                            .show(mFragmentManager, "AppDetailDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //点击图片选择
        holder.findViewById(R.id.iv_app_check).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Tapping the icon reports exactly what dialog button 3 reports, so both paths go
                // through one listener.
                if (listener != null) {
                    listener.onItemSelect(resultListBean.isSelect(), position);
                }
            }
        });
    }
    
    /**
     * Null until set. Both click paths check for null, so with no listener, selection taps do
     * nothing.
     */
    private OnItemCheckListener listener;

    public void setOnItemSelectListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    public interface OnItemCheckListener {
        /**
         * select is the row's state before the tap, not the requested new state.
         */
        void onItemSelect(boolean select, int position);
    }
}
