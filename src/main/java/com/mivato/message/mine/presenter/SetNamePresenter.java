/*
 * Presenter that saves a nickname through SetNameModel after a network check. It reports the
 * result to the view, handing back the submitted nickname on success and the exception on failure.
 */
package com.mivato.message.mine.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.App;
import com.mivato.message.mine.contract.ISetNameContract;
import com.mivato.message.mine.model.SetNameModel;
import com.mivato.message.util.NetworkUtil;

public class SetNamePresenter extends AbsPresenter<ISetNameContract.IView, ISetNameContract.IModel> implements ISetNameContract.IPresenter {

    @Override
    public ISetNameContract.IModel initModel() {
        return new SetNameModel();
    }

    @Override
    public void setNickname(final String nickname) {
        // The check uses the application context from App.getInstance(), and when it fails the
        // request is never sent.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            getView().networkError();
            return;
        }
        getModel().setNickname(nickname, new JMCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }
                // The nickname shown is the one passed in, not anything returned by the model; the
                // success object is ignored.
                getView().setNicknameSuccess(nickname);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().setNicknameFailure(e);
            }
        });
    }


}
