/*
 * Backs the one-to-one chat settings screen. It looks the peer up in the friend manager and
 * forwards the top and do-not-disturb values, with the caller's callback, to the same manager.
 */
package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.contract.IChatSettingContract;

/**
 * 会话设置Model
 */
public class ChatSettingModel implements IChatSettingContract.IModel {
    @Override
    public void getUserInfo(String loginName, JMCallback<UserDetailBean> callback) {
        // getById answers synchronously, so the callback fires before this method returns. A login
        // name not found as a friend becomes a failure rather than a success carrying null.
        UserDetailBean userDetailBean = JMClient.SINGLETON.getFriendManager().getById(loginName);
        if (userDetailBean == null){
            callback.onFailure(new Exception("friendBean is null"));
        } else {
            callback.onSuccess(userDetailBean);
        }
    }

    @Override
    public void setTop(String loginName, int top, JMCallback<Integer> callback) {
        // The int values are passed through as given; which values are accepted is decided by the
        // friend manager.
        JMClient.SINGLETON.getFriendManager().setTop(loginName,top,callback);
    }

    @Override
    public void setDoNotDisturb(String loginName, int doNotDisturb, JMCallback<Integer> callback) {
        JMClient.SINGLETON.getFriendManager().setDoNotDisturb(loginName,doNotDisturb,callback);
    }
}
