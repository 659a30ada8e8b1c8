/*
 * Keeps only one-to-one chat Message stanzas and parses their body as JSON into a message bean;
 * every path returns false.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.packethandler.IMessageHandler;

import org.jivesoftware.smack.packet.Message;

public class ChatMessageHandler implements IMessageHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean handle(Message message) {
        if (message.getType() != Message.Type.chat) {
            return false;
        }
        // Gson yields null for a null or empty body, which is why the bean is checked before use.
        MessageBean messageBean = new Gson().fromJson(message.getBody(), MessageBean.class);
        if (messageBean == null) {

        }
        return false;
    }
}
