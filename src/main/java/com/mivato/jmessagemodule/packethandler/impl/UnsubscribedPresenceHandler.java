package com.mivato.jmessagemodule.packethandler.impl;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.packethandler.IPresenceHandler;

import org.jivesoftware.smack.packet.Presence;

/**
 * 对方拒绝或取消了好友订阅，通知好友监听器
 */
public class UnsubscribedPresenceHandler implements IPresenceHandler {

    @Override
    public boolean handle(Presence presence) {
        if (presence.getType() != Presence.Type.unsubscribed) {
            return false;
        }
        if (presence.getFrom() == null) {
            return false;
        }
        if (presence.getFrom().getLocalpartOrNull() == null) {
            return false;
        }
        if (presence.hasExtension(GroupChatStatusHandler.NAMESPACE)) {
            //handle by GroupChatStatusHandler
            return false;
        }
        final String loginName = presence
                .getFrom()
                .getLocalpartOrNull()
                .asUnescapedString();
        JMClient.SINGLETON.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IFriendListener iFriendListener : JMClient.SINGLETON.getFriendListenerList()) {
                    iFriendListener.onUnsubscribed(loginName);
                }
            }
        });
        return true;
    }
}
