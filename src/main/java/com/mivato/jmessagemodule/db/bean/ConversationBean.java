package com.mivato.jmessagemodule.db.bean;

/**
 * 表 conversation：会话，自增主键 id；unreadCount为-1表示未读数未知
 */
public class ConversationBean {
    private int id;
    private int unreadCount;
    private String toUserId;
    private int type;
    private long lastMsgTimestamp;
    private int lastMsgPid;

    public int getId() {
        return id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastMsgTimestamp() {
        return lastMsgTimestamp;
    }

    public void setLastMsgTimestamp(long lastMsgTimestamp) {
        this.lastMsgTimestamp = lastMsgTimestamp;
    }

    public int getLastMsgPid() {
        return lastMsgPid;
    }

    public void setLastMsgPid(int lastMsgPid) {
        this.lastMsgPid = lastMsgPid;
    }
}
