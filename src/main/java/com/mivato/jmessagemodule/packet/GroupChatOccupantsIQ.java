/*
 * Builds a "get" IQ to a room that asks for its members' information. The child element has no
 * content.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.EntityBareJid;

/**
 * @description 获取群成员信息自定义IQ
 */
public class GroupChatOccupantsIQ extends IQ {

    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:querygroupchatoccupantsinfo";

    public GroupChatOccupantsIQ(EntityBareJid room) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setType(Type.get);
        setTo(room);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The request is identified only by its namespace and the room JID, so the body is empty.
        xml.rightAngleBracket();
        return xml;
    }
}
