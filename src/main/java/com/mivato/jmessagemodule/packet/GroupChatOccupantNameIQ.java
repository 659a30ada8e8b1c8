/*
 * Builds a "set" IQ to a group that sets the sender's display name inside that group. The child
 * holds a single occupantName element.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * @description 设置群内个人身份信息自定义IQ
 */
public class GroupChatOccupantNameIQ extends IQ {
    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:mucoccupantname";
    private String occupantName;

    public GroupChatOccupantNameIQ(Jid group, String occupantName) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(group);
        this.occupantName = occupantName;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The name is passed to element(), which writes it as the text of occupantName.
        xml.rightAngleBracket()
                .element("occupantName", occupantName);
        return xml;
    }
}
