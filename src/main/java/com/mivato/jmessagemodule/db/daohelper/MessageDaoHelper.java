/*
 * Reads messages, either one page of a conversation's history through the link table or the pid of
 * a message identified by sender, receiver, type and send time. Both methods issue raw SQL through
 * the DatabaseManager singleton.
 */
package com.mivato.jmessagemodule.db.daohelper;

import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageDaoHelper extends BaseHelper {

    /**
     * page is 1-based. For page 3 with pageSize 20 the offset is (3 - 1) * 20 = 40, giving LIMIT
     * 40,20, which is rows 41 to 60 counted from the highest pid. page 1 gives offset 0.
     */
    public List<MessageBean> selectList(int conversationId, int page, int pageSize){
        // The outer join starts from the link table, so a link whose message row is missing still
        // produces a row, with all message columns null.
        String sql = String.format("SELECT m.pid,m.id,m.fromLoginName,m.toLoginName,m.type,m.contentType,m.content,m.sendTimestamp,m.receiveTimestamp,m.status,m.extend" +
                " FROM conversation_message_rel AS cmr" +
                " LEFT OUTER JOIN message AS m ON m.pid = cmr.messagePid" +
                " WHERE cmr.conversationId = %s ORDER BY m.pid DESC LIMIT %s,%s", conversationId, (page - 1) * pageSize, pageSize);
        return DatabaseManager.getInstance().rawQueryList(sql, MessageBean.class);
    }

    /**
     * 根据source，target,type,sendTime判断消息是否存在，返回存在消息的pid
     * @return 存在该消息，返回消息pid；不存在，返回0
     */
    public int existsByFromLoginNameAndToLoginNameAndTypeAndSendTimestamp(String source, String target, int type, long sendTime){
        String sql = String.format("SELECT pid FROM message WHERE fromLoginName=%s AND toLoginName=%s AND type=%s AND sendTimestamp=%s",
                getStringValue(source), getStringValue(target), type, sendTime);
        Iterator<Map<String, Object>> iterator = DatabaseManager.getInstance().rawQuery(sql).iterator();
        // Only the first matching row is read, so if several messages share all four values, just
        // one pid comes back. With none, the result is 0.
        if (iterator.hasNext()) {
            return (int) iterator.next().get("pid");
        }
        return 0;
    }

}
