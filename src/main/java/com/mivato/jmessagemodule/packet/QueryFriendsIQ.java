/*
 * Builds a jm:rosteritem query, sent from the logged-in user to the XMPP domain, that asks for the
 * friends of one user type.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.constant.Constant;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

public class QueryFriendsIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:rosteritem";

    private int mUserType;

    public QueryFriendsIQ(int userType) throws XmppStringprepException {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        // The query is addressed to the bare domain, so the server itself handles it.
        setTo(JidCreate.domainBareFrom(Constant.XMPP_DOMAIN));
        // This needs a logged-in user bean; a login name that fails stringprep makes the
        // constructor throw XmppStringprepException.
        setFrom(JidCreate.bareFrom(Localpart.from(JMClient.SINGLETON.getUserBean().getLoginName()),Domainpart.from(Constant.XMPP_DOMAIN)));
        mUserType = userType;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket()
                .halfOpenElement("item")
                .attribute("items", 1)
                .attribute("userType", mUserType)
                .rightAngleBracket()
                .closeElement("item");
        return xml;
    }
}
