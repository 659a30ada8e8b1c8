/*
 * Shows a shutdown confirmation row for a "shutdown" or "关机" command received from another user
 * that carries a "result" parameter. While binding, the result value is copied into the message's
 * content, and the title and button text are filled in. A click on the button sends "shutdown
 * -confirm jshutdown" back only when that content equals "confirmShutdown", ignoring case. The
 * reply goes to the sender in a private chat or to the group, tagged with the sending device, in a
 * group chat.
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
 * 关机
 */
public class RcvMessageAdapterFromMessageCommandShutdownConfirmView extends RcvMessageAdapterFromMessageCommandItemView {
    private static final String COMMAND_SHUTDOWN_DEVICE_CHINESE = "关机";
    private static final String COMMAND_SHUTDOWN_DEVICE = "shutdown";
    /**
     * Result value that enables the confirm button; the click handler compares the message content
     * with it, ignoring case.
     */
    private static final String COMMAND_SHUTDOWN_DEVICE_PARAM_VALUE = "confirmShutdown";


    public RcvMessageAdapterFromMessageCommandShutdownConfirmView(Context context) {
        // Shares its layout with the reboot confirm view. The shutdown-specific texts are set in
        // bindViewHolder. Null is passed because no dialog is opened.
        super(context, R.layout.item_rcv_chat_command_shutdown_device_confirm,null);
    }

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // Without a "result" parameter the command is not shown by this view.
        if(containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
            return true;
        }
        return false;
    }

    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, MessageBean messageBean, int position) {
        super.bindViewHolder(viewHolder, messageBean, position);
        // Reads the commandBean parsed by the most recent isForViewType call and writes its result
        // into the message bean, which the click handler checks later.
        if(commandBean != null){
            if(containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
                String result = getParamValue(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList());
                messageBean.setContent(result);
            }
        }
        viewHolder.setTvText(R.id.tv_confirm_title, getContext().getResources().getString(R.string.command_shutdown_confirm_request_text));
        viewHolder.setTvText(R.id.tv_confirm, getContext().getResources().getString(R.string.command_shutdown_confirm_text));
        viewHolder.findViewById(R.id.tv_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                 String content = messageBean.getContent();
                // Read at click time. A result such as "CONFIRMSHUTDOWN" also passes, while any
                // other value makes the click do nothing.
                if(COMMAND_SHUTDOWN_DEVICE_PARAM_VALUE.equalsIgnoreCase(content)){
                    sendConfirmCommand(messageBean);
                }
            }
        });

    }
    /**
     * The private-chat reply goes to the original sender. For a group message from "devA" in group
     * "grp1", it sends "shutdown -confirm jshutdown -machinecode devA" to "grp1" as GROUP_CHAT.
     */
    private void sendConfirmCommand(MessageBean messageBean) {
        StringBuilder sb = new StringBuilder();
        String toLoginName = messageBean.getFromLoginName();
        MessageType messageType = MessageType.CHAT;
        sb.append(COMMAND_SHUTDOWN_DEVICE).append(" -confirm ").append("jshutdown");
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
        return COMMAND_SHUTDOWN_DEVICE_CHINESE;
    }

    @Override
    protected String getCommand() {
        return COMMAND_SHUTDOWN_DEVICE;
    }
}
