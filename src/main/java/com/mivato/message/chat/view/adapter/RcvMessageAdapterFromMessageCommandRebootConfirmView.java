/*
 * Shows a reboot confirmation row for a "reboot" or "重启" command received from another user that
 * carries a "result" parameter. While binding, the result value is copied into the message's
 * content, and the title and button text are filled in. A click on the button sends a confirm
 * command back only when that content equals "confirmReboot", ignoring case. The reply goes to the
 * sender in a private chat or to the group in a group chat.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.view.View;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.ShowLogUtil;

/**
 * 设备收到的接收到服务器的命令信息
 * 重启
 */
public class RcvMessageAdapterFromMessageCommandRebootConfirmView extends RcvMessageAdapterFromMessageCommandItemView {
    /**
     * Keyword compared by the base class's isForViewType, together with COMMAND_REBOOT_DEVICE.
     */
    private static final String COMMAND_REBOOT_DEVICE_CHINESE = "重启";
    private static final String COMMAND_REBOOT_DEVICE = "reboot";
    /**
     * Result value that enables the confirm button; the check reads the message content at click
     * time.
     */
    private static final String COMMAND_REBOOT_DEVICE_PARAM_VALUE = "confirmReboot";


    public RcvMessageAdapterFromMessageCommandRebootConfirmView(Context context) {
        // Uses the same layout as the shutdown confirm view. The texts that tell them apart are
        // set in bindViewHolder. No fragment manager is needed, so null is passed.
        super(context, R.layout.item_rcv_chat_command_shutdown_device_confirm,null);
    }

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // Requires a "result" parameter, so reboot commands without one are not shown by this
        // view.
        if(containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
            return true;
        }
        return false;
    }

    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, MessageBean messageBean, int position) {
        super.bindViewHolder(viewHolder, messageBean, position);
        // Uses the commandBean parsed by the most recent isForViewType call. It writes the result
        // into the message bean itself, and the click handler below compares against that content.
        if(commandBean != null){
            if(containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
                String result = getParamValue(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList());
                messageBean.setContent(result);
            }
        }
        viewHolder.setTvText(R.id.tv_confirm_title, getContext().getResources().getString(R.string.command_reboot_confirm_request_text));
        viewHolder.setTvText(R.id.tv_confirm, getContext().getResources().getString(R.string.command_reboot_confirm_text));
        viewHolder.findViewById(R.id.tv_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                String content = messageBean.getContent();
                // If no result was copied, the content keeps its earlier value, and the command is
                // sent only if that value is "confirmReboot".
                if(COMMAND_REBOOT_DEVICE_PARAM_VALUE.equalsIgnoreCase(content)){
                    sendConfirmCommand(messageBean);
                }
            }
        });

    }
    /**
     * Builds "reboot -confirm jreboot" and addresses it to the original sender as a private chat.
     * For a group message from device "devA" to group "grp1", it instead sends "reboot -confirm
     * jreboot -machinecode devA" to "grp1" as GROUP_CHAT.
     */
    private void sendConfirmCommand(MessageBean messageBean) {
        StringBuilder sb = new StringBuilder();
        String toLoginName = messageBean.getFromLoginName();
        MessageType messageType = MessageType.CHAT;
        sb.append(COMMAND_REBOOT_DEVICE).append(" -confirm ").append("jreboot");
        //判断是否是个群消息
        if(messageBean.getType() == MessageType.GROUP_CHAT.getValue()){
            toLoginName = messageBean.getToLoginName();
            messageType = MessageType.GROUP_CHAT;
            //群消息还要插入一个参数 表示群命令来自于哪个设备
            sb.append(" -machinecode ").append(messageBean.getFromLoginName());
        }
        String commandText = sb.toString();
        ShowLogUtil.logi("当前发送命令："+commandText);
        MessageBean message = MessageBean.createCommandMessage(toLoginName, messageType, commandText);
        JMClient.SINGLETON.getMessageManager().sendMessage(message,false,null);
    }

    @Override
    protected String getChineseCommand() {
        return COMMAND_REBOOT_DEVICE_CHINESE;
    }

    @Override
    protected String getCommand() {
        return COMMAND_REBOOT_DEVICE;
    }
}
