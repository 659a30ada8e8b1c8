/*
 * Roles for loading past friend requests. Presenter and model both take two int filters, type and
 * detailType, and the model returns a list of RequestHistoryBean through a JMCallback. The view
 * gets that list, an exception, or a network error.
 */
package com.mivato.message.contact.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.jmessagemodule.callback.JMCallback;

import java.util.List;

public interface IHistoryOfFriendRequestContract {
    interface IView extends IBaseView {
        void getHistoryOfFriendRequestSuccess(List<RequestHistoryBean> requestHistoryBeanList);

        void getHistoryOfFriendRequestFailure(Exception e);

        void networkError();
    }

    interface IPresenter {
        void getHistoryOfFriendRequest(int type, int detailType);
    }

    interface IModel extends IBaseModel {
        void getHistoryOfFriendRequest(int type, int detailType, JMCallback<List<RequestHistoryBean>> callback);
    }
}
