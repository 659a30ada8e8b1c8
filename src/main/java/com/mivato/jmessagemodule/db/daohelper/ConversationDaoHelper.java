/*
 * Reads conversation rows for a chat list, mostly as detail beans that combine each conversation
 * with its peer user, friend settings, group settings and last message in one SQL statement. Every
 * query is built with String.format and run through the shared DatabaseManager singleton, so there
 * is no state of its own and no call order to respect. The detail queries repeat the same column
 * list and join block and differ only in their WHERE or ORDER BY tail.
 */
package com.mivato.jmessagemodule.db.daohelper;

import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.enums.MessageType;

import java.util.List;
import java.util.Map;

public final class ConversationDaoHelper extends BaseHelper {
    public ConversationDetailBean selectById(int id) {
        // Each LEFT OUTER JOIN carries the conversation type in its ON clause, so user and friend
        // columns are filled only for CHAT rows and group_chat columns only for GROUP_CHAT rows,
        // with the rest left null. The message join on lastMsgPid yields null last-message columns
        // when no message matches. The aliases (uNickname, fTop, lastMsgStatus and so on) must
        // stay in step with the field names of ConversationDetailBean.
        String sql = String.format("SELECT c.id,c.unreadCount,c.toUserId,c.type,c.lastMsgTimestamp,c.lastMsgPid,u.nickname AS uNickname,u.headImg AS uHeadImg," +
                "f.remark AS fRemark,f.top AS fTop,f.doNotDisturb AS fDoNotDisturb," +
                "gc.nicknameDefault AS gcNicknameDefault,gc.nickname AS gcNickname,gc.headImg AS gcHeadImg,gc.top AS gcTop,gc.doNotDisturb AS gcDoNotDisturb" +
                ",m.status AS lastMsgStatus,m.content AS lastMsgContent,m.contentType AS lastMsgContentType " +
                "FROM conversation AS c LEFT OUTER JOIN user AS u ON u.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN friend AS f ON f.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN group_chat AS gc ON gc.id=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN message AS m ON m.pid=c.lastMsgPid WHERE c.id=%s", MessageType.CHAT.getValue(), MessageType.CHAT.getValue(), MessageType.GROUP_CHAT.getValue(), id);
        return DatabaseManager.getInstance().rawQuery(sql, ConversationDetailBean.class);
    }

    /**
     * The same detail query as selectById, filtered by the type and toUserId pair instead of the
     * row id.
     */
    public ConversationDetailBean selectByTypeAndToLoginName(int type, String toLoginName) {
        String sql = String.format("SELECT c.id,c.unreadCount,c.toUserId,c.type,c.lastMsgTimestamp,c.lastMsgPid,u.nickname AS uNickname,u.headImg AS uHeadImg," +
                "f.remark AS fRemark,f.top AS fTop,f.doNotDisturb AS fDoNotDisturb," +
                "gc.nicknameDefault AS gcNicknameDefault,gc.nickname AS gcNickname,gc.headImg AS gcHeadImg,gc.top AS gcTop,gc.doNotDisturb AS gcDoNotDisturb" +
                ",m.status AS lastMsgStatus,m.content AS lastMsgContent,m.contentType AS lastMsgContentType " +
                "FROM conversation AS c LEFT OUTER JOIN user AS u ON u.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN friend AS f ON f.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN group_chat AS gc ON gc.id=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN message AS m ON m.pid=c.lastMsgPid WHERE c.type=%s AND c.toUserId=%s",
                MessageType.CHAT.getValue(), MessageType.CHAT.getValue(), MessageType.GROUP_CHAT.getValue(), type, getStringValue(toLoginName));
        return DatabaseManager.getInstance().rawQuery(sql, ConversationDetailBean.class);
    }

    /**
     * Reads only the conversation table with no joins, so it returns a plain ConversationBean when
     * peer and last-message data are not needed.
     */
    public ConversationBean selectByTypeAndToUserId(int type, String toUserId) {
        String sql = String.format("SELECT c.id,c.unreadCount,c.toUserId,c.type,c.lastMsgTimestamp,c.lastMsgPid " +
                "FROM conversation AS c WHERE c.type=%s AND c.toUserId=%s",
                type, getStringValue(toUserId));
        return DatabaseManager.getInstance().rawQuery(sql, ConversationBean.class);
    }

    /**
     * No WHERE or ORDER BY clause, so every conversation is returned in whatever order the
     * database yields.
     */
    public List<ConversationDetailBean> selectList() {
        String sql = String.format("SELECT c.id,c.unreadCount,c.toUserId,c.type,c.lastMsgTimestamp,c.lastMsgPid,u.nickname AS uNickname,u.headImg AS uHeadImg," +
                "f.remark AS fRemark,f.top AS fTop,f.doNotDisturb AS fDoNotDisturb," +
                "gc.nicknameDefault AS gcNicknameDefault,gc.nickname AS gcNickname,gc.headImg AS gcHeadImg,gc.top AS gcTop,gc.doNotDisturb AS gcDoNotDisturb" +
                ",m.status AS lastMsgStatus,m.content AS lastMsgContent,m.contentType AS lastMsgContentType " +
                "FROM conversation AS c LEFT OUTER JOIN user AS u ON u.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN friend AS f ON f.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN group_chat AS gc ON gc.id=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN message AS m ON m.pid=c.lastMsgPid", MessageType.CHAT.getValue(), MessageType.CHAT.getValue(), MessageType.GROUP_CHAT.getValue());
        return DatabaseManager.getInstance().rawQueryList(sql, ConversationDetailBean.class);
    }

