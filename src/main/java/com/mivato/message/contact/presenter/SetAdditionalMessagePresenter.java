/*
 * Sends a friend request with a remark, verification message and extra data. After a network check
 * it calls the model and tells the view whether the request succeeded. The result object from the
 * model is not passed on.
 */
package com.mivato.message.contact.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.App;
import com.mivato.message.contact.contract.ISetAdditionalMessageContract;
import com.mivato.message.contact.model.SetAdditionalMessageModel;
import com.mivato.message.util.NetworkUtil;

public class SetAdditionalMessagePresenter extends AbsPresenter<ISetAdditionalMessageContract.IView, ISetAdditionalMessageContract.IModel> implements ISetAdditionalMessageContract.IPresenter {

    @Override
    public ISetAdditionalMessageContract.IModel initModel() {
        return new SetAdditionalMessageModel();
    }

    @Override
    public void addFriend(String username, String remark, String verifyMsg, String data) {
        // With no network the view gets networkError, and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance()))
        {
            getView().networkError();
            return;
        }

        getModel().addFriend(username, remark, verifyMsg, data, new JMCallback<Object>() {

            @Override
            public void onSuccess(Object o) {
                // Drops the reply if the view has detached.
                if (!isViewAttached()) {
                    return;
                }
                getView().addFriendSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().addFriendFailure(e);
            }
        });
    }

}
