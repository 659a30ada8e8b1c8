/*
 * Layers a memory cache over the group chat table: put writes to both, get and remove consult
 * memory before the database, and getValues always reads the database.
 */
package com.mivato.jmessagemodule.cache;

import com.mivato.jmessagemodule.db.bean.GroupChatBean;

import java.util.Collection;

public class GroupChatDoubleCache extends AbsDoubleCache<String, GroupChatBean> {
    public GroupChatDoubleCache(MemoryCache<String, GroupChatBean> memoryCache, AbsDatabaseCache<String, GroupChatBean> databaseCache) {
        super(memoryCache, databaseCache);
    }

    @Override
    public void put(String s, GroupChatBean groupChatBean) {
        getMemoryCache().put(s, groupChatBean);
        getDatabaseCache().put(s, groupChatBean);
    }

    @Override
    public GroupChatBean get(String key) {
        GroupChatBean groupChatBean = getMemoryCache().get(key);
        if (groupChatBean != null) {
            return groupChatBean;
        }
        groupChatBean = getDatabaseCache().get(key);
        return groupChatBean;
    }

    @Override
    public GroupChatBean remove(String key) {
        GroupChatBean memoryBean = getMemoryCache().remove(key);
        GroupChatBean databaseBean = getDatabaseCache().remove(key);
        return memoryBean != null ? memoryBean : databaseBean;

    }

    @Override
    public Collection<GroupChatBean> getValues() {
        return getDatabaseCache().getValues();
    }
}
