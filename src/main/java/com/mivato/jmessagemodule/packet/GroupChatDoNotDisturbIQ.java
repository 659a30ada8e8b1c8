/*
 * Builds a "set" IQ to a group that sets do-not-disturb for its messages. The child holds a single
 * isMUCDisturb element with the given number.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * @description 消息免打扰自定义IQ
 */
public class GroupChatDoNotDisturbIQ extends IQ {

    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:mucdisturb";
    public static final String ELEMENT_DISTURB = "isMUCDisturb";
    private int mDisturb = 0;

    public GroupChatDoNotDisturbIQ(Jid group, int disturb) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setTo(group);
        setType(Type.set);
        // Stored unchanged, so any int value is sent exactly as passed in.
        mDisturb = disturb;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.element(ELEMENT_DISTURB, String.valueOf(mDisturb));
        return xml;
    }
}
