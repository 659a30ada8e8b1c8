/*
 * Manages stored conversations through a DAO for the conversation table and two DAO helpers, one
 * for conversation queries and one for conversation-to-message links. Every method except
 * deleteAll runs synchronously on the caller's thread. deleteAll runs on the inherited thread pool
 * and reports back through the inherited main-thread handler. Deletion and clearing remove the
 * conversation's link rows by conversation id after looking up the conversation.
 */
package com.mivato.jmessagemodule.manager;

import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.DaoHelperManager;
import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.jmessagemodule.db.bean.ConversationMessageRelBean;
import com.mivato.jmessagemodule.db.daohelper.ConversationDaoHelper;
import com.mivato.jmessagemodule.db.daohelper.ConversationMessageRelDaoHelper;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.db.dbmodule.dao.IBaseDao;
import com.mivato.jmessagemodule.util.FailureRunnable;
import com.mivato.jmessagemodule.util.SuccessRunnable;

import java.util.List;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 会话管理器
 */
public class ConversationManager extends AbsManager<Integer, ConversationBean> {
    private final IBaseDao mConversationDao;
    private final ConversationDaoHelper mConversationDaoHelper;
    private final ConversationMessageRelDaoHelper mConversationMessageRelDaoHelper;

    /**
     * 构造函数
     *
     * @param connection xmppTCPConnection
     */
    public ConversationManager(XMPPTCPConnection connection) {
        // No cache is supplied, so getCache returns null for this manager.
        super(connection, null);
        mConversationDao = DatabaseManager.getInstance().getDaoByClass(ConversationBean.class);
        mConversationDaoHelper = (ConversationDaoHelper) DaoHelperManager.getInstance().getDaoHelper(ConversationBean.class);
        mConversationMessageRelDaoHelper = (ConversationMessageRelDaoHelper) DaoHelperManager.getInstance().getDaoHelper(ConversationMessageRelBean.class);
    }

    /**
     * Chooses update or insert by checking whether the id already exists. The method is
     * synchronized so two concurrent insertOrUpdate calls on this instance cannot both see a
     * missing id and both insert. It returns the same object it was given.
     */
    public synchronized ConversationBean insertOrUpdate(ConversationBean conversation) {
        if (mConversationDao.existsById(conversation.getId())) {
            mConversationDao.update(conversation);
        } else {
            mConversationDao.insert(conversation);
        }
        return conversation;
    }

    public void deleteById(int id) {
        mConversationDao.deleteById(id);
    }

    /**
     * Looks up the conversation with the user id query, passing loginName as the id, and returns
     * quietly when nothing matches. Otherwise it deletes the conversation row first and then all
     * link rows for that conversation id.
     */
    public void deleteByTypeAndLoginName(int type, String loginName) {
        ConversationBean conversationBean = mConversationDaoHelper.selectByTypeAndToUserId(type, loginName);
        if (conversationBean == null) {
            return;
        }
        mConversationDao.deleteById(conversationBean.getId());
        mConversationMessageRelDaoHelper.deleteByConversationId(conversationBean.getId());
    }

    /**
     * The count of deleted rows goes to the callback on the main thread. Success is posted 2000 ms
     * after the delete finishes, while any exception is posted to onFailure without delay.
     */
    public void deleteAll(final JMCallback<Integer> jmCallback) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final int value = mConversationDaoHelper.deleteAll();
                    getHandler().postDelayed(new SuccessRunnable<>(jmCallback, value), 2000);
                } catch (Exception e) {
                    getHandler().post(new FailureRunnable<Integer>(jmCallback, e));
                }
            }
        });
    }

    /**
     * Read, modify and write by id, which does nothing when no conversation has that id. The value
     * is stored as given, without checks for range or sign.
     */
    public void setUnreadCount(int unreadCount, int id) {
        ConversationBean conversationBean = (ConversationBean) mConversationDao.selectById(id);
        if (conversationBean == null) {
            return;
        }
        conversationBean.setUnreadCount(unreadCount);
        mConversationDao.update(conversationBean);
    }

    /**
     * Keeps the conversation row but resets its last message pid to 0 and removes its message
     * links. It returns 1 when a conversation matched and 0 when none did, so the result is a
     * found flag, not a row count.
     */
    public int clear(int chatType, String toLoginName) {
        ConversationBean conversationBean = mConversationDaoHelper.selectByTypeAndToUserId(chatType, toLoginName);
        if (conversationBean == null) {
            return 0;
        }
        conversationBean.setLastMsgPid(0);
        mConversationDao.update(conversationBean);
        mConversationMessageRelDaoHelper.deleteByConversationId(conversationBean.getId());
        return 1;
    }

    /**
     * Looks up by login name and returns the detail bean, unlike getByTypeAndToUserId, which looks
     * up by user id and returns the plain bean.
     */
    public ConversationDetailBean getByTypeAndToLoginName(int chatType, String toLoginName) {
        return mConversationDaoHelper.selectByTypeAndToLoginName(chatType, toLoginName);
    }

    public ConversationBean getByTypeAndToUserId(int chatType, String toUserId) {
        return mConversationDaoHelper.selectByTypeAndToUserId(chatType, toUserId);
    }

    public List<ConversationDetailBean> getList() {
        return mConversationDaoHelper.selectList();
    }

    public List<ConversationDetailBean> getListOrderByLastMsgTimeDesc() {
        return mConversationDaoHelper.selectListOrderByLastMsgTimeDesc();
    }

    /**
     * Sorts on the top flag descending first, so pinned conversations come before the rest, and
     * then on last message time, newest first.
     */
    public List<ConversationDetailBean> getListOrderByTopDescAndLastMsgTimeDesc() {
        return mConversationDaoHelper.selectListOrderByTopDescAndLastMsgTimeDesc();
    }

    public int getTotalUnreadCount() {
        return mConversationDaoHelper.getTotalUnreadCount();
    }

    public boolean existByLoginName(String loginName) {
        return mConversationDaoHelper.existByLoginName(loginName);
    }
}
