/*
 * Builds a query for one page of friend-request history, with the device language set as an
 * attribute of the query element.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.JMUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * 获取添加朋友请求历史
 */
public class QueryHistoryOfFriendRequestIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:queryhistoryoffriendrequest";
    private int mPageSize;
    private String mLanguage;
    private int mPageNumber;

    /**
     * The arguments are page size first and page number second, the reverse of the attribute order
     * in the XML.
     */
    public QueryHistoryOfFriendRequestIQ(int pageSize,int pageNumber) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        mPageSize = pageSize;
        mPageNumber = pageNumber;
        // The language is read once here, at construction time.
        mLanguage = JMUtils.getLanguage(JMClient.SINGLETON.getContext());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // This is set before rightAngleBracket so it becomes an attribute of query and not of
        // condition.
        xml.attribute("language", mLanguage);
        xml.rightAngleBracket()
                .halfOpenElement("condition")
                .attribute("pageNo", mPageNumber)
                .attribute("pageSize", mPageSize)
                .rightAngleBracket()
                .closeElement("condition");
        return xml;
    }
}
