/*
 * Builds an empty get query in jm:querygroupchatinfo addressed to a room; the namespace and the
 * room address are all it sends.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.EntityBareJid;

/**
 * 获取群组信息和是否禁言以及是否开启全体禁言
 */
public class QueryGroupChatInfoIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:querygroupchatinfo";

    public QueryGroupChatInfoIQ(EntityBareJid to) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        setTo(to);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Only the start tag is closed here; Smack then appends the end tag, giving "<query
        // xmlns='jm:querygroupchatinfo'></query>".
        xml.rightAngleBracket();
        return xml;
    }
}
