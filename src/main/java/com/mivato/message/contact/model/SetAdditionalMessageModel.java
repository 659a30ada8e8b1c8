/*
 * Sends a friend request by passing the username, remark, verification message and extra data, in
 * that order, to the shared friend manager's add call.
 */
package com.mivato.message.contact.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.contact.contract.ISetAdditionalMessageContract;

public class SetAdditionalMessageModel implements ISetAdditionalMessageContract.IModel {

    @Override
    public void addFriend(String username, String remark, String verifyMsg, String data, JMCallback<Object> callback) {
        JMClient.SINGLETON.getFriendManager().add(username, remark, verifyMsg, data, callback);

    }
}