    public List<ConversationDetailBean> selectListOrderByLastMsgTimeDesc() {
        String sql = String.format("SELECT c.id,c.unreadCount,c.toUserId,c.type,c.lastMsgTimestamp,c.lastMsgPid,u.nickname AS uNickname,u.headImg AS uHeadImg," +
                "f.remark AS fRemark,f.top AS fTop,f.doNotDisturb AS fDoNotDisturb," +
                "gc.nicknameDefault AS gcNicknameDefault,gc.nickname AS gcNickname,gc.headImg AS gcHeadImg,gc.top AS gcTop,gc.doNotDisturb AS gcDoNotDisturb" +
                ",m.status AS lastMsgStatus,m.content AS lastMsgContent,m.contentType AS lastMsgContentType " +
                "FROM conversation AS c LEFT OUTER JOIN user AS u ON u.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN friend AS f ON f.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN group_chat AS gc ON gc.id=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN message AS m ON m.pid=c.lastMsgPid ORDER BY c.lastMsgTimestamp DESC", MessageType.CHAT.getValue(), MessageType.CHAT.getValue(), MessageType.GROUP_CHAT.getValue());
        return DatabaseManager.getInstance().rawQueryList(sql, ConversationDetailBean.class);
    }

    /**
     * "fTop OR gcTop" puts rows with either pin flag nonzero first: NULL OR 1 gives 1, while 0 OR
     * 0 gives 0 and NULL OR 0 gives NULL, and both of those sort after 1 under DESC. Within each
     * group, the newest lastMsgTimestamp comes first.
     */
    public List<ConversationDetailBean> selectListOrderByTopDescAndLastMsgTimeDesc() {
        String sql = String.format("SELECT c.id,c.unreadCount,c.toUserId,c.type,c.lastMsgTimestamp,c.lastMsgPid,u.nickname AS uNickname,u.headImg AS uHeadImg," +
                "f.remark AS fRemark,f.top AS fTop,f.doNotDisturb AS fDoNotDisturb," +
                "gc.nicknameDefault AS gcNicknameDefault,gc.nickname AS gcNickname,gc.headImg AS gcHeadImg,gc.top AS gcTop,gc.doNotDisturb AS gcDoNotDisturb" +
                ",m.status AS lastMsgStatus,m.content AS lastMsgContent,m.contentType AS lastMsgContentType " +
                "FROM conversation AS c LEFT OUTER JOIN user AS u ON u.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN friend AS f ON f.loginName=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN group_chat AS gc ON gc.id=c.toUserId AND c.type=%s " +
                "LEFT OUTER JOIN message AS m ON m.pid=c.lastMsgPid ORDER BY fTop OR gcTop DESC,c.lastMsgTimestamp DESC", MessageType.CHAT.getValue(), MessageType.CHAT.getValue(), MessageType.GROUP_CHAT.getValue());
        return DatabaseManager.getInstance().rawQueryList(sql, ConversationDetailBean.class);
    }

    public int getTotalUnreadCount() {
        // ABS is applied before summing, so a count stored as -3 adds 3. A conversation is counted
        // only if its friend row (type 1001) or group_chat row (type 1002) has doNotDisturb equal
        // to 0. A subquery with no matching row gives NULL, so a conversation without such a row
        // is left out.
        List<Map<String, Object>> results = DatabaseManager.getInstance().rawQuery("SELECT SUM(ABS(unreadCount)) AS totalUnreadCount FROM conversation AS c WHERE (SELECT doNotDisturb FROM friend AS f WHERE c.type=1001 AND f.loginName=c.toUserId)=0 OR (SELECT doNotDisturb FROM group_chat AS gc WHERE c.type=1002 AND gc.id=c.toUserId)=0");
        for (Map<String, Object> result : results) {
            Object totalUnreadCount = result.get("totalUnreadCount");
            // SUM over no qualifying rows gives NULL rather than 0, which is why the value is
            // checked before the cast.
            if (totalUnreadCount != null) {
                return (int) totalUnreadCount;
            }
        }
        return 0;
    }

    /**
     * Matches toUserId whatever the conversation type, so a group id equal to the given string
     * also counts as a hit.
     */
    public boolean existByLoginName(String loginName){
        String sql = String.format("SELECT * FROM conversation WHERE toUserId=%s", getStringValue(loginName));
        return DatabaseManager.getInstance().rawQuery(sql).size() > 0;
    }

    /**
     * Returns the result of the generic dao's delete call made with no conditions.
     */
    public int deleteAll() {
        return DatabaseManager.getInstance().getDaoByClass(ConversationBean.class).delete();
    }
}
