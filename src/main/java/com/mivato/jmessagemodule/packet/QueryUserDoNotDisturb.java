/*
 * Builds an empty get query in jm:disturb to the given address; UserDoNotDisturbIQ uses the same
 * namespace with type set and a value, so the IQ type tells the two apart.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * 查询消息免打扰状态
 */
public class QueryUserDoNotDisturb extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:disturb";

    public QueryUserDoNotDisturb(Jid to) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setTo(to);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The element is left empty, giving "<query xmlns='jm:disturb'></query>".
        xml.rightAngleBracket();
        return xml;
    }
}
