/*
 * Builds a query for one page of one-to-one message history, sent from one user's bare JID to
 * another's.
 */
package com.mivato.jmessagemodule.packet;

import com.mivato.jmessagemodule.constant.Constant;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * 查询单聊消息记录
 */
public class QueryChatHistoryIQ extends IQ {
    public final static String CHILD_ELEMENT_NAME = "query";
    public final static String CHILD_ELEMENT_NAMESPACE = "jm:queryprivatemessagehistory";

    private int mPageNo;
    private int mPageSize;


    public QueryChatHistoryIQ(String fromId, String toId, int pageNo, int pageSize) {
        super(CHILD_ELEMENT_NAME, CHILD_ELEMENT_NAMESPACE);

        try {
            // Both ids become bare JIDs on Constant.XMPP_DOMAIN, so each must be a plain local
            // part such as "alice", giving alice@ followed by that domain.
            setFrom(JidCreate.bareFrom(Localpart.from(fromId), Domainpart.from(Constant.XMPP_DOMAIN)));
            setTo(JidCreate.bareFrom(Localpart.from(toId), Domainpart.from(Constant.XMPP_DOMAIN)));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        // No range check is made; both values go to the server as given.
        mPageNo = pageNo;
        mPageSize = pageSize;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // For page 2 of size 20 this gives "<condition pageNo='2' pageSize='20'></condition>"
        // inside the query, with the type left at Smack's default, get.
        xml.rightAngleBracket()
                .halfOpenElement("condition")
                .attribute("pageNo", mPageNo)
                .attribute("pageSize", mPageSize)
                .rightAngleBracket()
                .closeElement("condition");
        return xml;
    }
}
