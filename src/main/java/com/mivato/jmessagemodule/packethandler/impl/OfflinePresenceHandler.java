/*
 * Reacts to unavailable presences from a user JID by marking that user offline in the friend cache
 * if they are a friend. It then notifies every registered friend listener through the client's
 * handler. Presences with the group chat status extension are left for GroupChatStatusHandler, and
 * those without a sender local part are ignored.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.cache.AbsDoubleCache;
import com.mivato.jmessagemodule.cache.ICache;
import com.mivato.jmessagemodule.cache.MemoryCache;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.packethandler.IPresenceHandler;

import org.jivesoftware.smack.packet.Presence;

/**
 * 好友离线
 */
public class OfflinePresenceHandler implements IPresenceHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean handle(final Presence presence) {
        if (presence.getType() != Presence.Type.unavailable) {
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
        // The cache update runs on the calling thread; only the listener loop is posted.
        updateCache(loginName);
        JMClient.SINGLETON.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IFriendListener iFriendListener : JMClient.SINGLETON.getFriendListenerList()) {
                    iFriendListener.onOffline(loginName);
                }
            }
        });
        return true;
    }

    /**
     * Skips users missing from the cache or flagged as non-friends, yet listeners are still
     * notified for them. For a two-level cache only the memory layer receives the updated bean,
     * and other cache types get no put.
     */
    private void updateCache(final String loginName) {
        ICache<String, UserDetailBean> cache = JMClient.SINGLETON
                .getFriendManager().getCache();
        UserDetailBean friend = cache.get(loginName);
        if (friend == null || friend.getIsFriend() == 0) {
            return;
        }
        friend.setOnline(0);
        if (cache instanceof MemoryCache) {
            cache.put(friend.getLoginName(), friend);
        } else if (cache instanceof AbsDoubleCache) {
            ((AbsDoubleCache) cache).getMemoryCache().put(friend.getLoginName(), friend);
        }
    }
}
