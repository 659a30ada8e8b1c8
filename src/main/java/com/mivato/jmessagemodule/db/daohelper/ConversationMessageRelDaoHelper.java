/*
 * Maintains the conversation_message_rel link table that ties message pids to conversations. It
 * offers a delete keyed on the conversation id and a count-based existence check for a single
 * conversation and message pair.
 */
package com.mivato.jmessagemodule.db.daohelper;

import com.mivato.jmessagemodule.db.bean.ConversationMessageRelBean;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.db.dbmodule.condition.QueryCondition;
import com.mivato.jmessagemodule.db.dbmodule.condition.Where;

import java.util.List;
import java.util.Map;

public class ConversationMessageRelDaoHelper extends BaseHelper {

    /**
     * 根据会话id删除
     * @param conversationId 会话id
     */
    public void deleteByConversationId(int conversationId){
        // Builds the condition with the generic Where builder rather than raw SQL, matching on
        // column conversationId only, so every link for that conversation is removed.
        DatabaseManager.getInstance().getDaoByClass(ConversationMessageRelBean.class)
                .delete(new QueryCondition[]{
                        new Where.Builder().equal("conversationId", conversationId).build()
                });
    }

    public boolean existsByConversationIdAndMessagePid(ConversationMessageRelBean bean){
        // Both ids are written into the SQL as bare numbers taken from the bean; the bean's own id
        // field plays no part in the match.
        String sql = String.format("SELECT COUNT(id) AS totalCount FROM conversation_message_rel WHERE conversationId=%s AND messagePid=%s",
                bean.getConversationId(), bean.getMessagePid());
        List<Map<String, Object>> results = DatabaseManager.getInstance().rawQuery(sql);
        for (Map<String, Object> result : results) {
            Object totalCount = result.get("totalCount");
            // Returns true on the first row whose count is above zero; an empty result or a zero
            // count falls through to false.
            if (totalCount != null && (int) totalCount > 0) {
                return true;
            }
        }
        return false;
    }
}
