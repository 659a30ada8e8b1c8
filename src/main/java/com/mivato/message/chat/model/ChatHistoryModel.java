/*
 * Loads one page of one-to-one chat messages for the history screen. It reads them synchronously
 * from the message manager, so the callback is invoked before this method returns.
 */
package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.chat.contract.IChatHistoryContract;

import java.util.Collections;
import java.util.List;

public class ChatHistoryModel implements IChatHistoryContract.IModel {
    @Override
    public void getMessageList(String conversationId, int offset, int limit, JMCallback<List<MessageBean>> callback) {
        List<MessageBean> messageBeans = JMClient.SINGLETON.getMessageManager()
                .getList(MessageType.CHAT.getValue(), conversationId, offset, limit);
        //messageBeans应该是以时间从大到小排序
        Collections.reverse(messageBeans);
        callback.onSuccess(messageBeans);
    }
}
