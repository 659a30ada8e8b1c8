/*
 * Builds a set-type jm:top query that sends a chat's top value as bare text inside the query
 * element.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 *  消息置顶
 */
public class UserTopIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:top";
    private int mTop = 0;

    public UserTopIQ(Jid to, int top) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(to);
        mTop = top;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // Top 0, for example, gives "<query xmlns='jm:top'>0</query>"; GroupChatTopIQ wraps its
        // value in an isMUCTop element instead.
        xml.append(String.valueOf(mTop));
        return xml;
    }
}
