/*
 * Sets the nickname by passing it with property code 1 to the JMClient user manager's
 * updateUserInfo. The caller's JMCallback is handed over unchanged, with no extra handling.
 */
package com.mivato.message.mine.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.mine.contract.ISetNameContract;

public class SetNameModel implements ISetNameContract.IModel {

    @Override
    public void setNickname(String nickname, JMCallback<Object> callback) {
        // 1: nickname property
        JMClient.SINGLETON
                .getUserManager()
                .updateUserInfo(nickname, 1, callback);
    }
}
