package com.mivato.jmessagemodule.db.bean;

/**
 * 表 conversation_message_rel：会话与消息的关联，自增主键 id
 */
public class ConversationMessageRelBean {
    private int id;
    private int conversationId;
    private int messagePid;

    public ConversationMessageRelBean() {
    }

    public ConversationMessageRelBean(int conversationId, int messagePid) {
        this.conversationId = conversationId;
        this.messagePid = messagePid;
    }

    public int getId() {
        return id;
    }

    public int getConversationId() {
        return conversationId;
    }

    public int getMessagePid() {
        return messagePid;
    }
}
