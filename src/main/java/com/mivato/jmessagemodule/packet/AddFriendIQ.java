/*
 * Builds a "set" IQ that asks the server to add a friend through a custom roster namespace. The IQ
 * carries one empty item element holding the friend's JID, a remark, a source and an invitation
 * message.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.constant.Constant;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * @description 添加好友自定义IQ
 */
public class AddFriendIQ extends IQ {
    private static final String CHILD_ELEMENT_NAME = "query";
    private static final String CHILD_ELEMENT_NAME_SPACE = "jabber:iq:customizationroster";
    private Jid mJid;
    private String mRemark;
    private String mSource;
    private String mInvitationMessage;

    public AddFriendIQ(String jid, String remark, String source, String invitationMessage) throws XmppStringprepException {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAME_SPACE);
        super.setType(Type.set);
        // The given string becomes the localpart and the domain is always Constant.XMPP_DOMAIN.
        // Invalid input throws XmppStringprepException from the constructor.
        mJid = JidCreate.bareFrom(Localpart.from(jid), Domainpart.from(Constant.XMPP_DOMAIN));
        mRemark = remark;
        mSource = source;
        mInvitationMessage = invitationMessage;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // subscription is always "none" and authType is always "USER". Only jid, name, source and
        // invitationMessage vary from request to request.
        xml.rightAngleBracket()
                .halfOpenElement("item")
                .attribute("jid", mJid.asUnescapedString())
                .attribute("name", mRemark)
                .attribute("subscription", "none")
                .attribute("authType", "USER")
                .attribute("source", mSource)
                .attribute("invitationMessage", mInvitationMessage)
                .closeEmptyElement();
        return xml;
    }
}
