/*
 * Persists group chats through one DAO keyed by group chat id, and getValues lists only rows whose
 * status is 1.
 */
package com.mivato.jmessagemodule.cache;

import android.text.TextUtils;

import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.db.dbmodule.condition.Where;
import com.mivato.jmessagemodule.db.dbmodule.dao.IBaseDao;

import java.util.Collection;

public class GroupChatDatabaseCache extends AbsDatabaseCache<String, GroupChatBean> {
    IBaseDao<GroupChatBean> mDao;

    public GroupChatDatabaseCache() {
        mDao = DatabaseManager.getInstance().getDaoByClass(GroupChatBean.class);
    }

    @Override
    public synchronized void put(String s, GroupChatBean groupChatBean) {
        if (groupChatBean == null) {
            return;
        }
        mDao.save(groupChatBean);
    }

    @Override
    public GroupChatBean get(String key) {
        if (TextUtils.isEmpty(key)){
            return null;
        }
        return mDao.selectById(key);
    }

    @Override
    public GroupChatBean remove(String key) {
        GroupChatBean bean = get(key);
        if (null == bean) {
            return null;
        }
        mDao.deleteById(key);
        return bean;
    }

    @Override
    public Collection<GroupChatBean> getValues() {
        return mDao.selectList(new Where.Builder()
                .equal("status", Integer.valueOf(1))
                .build());
    }
}
