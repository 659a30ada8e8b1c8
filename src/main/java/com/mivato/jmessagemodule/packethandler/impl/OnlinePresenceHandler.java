/*
 * Reacts to available presences from another user by marking that user online in the friend cache
 * if they are a friend. It then notifies every registered friend listener through the client's
 * handler. Presences with the group chat status extension go to GroupChatStatusHandler, and those
 * without a sender local part are ignored.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.cache.AbsDoubleCache;
import com.mivato.jmessagemodule.cache.ICache;
import com.mivato.jmessagemodule.cache.MemoryCache;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.packethandler.IPresenceHandler;

import org.jivesoftware.smack.packet.Presence;

/**
 * 好友上线
 */
public class OnlinePresenceHandler implements IPresenceHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean handle(final Presence presence) {
        if (presence.getType() != Presence.Type.available) {
            return false;
        }
        if (presence.getFrom() == null) {
            return false;
        }
        if (presence.getFrom().getLocalpartOrNull() == null) {
            return false;
        }
        // Returning false leaves this stanza to other presence handlers.
        if (presence.hasExtension(GroupChatStatusHandler.NAMESPACE)) {
            //handle by GroupChatStatusHandler
            return false;
        }
        final String loginName = presence
                .getFrom()
                .getLocalpartOrNull()
                .asUnescapedString();
        // The user's own presence is consumed by returning true, without touching the cache or
        // listeners.
        if (TextUtils.equals(loginName, JMClient.SINGLETON.getUserBean().getLoginName())) {
            return true;
        }
        // The cache update runs on the calling thread; only the listener loop is posted.
        updateCache(loginName);
        JMClient.SINGLETON.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IFriendListener iFriendListener : JMClient.SINGLETON.getFriendListenerList()) {
                    iFriendListener.onOnline(loginName);
                }
            }
        });
        return true;
    }

    /**
     * Skips users missing from the cache or flagged as non-friends, yet listeners are still
     * notified. A two-level cache gets the online flag only in its memory layer, and other cache
     * types get no put.
     */
    private void updateCache(final String loginName) {
        ICache<String, UserDetailBean> cache = JMClient.SINGLETON
                .getFriendManager().getCache();
        UserDetailBean friend = cache.get(loginName);
        if (friend == null || friend.getIsFriend() == 0) {
            return;
        }
        friend.setOnline(1);
        if (cache instanceof MemoryCache) {
            cache.put(friend.getLoginName(), friend);
        } else if (cache instanceof AbsDoubleCache) {
            ((AbsDoubleCache) cache).getMemoryCache().put(friend.getLoginName(), friend);
        }
    }
}
