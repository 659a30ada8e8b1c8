/*
 * Builds a set-type query in jm:muctop that sends a room its top value as the text of an isMUCTop
 * element.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

public class GroupChatTopIQ extends IQ {
    public static final String CHILD_ELEMENT_NAME = "query";
    public static final String CHILD_ELEMENT_NAMESPACE = "jm:muctop";
    public static final String ELEMENT_TOP = "isMUCTop";
    private int mTop = 0;

    public GroupChatTopIQ(Jid to, int top) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setTo(to);
        setType(Type.set);
        mTop = top;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // Writes the int as text, so top 1 yields "<query
        // xmlns='jm:muctop'><isMUCTop>1</isMUCTop></query>"; Smack adds the closing query tag.
        xml.element(ELEMENT_TOP, String.valueOf(mTop));
        return xml;
    }
}
