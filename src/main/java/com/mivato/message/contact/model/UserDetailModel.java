/*
 * Wraps friend and user manager calls for a user detail screen: loading a user's details, deleting
 * a friend, updating a remark, agreeing to a friend and reading a device's display name. Every
 * method forwards to the shared JMClient managers and reports through the caller's callback.
 */
package com.mivato.message.contact.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.contact.contract.IUserDetailContract;

public class UserDetailModel implements IUserDetailContract.IModel {
    @Override
    public void getUserInfo(String username, String appKey, UserType userType, JMCallback<UserDetailBean> callback) {
        // The manager call takes appKey first, ahead of username, which differs from this method's
        // own parameter order.
        JMClient.SINGLETON.getUserManager().getUserDetail(appKey, username, userType, callback);
    }

    @Override
    public void deleteFriend(String username, JMCallback<Object> callback) {
        JMClient.SINGLETON.getFriendManager().delete(username, callback);
    }

    @Override
    public void updateRemark(String username, String remark, JMCallback<Object> callback) {
        JMClient.SINGLETON.getFriendManager().updateRemark(username, remark, callback);

    }

    @Override
    public void addFriend(String username, JMCallback<Object> callback) {
        // Forwards to the friend manager's agreeAdd, not add.
        JMClient.SINGLETON.getFriendManager().agreeAdd(username, callback);
    }

    @Override
    public void getMachineName(String username, final JMCallback<String> callback) {
        // Looks the user up as a DEVICE and passes on only its display name; failures are
        // forwarded unchanged.
        JMClient.SINGLETON.getUserManager().getUser(username, UserType.DEVICE, new JMCallback<UserDetailBean>() {
            @Override
            public void onSuccess(UserDetailBean o) {
                callback.onSuccess(o.getDisplayName());
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
