/*
 * On a subscribed presence, fetches the sender's user details, then their friend record for the
 * matching user type, stores that record in the friend cache and notifies friend listeners. The
 * two lookups are chained through callbacks, so the second starts only after the first succeeds. A
 * failure in either ends the chain with no cache write or listener call.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.packethandler.IPresenceHandler;

import org.jivesoftware.smack.packet.Presence;

/**
 * 添加好友成功的回执
 */
public class SubscribedPresenceHandler implements IPresenceHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean handle(Presence presence) {
        if (presence.getType() != Presence.Type.subscribed) {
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
        JMClient.SINGLETON.getUserManager().getUserDetail(
                loginName, new JMCallback<UserDetailBean>() {
                    @Override
                    public void onSuccess(UserDetailBean result) {
                        int type = result.getType();
                        // Maps the numeric type to a user type: a match with HUMAN's value gives
                        // HUMAN, a match with DEVICE's value gives DEVICE, and any other value
                        // falls back to APPLICATION.
                        UserType userType = UserType.HUMAN.getValue() == type ? UserType.HUMAN : UserType.DEVICE.getValue() == type ?
                                UserType.DEVICE : UserType.APPLICATION;
                        JMClient.SINGLETON.getUserManager().getUserFriend(result.getLoginName(), userType,
                                new JMCallback<UserDetailBean>() {
                                    @Override
                                    public void onSuccess(UserDetailBean result) {
                                        // Cached under the login name from the friend record,
                                        // while listeners below receive the name taken from the
                                        // presence.
                                        JMClient.SINGLETON.getFriendManager()
                                                .getCache().put(result.getLoginName(), result);
                                        // Listeners are called directly inside the callback rather
                                        // than posted to the client's handler, so they run on
                                        // whatever thread delivers the callback.
                                        for (IFriendListener iFriendListener : JMClient
                                                .SINGLETON.getFriendListenerList()) {
                                            iFriendListener.onSubscribed(loginName);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
        // Returns true as soon as the lookup is started, whatever its result.
        return true;
    }
}
