/*
 * On an unsubscribe presence, looks up the sender and asks the friend manager to delete them.
 * Then, on the client's handler, it reports onUnsubscribe first for the sender and then for every
 * login name the delete call returned.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.packethandler.IPresenceHandler;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

/**
 * 删除好友
 */
public class UnsubscribePresenceHandler implements IPresenceHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean handle(final Presence presence) {
        if (presence.getType() != Presence.Type.unsubscribe) {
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
        JMClient.SINGLETON.getUserManager().getUser(
                loginName, new JMCallback<UserDetailBean>() {
                    @Override
                    public void onSuccess(UserDetailBean result) {
                        // The delete runs inside the callback before posting; its result list may
                        // be null, which limits notification to the sender.
                        final List<String> deletedLoginNames =
                                JMClient.SINGLETON.getFriendManager().deleted(result);
                        JMClient.SINGLETON.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                for (IFriendListener iFriendListener : JMClient
                                        .SINGLETON.getFriendListenerList()) {
                                    iFriendListener.onUnsubscribe(loginName);
                                }
                                if (deletedLoginNames == null) {
                                    return;
                                }
                                // Each returned login name is reported to every listener, one
                                // onUnsubscribe call per name per listener.
                                for (String deletedLoginName : deletedLoginNames) {
                                    for (IFriendListener iFriendListener : JMClient
                                            .SINGLETON.getFriendListenerList()) {
                                        iFriendListener.onUnsubscribe(deletedLoginName);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
        // Returns true as soon as the lookup is started; a failed lookup deletes nothing and
        // notifies no listener.
        return true;
    }
}
