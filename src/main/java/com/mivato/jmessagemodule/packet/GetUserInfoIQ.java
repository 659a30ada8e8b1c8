/*
 * Builds an IQ, through MivatoIQ, that searches for a user's card by keyword. The child element
 * carries the device language as an attribute and an escaped keyword element as its body.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.JMUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * @description 查找用户名片信息自定义IQ
 */
public class GetUserInfoIQ extends MivatoIQ {
    private static final String CHILD_ELEMENT_NAMESPACE = "iqsearchuserhandler";
    private final String KEYWORD_ELEMENT_NAME = "keyword";
    private final String LANGUAGE_ELEMENT_NAME = "language";
    private String mKeyword;
    private String mLanguage;


    public GetUserInfoIQ(String keyword) {
        super(CHILD_ELEMENT_NAMESPACE);
        mKeyword = keyword;
        // The language is taken once from the client's context when the IQ is created, not when it
        // is sent.
        mLanguage = JMUtils.getLanguage(JMClient.SINGLETON.getContext());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // The language attribute must be written before rightAngleBracket() closes the opening
        // tag. After that, the toXML() body is appended as the element content.
        xml.attribute(LANGUAGE_ELEMENT_NAME, mLanguage)
                .rightAngleBracket()
                .append(toXML());
        return xml;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<" + KEYWORD_ELEMENT_NAME + ">")
                .append(StringUtils.escapeForXml(mKeyword))
                .append("</" + KEYWORD_ELEMENT_NAME + ">");
        return sb.toString();
    }
}
