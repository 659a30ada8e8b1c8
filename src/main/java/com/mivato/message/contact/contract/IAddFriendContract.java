/*
 * Presenter and model each declare getUserInfo by login name, and the model's version answers
 * through a JMCallback of UserDetailBean. The view has matching success, failure and networkError
 * callbacks.
 */
package com.mivato.message.contact.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;

public interface IAddFriendContract {
    interface IView extends IBaseView {
        void getUserInfoSuccess(UserDetailBean userDetailBean);

        void getUserInfoFailure(Exception e);

        void networkError();
    }

    interface IPresenter {
        void getUserInfo(String loginName);
    }

    interface IModel extends IBaseModel {
        void getUserInfo(String loginName, JMCallback<UserDetailBean> callback);
    }
}
