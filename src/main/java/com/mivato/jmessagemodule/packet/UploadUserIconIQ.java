/*
 * Builds a set-type jm:updateuserinfo query from the current user that carries three elements: a
 * numeric type, a system account and a keyword holding the content.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.constant.Constant;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

public class UploadUserIconIQ extends MivatoIQ {
    public static final String CHILD_ELEMENT_NAMESPACE = "updateuserinfo";
    public static final String SYS_ACCOUNT_ELEMENT_NAME = "sysAccount";
    public static final String KEYWORD_ELEMENT_NAME = "keyword";
    public static final String TYPE_ELEMENT_NAME = "type";

    private String mSysAccount;
    private String mContent;
    private int mIndex;

    /**
     * Throws XmppStringprepException if the current username is not a valid local part; no to
     * address is set, so the user's own server handles the stanza.
     */
    public UploadUserIconIQ(String sysAccount, String content, int index) throws XmppStringprepException {
        super(CHILD_ELEMENT_NAMESPACE);
        setType(Type.set);
        setFrom(JidCreate.bareFrom(Localpart.from(JMClient.SINGLETON.getCurrentUsername()), Domainpart.from(Constant.XMPP_DOMAIN)));
        mSysAccount = sysAccount;
        mContent = content;
        mIndex = index;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // The elements are written in a fixed order, type then sysAccount then keyword; index 1,
        // for example, gives "<type>1</type>".
        sb.append("<").append(TYPE_ELEMENT_NAME).append(">").append(mIndex).append("</").append(TYPE_ELEMENT_NAME).append(">");
        sb.append("<").append(SYS_ACCOUNT_ELEMENT_NAME).append(">").append(mSysAccount).append("</").append(SYS_ACCOUNT_ELEMENT_NAME).append(">");
        // Of the three values, only the content is escaped.
        sb.append("<").append(KEYWORD_ELEMENT_NAME).append(">").append(StringUtils.escapeForXml(mContent)).append("</").append(KEYWORD_ELEMENT_NAME).append(">");
        return sb.toString();
    }
}
