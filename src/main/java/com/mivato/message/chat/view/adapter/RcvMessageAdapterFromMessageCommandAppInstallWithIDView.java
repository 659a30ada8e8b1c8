/*
 * Shows a received reply to the "app install" command that carries an app ID. It takes the
 * "result" parameter from the message's CommandBean, parses it as AppInfoBean JSON and fills the
 * row with the first app's icon, name and ID. When an "l"/"long" parameter is present, the author
 * and introduction are shown as well. Tapping the row opens AppDetailDialog, and either choosing
 * install there or tapping the confirm text sends a new "app install" command message back to the
 * chat or group. A parsing failure blanks the row and removes its click handlers.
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

public class RcvMessageAdapterFromMessageCommandAppInstallWithIDView extends RcvMessageAdapterFromMessageCommandItemView {

    /**
     * Leading text of the install command sent back; it is also passed to the dialog and returned
     * from getCommand.
     */
    private static final String COMMAND_APP_INSTALL = "app install";
    private static final String COMMAND_APP_INSTALL_CHINESE = "安装应用";

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // This view takes a command only when its parameter list has both an "id" and a "result"
        // parameter, each looked up by the two names given.
        return containParam("id", "id", commandBean.getParameterList()) && containParam("result","result",commandBean.getParameterList());
    }

    public RcvMessageAdapterFromMessageCommandAppInstallWithIDView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_install_item, fragmentManager);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, MessageBean messageBean, int position) {
        super.bindViewHolder(holder, messageBean, position);
        try {
            // Assigns the inherited commandBean field, parsed again from extend on every bind.
            commandBean = new Gson().fromJson(messageBean.getExtend(),CommandBean.class);
            if(commandBean!=null){
                // A non-empty "result" value overwrites the message's content, so the JSON parsed
                // below is that result; otherwise the existing content is parsed. This changes the
                // MessageBean held by the adapter.
                String extend = getParamValue("result", "result", commandBean.getParameterList());
                if(!TextUtils.isEmpty(extend)){
                    messageBean.setContent(extend);
                }
                boolean isDetail = containParam("l", "long", commandBean.getParameterList()) ;
                //解析内容
                final AppInfoBean appInfoBean = new Gson().fromJson(messageBean.getContent(),AppInfoBean.class);
                // Only the first app in the result list is shown. A missing or empty list throws,
                // which the catch below handles.
                final AppInfoBean.ResultValueBean resultListBean = appInfoBean.getResultValue().get(0);
                MivatoUtil.loadHeadImg(getContext(),resultListBean.getSmallImg(),holder.getImageView(R.id.iv_app_install_item_icon));
                holder.setTvText(R.id.tv_app_install_item_name, resultListBean.getAppName());
                holder.setTvText(R.id.tv_app_install_item_id, String.format(getContext().getResources().getString(R.string.command_app_list_item_app_detail_id_text), resultListBean.getAppId()));

                // Final copy so the row's click listener can pass the detail flag to the dialog.
                final boolean isDetail2 = isDetail;
                if (isDetail) {
                    holder.setVisibility(R.id.ll_author, View.VISIBLE);
                    holder.setVisibility(R.id.ll_introduce, View.VISIBLE);
                    holder.setTvText(R.id.tv_app_install_item_introduce, resultListBean.getAppIntroduction());
                    holder.setTvText(R.id.tv_app_install_item_author, resultListBean.getDeveloperName());
                } else {
                    holder.setVisibility(R.id.ll_author, View.GONE);
                    holder.setVisibility(R.id.ll_introduce, View.GONE);
                }
                // Copies the fields into the list-item type that AppDetailDialog takes; smallImg
                // becomes smallImgUrl.
                final AppInfoBean.ResultListBean listBean = getResultBean(resultListBean);
                holder.setTvText(R.id.tv_install_item_title, getContext().getResources().getString(R.string.command_app_install_item_install_text));
                holder.setTvText(R.id.tv_app_install_confirm, getContext().getResources().getString(R.string.command_app_list_confirm_text));
                holder.findViewById(R.id.ll_rootView).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // The context is cast to Activity to hide the soft keyboard before the
                        // dialog opens.
                        SoftKeyboardUtil.hideSoftKeyboard((Activity)getContext());
                        AppDetailDialog.start(listBean, isDetail2,COMMAND_APP_INSTALL)
                                .setOnClickListener(new AppDetailDialog.OnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // 2：点击了安装
                                        if(which == 2){
                                            confirmInstall(resultListBean,messageBean);
                                        }
                                    }
                                }).show(mFragmentManager, "AppDetailDialog");
                    }
                });
                holder.findViewById(R.id.tv_app_install_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        confirmInstall(resultListBean,messageBean);
                    }
                });
            }
        }catch (Exception e){
            // On any failure, such as bad JSON, an empty list or a missing field, the texts are
            // blanked, the optional rows are hidden and both listeners are removed. This keeps a
            // recycled holder from showing or acting on an earlier message.
            e.printStackTrace();
            holder.setTvText(R.id.tv_app_install_item_name, "");
            holder.setTvText(R.id.tv_app_install_item_id, "");
            holder.setVisibility(R.id.ll_author, View.GONE);
            holder.setVisibility(R.id.ll_introduce, View.GONE);
            holder.findViewById(R.id.ll_rootView).setOnClickListener(null);
            holder.findViewById(R.id.tv_app_install_confirm).setOnClickListener(null);
        }
    }

    private AppInfoBean.ResultListBean getResultBean(AppInfoBean.ResultValueBean resultValueBean){
        AppInfoBean.ResultListBean listBean = new AppInfoBean.ResultListBean();
        listBean.setAppId(resultValueBean.getAppId());
        listBean.setAppIntroduction(resultValueBean.getAppIntroduction());
        listBean.setAppName(resultValueBean.getAppName());
        listBean.setAppSize(resultValueBean.getAppSize());
        listBean.setAppSizeValue(resultValueBean.getAppSizeValue());
        listBean.setAppTitle(resultValueBean.getAppTitle());
        listBean.setDeveloperId(resultValueBean.getDeveloperId());
        listBean.setDeveloperName(resultValueBean.getDeveloperName());
        listBean.setSmallImgUrl(resultValueBean.getSmallImg());
        listBean.setVersion(resultValueBean.getVersion());
        return listBean;
    }

    private void confirmInstall(AppInfoBean.ResultValueBean resultListBean, MessageBean messageBean) {
        // For app ID 123 named Foo in a chat, the command is "app install --id 123 -confirm
        // jinstall -name Foo". In a group, " -machinecode " followed by the message's sender login
        // name is appended.
        StringBuilder sb = new StringBuilder();
        sb.append(COMMAND_APP_INSTALL);
        sb.append(" --id ");
        sb.append(resultListBean.getAppId());
        sb.append(" -confirm jinstall");
        sb.append(" -name ");
        sb.append(resultListBean.getAppName());

        // In a chat the command goes back to the message's sender. For a group message it goes to
        // the message's toLoginName as a GROUP_CHAT, and the sender is named in -machinecode
        // instead.
        String fromLoginName = messageBean.getFromLoginName();
        MessageType type = MessageType.CHAT;
        //检测群组 自己
        if (messageBean.getType() == MessageType.GROUP_CHAT.getValue()) {
            fromLoginName = messageBean.getToLoginName();
            type = MessageType.GROUP_CHAT;
            sb.append(" -machinecode ");
            sb.append(messageBean.getFromLoginName());
        }
        //当前的发送者 自己的
        String finalCommand = sb.toString();
        ShowLogUtil.loge("当前发送命令为：" + finalCommand);
        MessageBean mb = MessageBean.createCommandMessage(fromLoginName, type, finalCommand);
        JMClient.SINGLETON.getMessageManager().sendMessage(mb, false, null);
    }

    @Override
    protected String getChineseCommand() {
        // Chinese name of this command, given to the parent class.
        return COMMAND_APP_INSTALL_CHINESE;
    }

    @Override
    protected String getCommand() {
        // Command text given to the parent class; it is the same string that starts the sent
        // install command.
        return COMMAND_APP_INSTALL;
    }

}
