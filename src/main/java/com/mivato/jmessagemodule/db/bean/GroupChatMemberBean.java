package com.mivato.jmessagemodule.db.bean;

/**
 * 表 group_chat_member：群成员，自增主键 id（0表示未保存）
 */
public class GroupChatMemberBean {
    private int id;
    private String groupChatId;
    private String userId;
    private String nicknameInGroupChat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNicknameInGroupChat() {
        return nicknameInGroupChat;
    }

    public void setNicknameInGroupChat(String nicknameInGroupChat) {
        this.nicknameInGroupChat = nicknameInGroupChat;
    }
}
