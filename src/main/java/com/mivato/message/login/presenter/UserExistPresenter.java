/*
 * Logs in an account by password or check code and can request a check code for it, reporting each
 * outcome to the view. It keeps its own login mode, starting at password, which the view toggles.
 * Both network methods stop with networkError when offline, and each callback skips the view once
 * it has detached.
 */
package com.mivato.message.login.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.App;
import com.mivato.message.login.bean.LoginMode;
import com.mivato.message.login.contract.IUserExistContract;
import com.mivato.message.login.model.UserExistModel;
import com.mivato.message.util.NetworkUtil;
import com.mivato.networkmodule.callback.Callback;

public class UserExistPresenter extends AbsPresenter<IUserExistContract.IView, IUserExistContract.IModel>
        implements IUserExistContract.IPresenter {
    /**
     * Chooses the form the view shows and is passed to the model's login as the mode for that
     * attempt.
     */
    private LoginMode mLoginMode = LoginMode.PASSWORD; // 默认密码登录

    @Override
    public IUserExistContract.IModel initModel() {
        return new UserExistModel();
    }


    @Override
    public void changeLoginMode() {
        // Toggles between the two modes, view first; a value other than PASSWORD or CHECK_CODE
        // leaves mode and view as they are.
        if (mLoginMode == LoginMode.PASSWORD) {
            getView().showCheckCodeLoginMode();
            mLoginMode = LoginMode.CHECK_CODE;
        } else if (mLoginMode == LoginMode.CHECK_CODE) {
            getView().showPasswordLoginMode();
            mLoginMode = LoginMode.PASSWORD;
        }
    }

    @Override
    public void getCheckCode(String account) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) { // 没有网络
            if (!isViewAttached()) {
                return;
            }
            getView().networkError();

            return;
        }
        getModel().getCheckCode(account, new Callback<Object>() {
            @Override
            public void onSuccess(Object bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getCheckCodeSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getCheckCodeFailure(e);
            }
        });
    }

    @Override
    public void login(String username, String password) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) { // 没有网络
            if (!isViewAttached()) {
                return;
            }
            getView().networkError();

            return;
        }
        // Unlike LoginPresenter, which first checks that the user exists, this goes straight to
        // the model's login with the mode read now, at call time.
        getModel().login(mLoginMode, username, password, new ILoginListener() {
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
