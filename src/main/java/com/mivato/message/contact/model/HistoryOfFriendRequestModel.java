/*
 * Requests one page of friend request history from the shared friend manager. pageIndex and
 * pageSize are passed through unchanged, and the list arrives through the callback.
 */
package com.mivato.message.contact.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.contact.contract.IHistoryOfFriendRequestContract;

import java.util.List;

public class HistoryOfFriendRequestModel implements IHistoryOfFriendRequestContract.IModel {
    @Override
    public void getHistoryOfFriendRequest(int pageIndex, int pageSize, JMCallback<List<RequestHistoryBean>> callback) {
        JMClient.SINGLETON.getFriendManager().getHistoryOfFriendRequest(pageIndex, pageSize, callback);
    }
}
