/*
 * Builds a "set" IQ to a group that leaves that group chat. The child element has no content.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * @description 退出群聊自定义IQ
 */
public class GroupChatLeaveIQ extends IQ {

    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:mucleaveroom";

    public GroupChatLeaveIQ(Jid leaveGroupChatJid) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(leaveGroupChatJid);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Only the namespace and the target JID carry meaning; the body is closed empty.
        xml.rightAngleBracket();
        return xml;
    }
}
