/*
 * Logs in with the account and password passed in, through the model, and tells the view whether
 * it worked; there is no mode and no connectivity check here, so failures come only from the
 * model's listener.
 */
package com.mivato.message.login.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.login.contract.IRegisterSuccessContract;
import com.mivato.message.login.model.RegisterSuccessModel;

public class RegisterSuccessPresenter extends AbsPresenter<IRegisterSuccessContract.IView, IRegisterSuccessContract.IModel>
        implements IRegisterSuccessContract.IPresenter {

    @Override
    public IRegisterSuccessContract.IModel initModel() {
        return new RegisterSuccessModel();
    }

    @Override
    public void login(String account, String password) {
        // Both listener methods return early when the view has detached, so a result that arrives
        // late is dropped.
        getModel().login(account, password, new ILoginListener() {
            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }
                getView().loginSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().loginFailure(e);
            }
        });
    }
}
