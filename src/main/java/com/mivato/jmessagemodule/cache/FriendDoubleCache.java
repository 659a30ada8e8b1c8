/*
 * Layers a memory cache over the friend tables: writes go to both, reads try memory first, and the
 * friend list is loaded from the database only when memory is empty, then kept in memory under
 * each login name.
 */
package com.mivato.jmessagemodule.cache;

import com.mivato.jmessagemodule.db.bean.UserDetailBean;

import java.util.Collection;

public class FriendDoubleCache extends AbsDoubleCache<String, UserDetailBean> {
    public FriendDoubleCache(MemoryCache<String, UserDetailBean> memoryCache, AbsDatabaseCache<String, UserDetailBean> databaseCache) {
        super(memoryCache, databaseCache);
    }

    @Override
    public void put(String s, UserDetailBean userDetailBean) {
        getMemoryCache().put(s,userDetailBean);
        getDatabaseCache().put(s, userDetailBean);
    }

    @Override
    public UserDetailBean get(String key) {
        UserDetailBean userDetailBean = getMemoryCache().get(key);
        //若缓存中不存在数据再去数据库查询
        if (userDetailBean == null){
            userDetailBean = getDatabaseCache().get(key);
        }
        return userDetailBean;
    }

    @Override
    public UserDetailBean remove(String key) {
        UserDetailBean userDetailBean = getMemoryCache().remove(key);
        getDatabaseCache().remove(key);
        return userDetailBean;
    }

    @Override
    public Collection<UserDetailBean> getValues() {
        Collection<UserDetailBean> userDetailBeans = getMemoryCache().getValues();
        //若内存中没有好友信息 重新去数据库获取
        if (userDetailBeans == null || userDetailBeans.size() == 0){
            userDetailBeans = getDatabaseCache().getValues();
            //查询出的数据加入内存中
            for (UserDetailBean bean :
                    userDetailBeans) {
                getMemoryCache().put(bean.getLoginName(),bean);
            }
        }
        return userDetailBeans;
    }
}
