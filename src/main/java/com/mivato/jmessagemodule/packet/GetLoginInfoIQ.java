/*
 * Builds a "get" IQ addressed to the XMPP domain that requests login information. toXML() returns
 * publicText and loginKey elements, separated by a space.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.constant.Constant;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * @description 获取登陆信息自定义IQ
 */
public class GetLoginInfoIQ extends MivatoIQ {

    private static final String CHILD_ELEMENT_NAMESPACE = "iqgettokenhandler";
    private String publicText;
    private String loginKey;

    public GetLoginInfoIQ(String publicText, String loginKey) throws XmppStringprepException {
        super(CHILD_ELEMENT_NAMESPACE);
        super.setType(IQ.Type.get);
        // Addressed to the bare server domain rather than to a user, so the server itself answers.
        super.setTo(JidCreate.domainBareFrom(Constant.XMPP_DOMAIN));
        this.publicText = publicText;
        this.loginKey = loginKey;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // Both values are inserted as given; a null value appears as the text "null".
        sb.append("<publicText>")
                .append(publicText)
                .append("</publicText>")
                .append(" ")
                .append("<loginKey>")
                .append(loginKey)
                .append("</loginKey>");
        return sb.toString();
    }
}
