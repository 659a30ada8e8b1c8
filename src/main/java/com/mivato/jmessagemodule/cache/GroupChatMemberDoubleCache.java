/*
 * Defines the composite member key used by the member caches: getKey joins a group id and a user
 * id with "__", and analyzeKey splits the key back into those two ids. put writes to memory and to
 * the database under that key.
 */
package com.mivato.jmessagemodule.cache;

import android.text.TextUtils;

import com.mivato.jmessagemodule.db.bean.UserDetailBean;

import java.util.Collection;

public class GroupChatMemberDoubleCache extends AbsDoubleCache<String, UserDetailBean> implements ICache<String, UserDetailBean> {
    public static final String SPLICE_STRING = "__";

    public GroupChatMemberDoubleCache(MemoryCache<String, UserDetailBean> memoryCache, AbsDatabaseCache<String, UserDetailBean> databaseCache) {
        super(memoryCache, databaseCache);
    }

    @Override
    public void put(String s, UserDetailBean userDetailBean) {
        if (TextUtils.isEmpty(s) || s == null)
            return;
        getMemoryCache().put(s, userDetailBean);
        getDatabaseCache().put(s, userDetailBean);
    }

    @Override
    public UserDetailBean get(String key) {
        return null;
    }

    @Override
    public Collection<UserDetailBean> getValues() {
        return null;
    }

    @Override
    public UserDetailBean remove(String key) {
        return null;
    }

    /**
     * Returns null if either id is empty; getKey("g1", "u2") gives "g1__u2".
     */
    public static String getKey(String groupChatId, String userId) {
        if (TextUtils.isEmpty(groupChatId) || TextUtils.isEmpty(userId))
            return null;
        String key = groupChatId + SPLICE_STRING + userId;
        return key;
    }

    /**
     * split drops trailing empty parts, so "g1__" gives one part and returns null, while "__u2"
     * gives an empty group id. An id containing "__", as in "g__1__u2", yields three parts and
     * returns null.
     */
    public static String[] analyzeKey(String key) {
        if (TextUtils.isEmpty(key) || !key.contains(SPLICE_STRING))
            return null;
        String[] keys = key.split(SPLICE_STRING);
        if (keys.length != 2)
            return null;
        String groupChatId = keys[0];
        String userId = keys[1];
        return new String[]{groupChatId, userId};
    }


}
