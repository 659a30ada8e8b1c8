/*
 * Handles the add-friend lookup: it checks network state, asks the model for the user, and passes
 * the success or failure to the view. The callbacks drop the result if the view has detached in
 * the meantime.
 */
package com.mivato.message.contact.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.App;
import com.mivato.message.contact.contract.IAddFriendContract;
import com.mivato.message.contact.model.AddFriendModel;
import com.mivato.message.util.NetworkUtil;

public class AddFriendPresenter extends AbsPresenter<IAddFriendContract.IView, IAddFriendContract.IModel> implements IAddFriendContract.IPresenter {

    @Override
    public IAddFriendContract.IModel initModel() {
        return new AddFriendModel();
    }

    @Override
    public void getUserInfo(String username) {
        // With no network the view gets networkError, and the model is never called.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance()))
        {
            getView().networkError();
            return;
        }

        getModel().getUserInfo(username, new JMCallback<UserDetailBean>() {
            @Override
            public void onSuccess(UserDetailBean o) {
                // The reply can arrive after the view is gone, so the result is dropped in that
                // case.
                if (!isViewAttached()) {
                    return;
                }
                getView().getUserInfoSuccess(o);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getUserInfoFailure(e);
            }
        });
    }
}
