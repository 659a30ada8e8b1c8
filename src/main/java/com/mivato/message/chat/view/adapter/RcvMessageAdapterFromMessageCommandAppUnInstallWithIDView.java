package com.mivato.message.chat.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.R;
import com.mivato.message.chat.bean.AppInfoBean;
import com.mivato.message.chat.view.dialog.AppDetailDialog;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.ShowLogUtil;
import com.mivato.message.util.SoftKeyboardUtil;

/**
 * Renders the reply to an "app uninstall" command that names the app by id. It shows one app card,
 * and confirming sends the uninstall command back to the replying side.
 */
public class RcvMessageAdapterFromMessageCommandAppUnInstallWithIDView
        extends RcvMessageAdapterFromMessageCommandItemView {

    private static final String COMMAND_APP_UNINSTALL = "app uninstall";
    private static final String COMMAND_APP_UNINSTALL_CHINESE = "卸载应用";

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // Chosen only when the reply carries both the id and result parameters. The by-name view
        // matches n/name instead.
        return containParam("id", "id", commandBean.getParameterList()) &&
                containParam("result", "result", commandBean.getParameterList());
    }

    public RcvMessageAdapterFromMessageCommandAppUnInstallWithIDView(Context context,
                                                                     FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_install_item, fragmentManager);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, MessageBean messageBean, int position) {
        // The base binding runs first; the card content below is set on top of it.
        super.bindViewHolder(holder, messageBean, position);
        try {
            // commandBean is inherited state and is overwritten on every bind, so it always holds
            // the command of the message bound last.
            commandBean = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
            if (commandBean != null) {
                String result = getParamValue("result", "result", commandBean.getParameterList());
                // When a result parameter is present, it replaces the message content, so the
                // parse below and later binds read that JSON. Otherwise the existing content is
                // parsed as is.
                if (!TextUtils.isEmpty(result)) {
                    messageBean.setContent(result);
                }
                final boolean containsL = containParam("l", "long", commandBean.getParameterList());
                AppInfoBean appInfoBean = new Gson().fromJson(messageBean.getContent(), AppInfoBean.class);
                // Only the first resultValue entry is shown. A null or empty list throws, which
                // the catch below only prints.
                final AppInfoBean.ResultValueBean resultListBean = appInfoBean.getResultValue().get(0);
                MivatoUtil.loadHeadImg(getContext(), resultListBean.getSmallImg(), holder.getImageView(R.id.iv_app_install_item_icon));
                holder.setTvText(R.id.tv_app_install_item_name, resultListBean.getAppName());
                holder.setTvText(R.id.tv_app_install_item_id, String.format(getContext().getResources().
                        getString(R.string.command_app_list_item_app_detail_id_text), resultListBean.getAppId()));

                if (containsL) {
                    holder.setVisibility(R.id.ll_author, View.VISIBLE);
                    holder.setVisibility(R.id.ll_introduce, View.VISIBLE);
                    holder.setTvText(R.id.tv_app_install_item_introduce, resultListBean.getAppIntroduction());
                    holder.setTvText(R.id.tv_app_install_item_author, resultListBean.getDeveloperName());
                } else {
                    holder.setVisibility(R.id.ll_author, View.GONE);
                    holder.setVisibility(R.id.ll_introduce, View.GONE);
                }

                // The dialog takes a ResultListBean, so the shown ResultValueBean is copied into
                // one.
                final AppInfoBean.ResultListBean bean = getResultBean(resultListBean);

                holder.setTvText(R.id.tv_install_item_title, getContext().getResources().getString(R.string.command_app_install_item_uninstall_text));
                holder.setTvText(R.id.tv_app_install_confirm, getContext().getResources().getString(R.string.command_app_list_confirm_uninstall_text));

                holder.findViewById(R.id.ll_rootView).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        SoftKeyboardUtil.hideSoftKeyboard((Activity) getContext());
                        // Dialog button index 4 confirms the uninstall, the same as tapping the
                        // confirm text.
                        AppDetailDialog.start(bean, containsL,"app uninstall")
                                .setOnClickListener(new AppDetailDialog.OnClickListener() {
                                    @Override
                                    public void onClick(int clickedIndex) {
                                        if (clickedIndex == 4) {
                                            confirmUnInstall(resultListBean, messageBean);
                                        }
                                    }
                                })
                                .show(mFragmentManager, "AppDetailDialog");
                    }
                });

                holder.findViewById(R.id.tv_app_install_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        confirmUnInstall(resultListBean, messageBean);
                    }
                });
            }
        } catch (Exception e) {
            // A bad extend or content JSON clears the card fields and its click handlers.
            e.printStackTrace();
            holder.getImageView(R.id.iv_app_install_item_icon).setImageDrawable(null);
            holder.setTvText(R.id.tv_app_install_item_name, "");
            holder.setTvText(R.id.tv_app_install_item_id, "");
            holder.setVisibility(R.id.ll_author, View.GONE);
            holder.setVisibility(R.id.ll_introduce, View.GONE);
            holder.findViewById(R.id.ll_rootView).setOnClickListener(null);
            holder.findViewById(R.id.tv_app_install_confirm).setOnClickListener(null);
        }
    }

    /**
     * Field-by-field copy. smallImg maps to smallImgUrl, and fields not listed keep the new bean's
     * defaults.
     */
    private AppInfoBean.ResultListBean getResultBean(AppInfoBean.ResultValueBean bean) {
        AppInfoBean.ResultListBean resultListBean = new AppInfoBean.ResultListBean();
        resultListBean.setAppId(bean.getAppId());
        resultListBean.setAppIntroduction(bean.getAppIntroduction());
        resultListBean.setAppName(bean.getAppName());
        resultListBean.setAppSize(bean.getAppSize());
        resultListBean.setAppSizeValue(bean.getAppSizeValue());
        resultListBean.setAppTitle(bean.getAppTitle());
        resultListBean.setDeveloperId(bean.getDeveloperId());
        resultListBean.setDeveloperName(bean.getDeveloperName());
        resultListBean.setSmallImgUrl(bean.getSmallImg());
        resultListBean.setVersion(bean.getVersion());
        return resultListBean;
    }

    /**
     * Builds, for example, "app uninstall --id 42 -confirm juninstall -name Notes". In a group
     * chat it appends " -machinecode " plus the original sender's login name.
     */
    private void confirmUnInstall(AppInfoBean.ResultValueBean bean, MessageBean messageBean) {
        StringBuilder commandContent = new StringBuilder();
        commandContent.append(COMMAND_APP_UNINSTALL);
        commandContent.append(" --id ");
        commandContent.append(bean.getAppId());
        commandContent.append(" -confirm juninstall");
        commandContent.append(" -name ");
        commandContent.append(bean.getAppName());

        // In a one-to-one chat the command goes back to the sender. In a group chat it goes to the
        // group (toLoginName), and the sender is named through -machinecode instead.
        String receiverLoginName = messageBean.getFromLoginName();
        MessageType messageType = MessageType.CHAT;
        if (messageBean.getType() == MessageType.GROUP_CHAT.getValue()) {
            receiverLoginName = messageBean.getToLoginName();
            messageType = MessageType.GROUP_CHAT;
            commandContent.append(" -machinecode ");
            commandContent.append(messageBean.getFromLoginName());
        }

        String command = commandContent.toString();
        ShowLogUtil.loge("当前发送命令为：" + command);
        MessageBean sendMessageBean = MessageBean.createCommandMessage(receiverLoginName, messageType, command);
        JMClient.SINGLETON.getMessageManager().sendMessage(sendMessageBean, false, null);
    }

    @Override
    protected String getChineseCommand() {
        return COMMAND_APP_UNINSTALL_CHINESE;
    }

    @Override
    protected String getCommand() {
        return COMMAND_APP_UNINSTALL;
    }
}
