/*
 * Builds a set-type query that asks a room to pass ownership to another user, named in the owner
 * attribute of a condition element.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

/**
 * 转让群主
 */
public class TransferGroupChatOwnerIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:querygroupchatownerchange";
    private String owner;

    public TransferGroupChatOwnerIQ(Jid to, String owner) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        this.owner = owner;
        setTo(to);
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket()
                .halfOpenElement("condition")
                .attribute("owner", owner)
                .rightAngleBracket()
                .closeElement("condition");
        return xml;
    }
}
