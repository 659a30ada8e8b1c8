/*
 * Gives a one-to-one chat screen the peer's user details and pages of chat messages, both taken
 * from the JMClient singleton. Message pages are read and delivered synchronously. The user lookup
 * is handed to the user manager together with the caller's callback.
 */
package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.chat.contract.IChatContract;

import java.util.Collections;
import java.util.List;

public class ChatModel implements IChatContract.IModel {
    @Override
    public void getUserInfo(String loginName, JMCallback<UserDetailBean> callback) {
        // The user manager is null until login. Reporting a NullPointerException through the
        // callback lets the caller handle that case instead of crashing on the call below.
        if (JMClient.SINGLETON.getUserManager() == null) {
            callback.onFailure(new NullPointerException("UserManager is null,please login first!"));
            return;
        }
        JMClient.SINGLETON.getUserManager().getUserDetail(loginName, callback);
    }

    @Override
    public void getMessageList(String conversationId, int offset, int limit, JMCallback<List<MessageBean>> callback) {
        List<MessageBean> messageBeans = JMClient.SINGLETON.getMessageManager()
                .getList(MessageType.CHAT.getValue(), conversationId, offset, limit);
        //messageBeans应该是以时间从大到小排序
        Collections.reverse(messageBeans);
        callback.onSuccess(messageBeans);
    }
}
