/*
 * Shows a hotspot confirmation row for a "hotspot" or "开启热点" command received from another user
 * that carries a "result" parameter. Binding copies that result into the message's content and
 * wires the confirm button. Unlike the reboot and shutdown views, the click sends "hotspot
 * -confirm jhotspot" without checking the content. The reply goes to the sender in a private chat
 * or to the group, tagged with the sending device, in a group chat.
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
 * 开启热点
 */
public class RcvMessageAdapterFromMessageCommandStartHostSpotConfirmView extends RcvMessageAdapterFromMessageCommandItemView {
   private static final String COMMAND_HOST_SPOT_CHINESE = "开启热点";
   private static final String COMMAND_HOST_SPOT = "hotspot";


    public RcvMessageAdapterFromMessageCommandStartHostSpotConfirmView(Context context) {
        // The texts come from this layout, since bindViewHolder sets none. Null is passed for the
        // fragment manager because no dialog is used.
        super(context, R.layout.item_rcv_chat_command_start_hotspot_confirm,null);
    }

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // Requires a "result" parameter; hotspot commands without one are not shown by this view.
        if(containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
            return true;
        }
        return false;
    }

    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, MessageBean messageBean, int position) {
        super.bindViewHolder(viewHolder, messageBean, position);
        // Uses the commandBean from the most recent isForViewType call and stores its result in
        // the message bean. The click handler does not read it.
        if(commandBean != null){
            if(containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
                String result = getParamValue(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList());
                messageBean.setContent(result);
            }
        }
        viewHolder.findViewById(R.id.tv_app_start_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Sends on every accepted click, whatever result the command carried.
                sendConfirmCommand(messageBean);
            }
        });

    }
    /**
     * Addresses the original sender as a private chat. For a group message from "devA" in group
     * "grp1", it sends "hotspot -confirm jhotspot -machinecode devA" to "grp1" as GROUP_CHAT.
     */
    private void sendConfirmCommand(MessageBean messageBean) {
        StringBuilder sb = new StringBuilder();
        String toLoginName = messageBean.getFromLoginName();
        MessageType messageType = MessageType.CHAT;
        sb.append(COMMAND_HOST_SPOT).append(" -confirm ").append("jhotspot");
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
        return COMMAND_HOST_SPOT_CHINESE;
    }

    @Override
    protected String getCommand() {
        return COMMAND_HOST_SPOT;
    }
}
