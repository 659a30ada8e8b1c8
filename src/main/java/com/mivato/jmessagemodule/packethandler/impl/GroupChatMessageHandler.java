/*
 * Keeps only groupchat Message stanzas, parses the JSON body into a message bean and compares its
 * sender with the logged-in user; every path returns false.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.packethandler.IMessageHandler;

import org.jivesoftware.smack.packet.Message;

public class GroupChatMessageHandler implements IMessageHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean handle(Message message) {
        if (message.getType() != Message.Type.groupchat) {
            return false;
        }
        MessageBean messageBean = new Gson().fromJson(message.getBody(), MessageBean.class);
        // A null or empty body gives no bean, so the stanza is rejected here.
        if (messageBean == null) {
            return false;
        }
        // Reads the login name from the client singleton's user bean, so a user bean must be set
        // by this point.
        if (TextUtils.equals(messageBean.getFromLoginName(), JMClient.SINGLETON.getUserBean().getLoginName())) {
        }
        return false;
    }
}
