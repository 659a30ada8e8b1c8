/*
 * Builds a jm:searchparticipanthandler query that sends a keyword, the device language and a group
 * number as three child elements.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.JMUtils;

import org.jivesoftware.smack.util.StringUtils;

//查询关键字用户
public class QueryUserInfoIQ extends MivatoIQ {
    public static final String CHILD_ELEMENT_NAMESPACE = "searchparticipanthandler";
    private String mLoginName;
    private String mLocalPart;
    private String mLanguage;

    public QueryUserInfoIQ(String groupJid, String loginName) {
        super(CHILD_ELEMENT_NAMESPACE);
        // The groupJid argument is written as given into the groupNo element.
        mLocalPart = groupJid;
        mLoginName = loginName;
        mLanguage = JMUtils.getLanguage(JMClient.SINGLETON.getContext());
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // Only the keyword is escaped, so a keyword such as "a&b" is sent as "a&amp;b".
        sb.append("<keyword>").append(StringUtils.escapeForXml(mLoginName)).append("</keyword>");
        sb.append("<language>").append(mLanguage).append("</language>");
        sb.append("<groupNo>").append(mLocalPart).append("</groupNo>");
        return sb.toString();
    }
}
