/*
 * Builds a set-type jm:disturb query that sends a chat's do-not-disturb value as the bare text of
 * the query element.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * 消息免打扰
 */
public class UserDoNotDisturbIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:disturb";
    private int mDisturb = 0;

    public UserDoNotDisturbIQ(Jid to, int disturb) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setTo(to);
        mDisturb = disturb;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // There is no child element, so disturb 1 gives "<query xmlns='jm:disturb'>1</query>".
        xml.append(String.valueOf(mDisturb));
        return xml;
    }
}
