/*
 * Builds a query for one page of a room's message history, with the room given by its local part.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询群聊消息记录
 */
public class QueryGroupChatHistoryIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:querygroupchathistory";

    private String mGroupChatLocalPart;
    private int mPage = 1;
    /**
     * This default applies when the two-argument constructor is used, so a page holds 20 messages
     * unless pageSize is passed.
     */
    private int mPageSize = 20;


    /**
     * For example, ("room1", 3) gives pageNo 3 and pageSize 20.
     */
    public QueryGroupChatHistoryIQ(String groupChatLocalPart, int page) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        mGroupChatLocalPart = groupChatLocalPart;
        mPage = page;
    }

    public QueryGroupChatHistoryIQ(String groupChatLocalPart, int page, int pageSize) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);
        mGroupChatLocalPart = groupChatLocalPart;
        mPage = page;
        mPageSize = pageSize;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // This condition is closed as an empty element, for example "<condition pageNo='3'
        // pageSize='20' roomName='room1'/>", unlike the paired tags used by the other condition
        // queries.
        xml.rightAngleBracket()
                .halfOpenElement("condition")
                .attribute("pageNo", mPage)
                .attribute("pageSize", mPageSize)
                .attribute("roomName", mGroupChatLocalPart)
                .closeEmptyElement();
        return xml;
    }
}
