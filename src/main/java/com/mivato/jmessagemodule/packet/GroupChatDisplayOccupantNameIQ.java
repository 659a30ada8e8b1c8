/*
 * Builds a "set" IQ to a group that turns display of member names on or off. The child holds a
 * single isMUCDisplayOccupantName element with 1 or 0.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * @description 设置是否显示群成员名称自定义IQ
 */
public class GroupChatDisplayOccupantNameIQ extends IQ {
    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:mucdisplayoccupantname";
    private int mDisplay;

    public GroupChatDisplayOccupantNameIQ(Jid group, int display) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setTo(group);
        setType(Type.set);
        // Only 1 means on; any other input, for example 2 or -1, is sent as 0.
        if (display == 1) {
            mDisplay = display;
        } else {
            mDisplay = 0;
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket()
                .element("isMUCDisplayOccupantName", String.valueOf(mDisplay));
        return xml;
    }
}
