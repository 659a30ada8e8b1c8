/*
 * Builds an empty get query in jm:querymygroupchat with no to address, so the user's own server
 * handles it.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询所有群
 */
public class QueryMyGroupChatIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:querymygroupchat";

    public QueryMyGroupChatIQ() {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Only the namespace is sent: "<query xmlns='jm:querymygroupchat'></query>".
        xml.rightAngleBracket();
        return xml;
    }
}
