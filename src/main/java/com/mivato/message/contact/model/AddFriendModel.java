/*
 * Looks up a human user by username through the shared JMClient user manager and passes the result
 * to the caller's callback; with no user manager it fails at once.
 */
package com.mivato.message.contact.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.contact.contract.IAddFriendContract;

public class AddFriendModel implements IAddFriendContract.IModel {

    @Override
    public void getUserInfo(String username, JMCallback<UserDetailBean> callback) {
        // This check throws synchronously instead of calling callback.onFailure, so the caller
        // sees the error as an exception rather than through the callback.
        if (JMClient.SINGLETON.getUserManager() == null) {
            throw new NullPointerException("please login first!");
        }
        JMClient.SINGLETON.getUserManager().getUser(username, UserType.HUMAN, callback);
    }
}
