/*
 * Shows an app card for an "app run" or "开启应用" command received from another user that carries
 * both "id" and "result" parameters. While binding, the command's extend JSON is parsed again, and
 * a non-empty result is stored as the message content. That content is then parsed as app-info
 * JSON, and its first entry fills the icon, name and id. Author and introduction are shown only
 * when the command had an "l"/"long" option. A tap on the card opens a detail dialog, and the
 * confirm text sends a run command back. Both paths go through confirmRun. Any exception while
 * binding clears the card and removes both listeners.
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

/**
 * 设备收到的接收到服务器的命令信息
 * 开启应用
 */
public class RcvMessageAdapterFromMessageCommandRunAppWithIDView extends RcvMessageAdapterFromMessageCommandItemView {
    private static final String COMMAND_APP_RUN_CHINESE = "开启应用";
    private static final String COMMAND_APP_RUN = "app run";
    /**
     * Separate from the base class's commandBean. This view fills it in its own bindViewHolder
     * from the bound message, not from the last isForViewType call.
     */
    private CommandBean commandBean;

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // Both parameters must be present. A command with "result" but no "id" is not taken by
        // this view.
        if(containParam(COMMAND_PARAM_ID, COMMAND_PARAM_ID, commandBean.getParameterList()) && containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
            return true;
        }
        return false;
    }


    public RcvMessageAdapterFromMessageCommandRunAppWithIDView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_install_item,fragmentManager);
    }

    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, MessageBean messageBean, int position) {
        super.bindViewHolder(viewHolder, messageBean, position);
        try {
            // Parsing here ties the parameters to the message being bound. If extend gives null,
            // nothing is set on the holder.
            commandBean = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
            if(commandBean != null){
                if(containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
                    String result = getParamValue(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList());
                    // An empty result leaves the existing content in place, so the JSON parse
                    // below works on whatever the message already held.
                    if (!TextUtils.isEmpty(result)) {
                        messageBean.setContent(result);
                    }
                }
                //命令中是否有-l选项
                boolean containsL = containParam(COMMAND_PARAM_L,  COMMAND_PARAM_LONG, commandBean.getParameterList());
                //解析命令返回的应用信息
                AppInfoBean infoBean = new Gson().fromJson(messageBean.getContent(), AppInfoBean.class);
                // Only the first entry of the result list is shown. A null parse result or an
                // empty list throws here and ends in the catch block.
                AppInfoBean.ResultValueBean resultListBean = infoBean.getResultValue().get(0);
                MivatoUtil.loadHeadImg(getContext(), resultListBean.getSmallImg(), viewHolder.getImageView(R.id.iv_app_install_item_icon));
                viewHolder.setTvText(R.id.tv_app_install_item_name, resultListBean.getAppName());
                // The id text comes from a format string resource filled with the app id.
                viewHolder.setTvText(R.id. tv_app_install_item_id, String.format(getContext().getResources().getString(R.string.command_app_list_item_app_detail_id_text), resultListBean.getAppId()));
                //判断命令是否包含-l选项
                if(containsL){
                    viewHolder.setVisibility(R.id.ll_author, View.VISIBLE);
                    viewHolder.setVisibility(R.id.ll_introduce, View.VISIBLE);
                    viewHolder.setTvText(R.id.tv_app_install_item_introduce, resultListBean.getAppIntroduction());
                    viewHolder.setTvText(R.id.tv_app_install_item_author, resultListBean.getDeveloperName());
                }else{
                    // Hidden explicitly so a reused holder does not keep sections shown for an
                    // earlier message that had the option.
                    viewHolder.setVisibility(R.id.ll_author, View.GONE);
                    viewHolder.setVisibility(R.id.ll_introduce, View.GONE);
                }
                // Converted once per bind and captured by the card's click listener for the
                // dialog.
                AppInfoBean.ResultListBean bean = getResultBean(resultListBean);
                viewHolder.setTvText(R.id.tv_install_item_title, getContext().getResources().getString(R.string.command_app_run_text));
                viewHolder.setTvText(R.id.tv_app_install_confirm, getContext().getResources().getString(R.string.command_app_list_confirm_run_text));
                viewHolder.findViewById(R.id.ll_rootView).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // 隐藏输入键盘
                        SoftKeyboardUtil.hideSoftKeyboard((Activity) getContext());
                        AppDetailDialog.start(bean, containsL, COMMAND_APP_RUN)
                                .setOnClickListener(new AppDetailDialog.OnClickListener() {
                                    @Override
                                    public void onClick(int buttonType) {
                                        // 5: 对话框中的确认按钮
                                        if (buttonType == 5) {
                                            confirmRun(resultListBean, messageBean);
                                        }
                                    }
                                })
                                .show(mFragmentManager, "AppDetailDialog");
                    }
                });
                viewHolder.findViewById(R.id.tv_app_install_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        confirmRun(resultListBean, messageBean);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.setTvText(R.id.tv_app_install_item_name, "");
            viewHolder.setTvText(R.id.tv_app_install_item_id, "");
            viewHolder.setVisibility(R.id.ll_author, View.GONE);
            viewHolder.setVisibility(R.id.ll_introduce, View.GONE);
            viewHolder.findViewById(R.id.ll_rootView).setOnClickListener(null);
            viewHolder.findViewById(R.id.tv_app_install_confirm).setOnClickListener(null);
        }

    }

    /**
     * Copies the displayed entry field by field into the list-item type that the dialog takes.
     * smallImg goes into smallImgUrl.
     */
    private AppInfoBean.ResultListBean getResultBean(AppInfoBean.ResultValueBean resultListBean) {
        AppInfoBean.ResultListBean bean = new AppInfoBean.ResultListBean();
        bean.setAppId(resultListBean.getAppId());
        bean.setAppIntroduction(resultListBean.getAppIntroduction());
        bean.setAppName(resultListBean.getAppName());
        bean.setAppSize(resultListBean.getAppSize());
        bean.setAppSizeValue(resultListBean.getAppSizeValue());
        bean.setAppTitle(resultListBean.getAppTitle());
        bean.setDeveloperId(resultListBean.getDeveloperId());
        bean.setDeveloperName(resultListBean.getDeveloperName());
        bean.setSmallImgUrl(resultListBean.getSmallImg());
        bean.setVersion(resultListBean.getVersion());
        return bean;
    }

    /**
     * Builds "app run --id <id> -confirm jrun -name <name>" from the shown entry. For example, id
     * 12 and name "Notes" in a private chat from "devA" send "app run --id 12 -confirm jrun -name
     * Notes" to "devA". A group message appends " -machinecode <sender>" and goes to the group.
     */
    private void confirmRun(AppInfoBean.ResultValueBean resultListBean, MessageBean messageBean) {
        StringBuilder sb = new StringBuilder();
        String toLoginName = messageBean.getFromLoginName();
        MessageType messageType = MessageType.CHAT;
        sb.append(COMMAND_APP_RUN).append(" --id ").append(resultListBean.getAppId()).append(" -confirm jrun").append(" -name ").append(resultListBean.getAppName());
        //判断是否是个群消息
        if(messageBean.getType() == MessageType.GROUP_CHAT.getValue()){
            toLoginName = messageBean.getToLoginName();
            messageType = MessageType.GROUP_CHAT;
            //群消息还要插入一个参数 表示群命令来自于哪个设备
            sb.append(" -machinecode ").append(messageBean.getFromLoginName());
        }
        String commandText = sb.toString();
        ShowLogUtil.loge("当前发送命令为："+commandText);
        MessageBean message = MessageBean.createCommandMessage(toLoginName, messageType, commandText);
        JMClient.SINGLETON.getMessageManager().sendMessage(message,false,null);
    }

    @Override
    protected String getChineseCommand() {
        return COMMAND_APP_RUN_CHINESE;
    }

    @Override
    protected String getCommand() {
        return COMMAND_APP_RUN;
    }
}
