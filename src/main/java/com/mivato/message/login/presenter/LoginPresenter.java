/*
 * Drives the login screen: it keeps the current login mode, toggles it on request, and runs login
 * and check-code requests through the model, reporting each outcome to the view. Both network
 * methods first check connectivity and stop with networkError when offline. Login is a two-step
 * chain: the model's user-existence check must succeed before the model's login runs with the
 * current mode. Every callback returns early when the view is no longer attached, so a late result
 * is dropped.
 */
package com.mivato.message.login.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.App;
import com.mivato.message.login.bean.LoginMode;
import com.mivato.message.login.contract.ILoginContract;
import com.mivato.message.login.model.LoginModel;
import com.mivato.message.util.NetworkUtil;
import com.mivato.networkmodule.callback.Callback;

/**
 * Function: 登录逻辑
 */

public class LoginPresenter extends AbsPresenter<ILoginContract.IView, ILoginContract.IModel>
        implements ILoginContract.IPresenter {
    /**
     * Decides which login form is shown and which mode the model's login receives; it starts as
     * password and changes only through changeLoginMode.
     */
    private LoginMode mLoginMode = LoginMode.PASSWORD; // 默认密码登录

    @Override
    public ILoginContract.IModel initModel() {
        return new LoginModel();
    }

    @Override
    public void changeLoginMode() {
        // Flips between the two modes, updating the view before the field; a value other than
        // PASSWORD or CHECK_CODE leaves both unchanged.
        if (mLoginMode == LoginMode.PASSWORD) {
            getView().showCheckCodeLoginMode();
            mLoginMode = LoginMode.CHECK_CODE;
        } else if (mLoginMode == LoginMode.CHECK_CODE) {
            getView().showPasswordLoginMode();
            mLoginMode = LoginMode.PASSWORD;
        }
    }

    @Override
    public void login(final String username, final String password) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) { // 没有网络
            if (!isViewAttached()) {
                return;
            }
            getView().networkError();

            return;
        }
        // The mode is read when this callback fires, not when login was called, so a mode change
        // made while waiting decides which login runs. A failed existence check is reported as
        // loginFailure with that check's exception, and the model's login is then never attempted.
        getModel().judgeIsUserExist(username, new Callback<UserBean>() {
            @Override
            public void onSuccess(UserBean bean) {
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

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().loginFailure(e);
            }
        });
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

    public LoginMode getLoginMode() {
        return mLoginMode;
    }
}
