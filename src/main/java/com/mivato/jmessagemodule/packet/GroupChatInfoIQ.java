/*
 * Builds a "set" IQ to a group that changes either the group name or the group image. Callers
 * chain setRoomName or setRoomImg after the constructor. Serialization writes one empty item
 * element whose attributes depend on updateType.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * @Description 修改群名称或群头像自定义IQ
 */
public class GroupChatInfoIQ extends IQ {
    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:mucroominfochange";
    private String roomName;
    private String roomImg;
    private int updateType;

    public GroupChatInfoIQ(Jid group) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(group);
    }

    /**
     * Each setter overwrites updateType, so only the last one called decides what is sent (name is
     * 1, image is 2).
     */
    public GroupChatInfoIQ setRoomName(String roomName) {
        this.roomName = roomName;
        this.updateType = 1;
        return this;
    }

    public GroupChatInfoIQ setRoomImg(String roomImg) {
        this.roomImg = roomImg;
        this.updateType = 2;
        return this;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomImg() {
        return roomImg;
    }

    public int getUpdateType() {
        return updateType;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("item");
        // If neither setter was called, updateType stays 0. The item then carries only
        // updateType="0".
        switch (updateType){
            case 1:
                xml.attribute(" roomName", roomName);
                break;
            case 2:
                xml.attribute(" roomImg", roomImg);
                break;
        }
        xml.attribute("updateType", updateType);

        xml.closeEmptyElement();
        return xml;
    }
}
