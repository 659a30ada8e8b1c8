/*
 * Roles for adding a friend with a message and remark. The presenter takes user id, message,
 * remark and login name, and the model takes the same four plus a JMCallback of Object. The view
 * has success, failure and network-error callbacks.
 */
package com.mivato.message.contact.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;

public interface ISetAdditionalMessageContract {
    interface IView extends IBaseView {
        void addFriendSuccess();

        void addFriendFailure(Exception e);

        void networkError();
    }

    interface IPresenter {
        void addFriend(String userId, String message, String remark, String loginName);
    }

    interface IModel extends IBaseModel {

        void addFriend(String userId, String message, String remark, String loginName, JMCallback<Object> userDetailBeanJMCallback);
    }
}
