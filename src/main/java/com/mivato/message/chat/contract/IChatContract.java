/*
 * Model-view-presenter contract for a one-to-one chat screen. The presenter is called with a login
 * name and paging values, the model answers asynchronously through a JMCallback, and the view
 * receives a matching success or failure call. It covers a message page and the peer's user
 * details.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;

import java.util.List;

public interface IChatContract {
    interface IModel extends IBaseModel {
        /**
         * page and pageSize are passed through unchanged, and the list arrives later through
         * callback rather than as a return value.
         */
        void getMessageList(String loginName, int page, int pageSize, JMCallback<List<MessageBean>> callback);

        void getUserInfo(String username, JMCallback<UserDetailBean> callback);
    }

    interface IView extends IBaseView {
        void getMessageListSuccess(List<MessageBean> messageBeen);

        void getMessageListFailure(Exception e);

        /**
         * Takes no exception, which keeps connectivity problems apart from the failure callbacks.
         */
        void networkError();

        void getUserInfoSuccess(UserDetailBean userDetailBean);// 获取好友对象成功
        void getUserInfoFailure(Exception e);// 获取好友对象失败
    }

    interface IPresenter {
        void getMessageList(String loginName, int page, int pageSize);

        void getUserInfo(String loginName);
    }
}
