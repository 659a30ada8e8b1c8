package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.message.chat.contract.IConversationContract;

import java.util.List;

/**
 * 会话Model
 */
public class ConversationModel implements IConversationContract.IModel {

    /**
     * Reads the local database on the caller's thread, so the callback runs before this returns.
     */
    @Override
    public void getConversationList(JMCallback<List<ConversationDetailBean>> callback) {
        if (JMClient.SINGLETON.getConversationManager() == null) {
            callback.onFailure(new NullPointerException("please login first"));
            return;
        }
        callback.onSuccess(JMClient.SINGLETON.getConversationManager().getListOrderByTopDescAndLastMsgTimeDesc());
    }
}
