/*
 * Renders an incoming command reply that has both "id" and "result" parameters as an app card
 * offering to update that app. bindViewHolder parses the extend JSON into the inherited
 * commandBean, moves the result payload into the message content, parses it as AppInfoBean and
 * fills the card from the first result value, choosing a forced or normal title. Tapping the card
 * opens AppDetailDialog with a copied ResultListBean. Dialog code 7 or the card's confirm button
 * calls confirmUpdate, which sends an update command back through JMClient.
 */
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

public class RcvMessageAdapterFromMessageCommandUpdateAppWithIDView extends RcvMessageAdapterFromMessageCommandItemView {

    /**
     * Command keyword, used as the first token of the sent command and as the dialog mode.
     */
    private static final String COMMAND_APP_UPDATE = "app update";
    private static final String COMMAND_APP_UPDATE_CHINESE = "更新应用";


    public RcvMessageAdapterFromMessageCommandUpdateAppWithIDView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_install_item, fragmentManager);
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, final MessageBean messageBean, int position) {
        super.bindViewHolder(baseViewHolder, messageBean, position);
        try {
            // Parsed again on each bind into the inherited field, so it always matches the message
            // being bound by this reused holder.
            commandBean = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
            if (commandBean != null) {
                // A non-empty result value overwrites the message content, so the AppInfoBean
                // parse reads that JSON; the MessageBean is changed in place.
                String value = getParamValue("result", "result", commandBean.getParameterList());
                if (!TextUtils.isEmpty(value)) {
                    messageBean.setContent(value);
                }
                // Short "l" or full "long" flag decides whether the author and introduction rows
                // appear.
                final boolean isRequestLong = containParam("l", "long", commandBean.getParameterList());
                AppInfoBean appInfoBean = new Gson().fromJson(messageBean.getContent(), AppInfoBean.class);
                // Only the first result value is shown. A null bean or empty list throws and is
                // handled by the catch below.
                final AppInfoBean.ResultValueBean resultValueBean = appInfoBean.getResultValue().get(0);
                MivatoUtil.loadHeadImg(getContext(), resultValueBean.getSmallImg(), baseViewHolder.getImageView(R.id.iv_app_install_item_icon));

                baseViewHolder.setTvText(R.id.tv_app_install_item_name, resultValueBean.getAppName());
                baseViewHolder.setTvText(R.id.tv_app_install_item_id, String.format(getContext().getResources().getString(R.string.command_app_list_item_app_detail_id_text), resultValueBean.getAppId()));

                // Visibility is set in both branches because holders are recycled; otherwise rows
                // from an earlier long card could stay visible.
                if (isRequestLong) {
                    baseViewHolder.setVisibility(R.id.ll_author, View.VISIBLE);
                    baseViewHolder.setVisibility(R.id.ll_introduce, View.VISIBLE);
                    baseViewHolder.setTvText(R.id.tv_app_install_item_introduce, resultValueBean.getAppIntroduction());
                    baseViewHolder.setTvText(R.id.tv_app_install_item_author, resultValueBean.getDeveloperName());
                } else {
                    baseViewHolder.setVisibility(R.id.ll_author, View.GONE);
                    baseViewHolder.setVisibility(R.id.ll_introduce, View.GONE);
                }

                // Copy created per bind and captured by the card listener for the dialog.
                final AppInfoBean.ResultListBean bean = getResultBean(resultValueBean);
                // An isForce of exactly 1 picks the forced-update title; any other value,
                // including 0, shows the normal update title.
                baseViewHolder.setTvText(R.id.tv_install_item_title, resultValueBean.getIsForce() == 1 ? getContext().getResources().getString(R.string.command_app_update_force_text)
                        : getContext().getResources().getString(R.string.command_app_update_text));
                baseViewHolder.setTvText(R.id.tv_app_install_confirm, getContext().getResources().getString(R.string.command_app_list_confirm_update_text));

                baseViewHolder.findViewById(R.id.ll_rootView).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // The context must be an Activity or this cast throws at click time,
                        // outside the try.
                        SoftKeyboardUtil.hideSoftKeyboard((Activity) getContext());
                        AppDetailDialog.start(bean, isRequestLong, COMMAND_APP_UPDATE)
                                .setOnClickListener(new AppDetailDialog.OnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Only code 7 triggers confirmUpdate; other dialog codes
                                        // do nothing.
                                        switch (which) {
                                            case 7: {
                                                confirmUpdate(resultValueBean, messageBean);
                                                break;
                                            }
                                        }
                                    }
                                })
                                .show(mFragmentManager, "AppDetailDialog");
                    }

                });

                baseViewHolder.findViewById(R.id.tv_app_install_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        confirmUpdate(resultValueBean, messageBean);
                    }
                });

            }
        } catch (Exception e) {
            // On any failure the name and id are cleared and both listeners removed, so a recycled
            // holder cannot send an update for a previous message's app.
            e.printStackTrace();
            baseViewHolder.setTvText(R.id.tv_app_install_item_name, "");
            baseViewHolder.setTvText(R.id.tv_app_install_item_id, "");
            baseViewHolder.findViewById(R.id.ll_rootView).setOnClickListener(null);
            baseViewHolder.findViewById(R.id.tv_app_install_confirm).setOnClickListener(null);
        }
    }

    /**
     * Maps ten result-value fields into the ResultListBean AppDetailDialog expects, storing
     * smallImg as smallImgUrl.
     */
    private AppInfoBean.ResultListBean getResultBean(AppInfoBean.ResultValueBean resultValueBean) {
        AppInfoBean.ResultListBean bean = new AppInfoBean.ResultListBean();
        bean.setAppId(resultValueBean.getAppId());
        bean.setAppIntroduction(resultValueBean.getAppIntroduction());
        bean.setAppName(resultValueBean.getAppName());
        bean.setAppSize(resultValueBean.getAppSize());
        bean.setAppSizeValue(resultValueBean.getAppSizeValue());
        bean.setAppTitle(resultValueBean.getAppTitle());
        bean.setDeveloperId(resultValueBean.getDeveloperId());
        bean.setDeveloperName(resultValueBean.getDeveloperName());
        bean.setSmallImgUrl(resultValueBean.getSmallImg());
        bean.setVersion(resultValueBean.getVersion());
        return bean;
    }

    /**
     * Example: appId 42 and name Foo in a one-to-one chat give "app update --id 42 -confirm
     * jupdate -name Foo", sent as CHAT to the sender's login name.
     */
    private void confirmUpdate(AppInfoBean.ResultValueBean resultValueBean, MessageBean messageBean) {
        StringBuilder sb = new StringBuilder();
        sb.append(COMMAND_APP_UPDATE)
                .append(" --id ")
                .append(resultValueBean.getAppId())
                .append(" -confirm jupdate")
                .append(" -name ")
                .append(resultValueBean.getAppName());
        String to = messageBean.getFromLoginName();
        MessageType messageType = MessageType.CHAT;
        // For group chats the command goes to toLoginName as GROUP_CHAT, with " -machinecode " and
        // the sender's login name appended.
        if (messageBean.getType() == MessageType.GROUP_CHAT.getValue()) {
            to = messageBean.getToLoginName();
            messageType = MessageType.GROUP_CHAT;
            sb.append(" -machinecode ")
                    .append(messageBean.getFromLoginName());
        }
        String currentCommand = sb.toString();
        ShowLogUtil.loge("当前发送命令为：" + currentCommand);
        MessageBean messageBean1 = MessageBean.createCommandMessage(to, messageType, currentCommand);
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBean1, false, null);
    }

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // Requires both an "id" and a "result" parameter; either may match by short or full name.
        return containParam("id", "id", commandBean.getParameterList()) && containParam("result", "result", commandBean.getParameterList());
    }

    @Override
    protected String getCommand() {
        // Keyword handed to the base class; getChineseCommand supplies the Chinese form.
        return COMMAND_APP_UPDATE;
    }


    @Override
    protected String getChineseCommand() {
        return COMMAND_APP_UPDATE_CHINESE;
    }
}
