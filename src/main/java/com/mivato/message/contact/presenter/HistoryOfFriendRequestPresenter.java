/*
 * Loads one page of friend request history. After a network check it asks the model for the page
 * given by pageIndex and pageSize, then passes the list or the error to the view unless the view
 * has detached meanwhile.
 */
package com.mivato.message.contact.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.App;
import com.mivato.message.contact.contract.IHistoryOfFriendRequestContract;
import com.mivato.message.contact.model.HistoryOfFriendRequestModel;
import com.mivato.message.util.NetworkUtil;

import java.util.List;

public class HistoryOfFriendRequestPresenter extends AbsPresenter<IHistoryOfFriendRequestContract.IView, IHistoryOfFriendRequestContract.IModel> implements IHistoryOfFriendRequestContract.IPresenter {
    @Override
    public IHistoryOfFriendRequestContract.IModel initModel() {
        return new HistoryOfFriendRequestModel();
    }

    @Override
    public void getHistoryOfFriendRequest(int pageIndex, int pageSize) {
        // With no network the view gets networkError, and no request is made.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance()))
        {
            getView().networkError();
            return;
        }

        getModel().getHistoryOfFriendRequest(pageIndex, pageSize, new JMCallback<List<RequestHistoryBean>>() {
            @Override
            public void onSuccess(List<RequestHistoryBean> o) {
                // Replies can arrive after the view is gone, and they are dropped in that case.
                if (!isViewAttached()) {
                    return;
                }
                getView().getHistoryOfFriendRequestSuccess(o);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getHistoryOfFriendRequestFailure(e);
            }
        });
    }
}
