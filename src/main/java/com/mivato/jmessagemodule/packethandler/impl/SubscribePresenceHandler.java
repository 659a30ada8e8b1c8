/*
 * Turns an incoming subscribe presence into an onSubscribe call on each friend listener. Each call
 * passes the sender's login name, the presence status text and the presence creation time; no
 * cache is touched.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.packethandler.IPresenceHandler;

import org.jivesoftware.smack.packet.Presence;

/**
 * 收到添加好友的请求
 */
public class SubscribePresenceHandler implements IPresenceHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean handle(final Presence presence) {
        if (presence.getType() != Presence.Type.subscribe) {
            return false;
        }
        if (presence.getFrom() == null) {
            return false;
        }
        if (presence.getFrom().getLocalpartOrNull() == null) {
            return false;
        }
        // Returning false leaves tagged group status presences to the group handler.
        if (presence.hasExtension(GroupChatStatusHandler.NAMESPACE)) {
            //handle by GroupChatStatusHandler
            return false;
        }
        final String loginName = presence
                .getFrom()
                .getLocalpartOrNull()
                .asUnescapedString();
        // Listeners run on the client's handler; the presence is final so the Runnable can still
        // read its status and time when it runs.
        JMClient.SINGLETON.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IFriendListener iFriendListener : JMClient.SINGLETON.getFriendListenerList()) {
                    iFriendListener.onSubscribe(
                            loginName, presence.getStatus(), presence.getCreateTime());
                }
            }
        });
        return true;
    }
}
