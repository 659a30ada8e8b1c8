/*
 * Callbacks for changes to a group chat room, each taking the room identifier first;
 * DefaultGroupChatStatusListener gives all nine empty bodies, so a listener can override only the
 * events it needs.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.packet.Presence;

/**
 * 群聊变化（群创建初始化/名称更改/头像更改/群主更改/成员加入/离开/踢出/成员名称更改/解散）
 */
public interface GroupChatStatusListener {
    void groupChatCreated(String roomJID, String id);
	void nameChanged(String roomJID, String newName, String filled);
	void imageChanged(String roomJID, String venderId, String imageMD5);
	void ownerChanged(String roomJID, String ownerId, String oldOwnerId);
    /**
     * Only join also passes the occupant itself, as a Presence.Occupant.
     */
    void join(String roomJID, String occupantsStr, String filed, Presence.Occupant occupant);
    void leave(String roomJID, String userID);
    void kick(String roomJID, String kickedID, String ownerId);// 踢出/移除
    void occupantNameChanged(String roomJID, String venderId, String occName);
    void destroy(String roomJID);
}
