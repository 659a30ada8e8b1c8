/*
 * Builds an empty get query in jm:top addressed to a chat; UserTopIQ uses the same namespace with
 * type set, so the IQ type tells a query from an update.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * 查询消息置顶状态
 */
public class QueryUserTop extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:top";

    public QueryUserTop(Jid to) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setTo(to);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Only the namespace and the address are sent.
        xml.rightAngleBracket();
        return xml;
    }
}
