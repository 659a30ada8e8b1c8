/*
 * Builds a jm:rosteritem query about a single user, given by user type, name and system account,
 * and tags the query element with the device language.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.JMUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询好友
 *
 */
public class QueryFriendIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:rosteritem";

    private int mIndex;
    private String mUserName;
    private String mSysAccount;
    private String mLanguage;

    public QueryFriendIQ(int index, String userName, String sysAccount) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        mIndex = index;
        mUserName = userName;
        mSysAccount = sysAccount;
        // The language is read once from the client context here, so a later change does not alter
        // a stanza that is already built.
        mLanguage = JMUtils.getLanguage(JMClient.SINGLETON.getContext());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // This call must come before rightAngleBracket so that language lands on the query element
        // itself and not on item.
        xml.attribute("language", mLanguage);
        xml.rightAngleBracket()
                .halfOpenElement("item")
                .attribute("items", 0)
                .attribute("userType", mIndex)
                .attribute("userName", mUserName)
                .attribute("sysAccount", mSysAccount)
                .rightAngleBracket()
                .closeElement("item");
        return xml;
    }
}
