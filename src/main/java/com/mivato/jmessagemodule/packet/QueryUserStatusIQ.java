/*
 * Builds a query in jm:queryuserstatus that names one user by bare JID inside a username element.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.constant.Constant;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * 查询用户在线状态
 */
public class QueryUserStatusIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:queryuserstatus";

    private String mUsername;

    public QueryUserStatusIQ(String username) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        // Only the raw name is stored here; the JID is built during serialization, so an invalid
        // name causes a failure when the stanza is written, not when it is constructed.
        mUsername = username;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        try {
            // Becomes the bare JID on Constant.XMPP_DOMAIN. On stringprep failure nothing is
            // appended and an IllegalArgumentException is thrown.
            BareJid dealUserJid = JidCreate.bareFrom(Localpart.from(mUsername), Domainpart.from(Constant.XMPP_DOMAIN));
            // For "alice" this yields "<username>alice@" followed by Constant.XMPP_DOMAIN and then
            // "</username>", and Smack closes the query afterwards.
            xml.rightAngleBracket()
                    .halfOpenElement("username")
                    .rightAngleBracket()
                    .append(dealUserJid)
                    .closeElement("username");
        } catch (XmppStringprepException e) {
            throw new IllegalArgumentException(e);
        }
        return xml;
    }
}
