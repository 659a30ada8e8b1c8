/*
 * Runs the register steps after an account is entered: requesting a check code, verifying it and
 * creating the account, each through the model with the current register mode. The mode starts as
 * phone number and can be toggled or set directly, and each time the view is switched to the
 * matching form. Every network method stops with networkError when offline, and each callback
 * skips the view once it is detached.
 */
package com.mivato.message.login.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.App;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.message.login.contract.IRegisterInputCheckCodeContract;
import com.mivato.message.login.model.RegisterInputCheckCodeModel;
import com.mivato.message.util.NetworkUtil;
import com.mivato.networkmodule.callback.Callback;

public class RegisterInputCheckCodePresenter extends AbsPresenter<IRegisterInputCheckCodeContract.IView, IRegisterInputCheckCodeContract.IModel>
        implements IRegisterInputCheckCodeContract.IPresenter {
    /**
     * Passed to each model request as it is sent, so the account goes out with whatever mode is
     * set at that moment.
     */
    private RegisterMode mRegisterMode = RegisterMode.PHONE_NUMBER;

    @Override
    public IRegisterInputCheckCodeContract.IModel initModel() {
        return new RegisterInputCheckCodeModel();
    }

    @Override
    public void changeRegisterMode() {
        // Any mode other than PHONE_NUMBER switches back to phone number, so the toggle alternates
        // between just these two modes.
        if (mRegisterMode == RegisterMode.PHONE_NUMBER) {
            getView().showEmailRegisterMode();
            mRegisterMode = RegisterMode.EMAIL;
        } else {
            getView().showPhoneNumberRegisterMode();
            mRegisterMode = RegisterMode.PHONE_NUMBER;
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
        getModel().getCheckCode(mRegisterMode, account, new Callback<Object>() {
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
    public void checkCheckCode(String account, String checkCode) {
        // Same offline guard as the other requests: the view hears networkError only when
        // attached, and the model is not called either way.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) { // 没有网络
            if (!isViewAttached()) {
                return;
            }
            getView().networkError();

            return;
        }
        getModel().checkCheckCode(mRegisterMode, account, checkCode, new Callback<Object>() {
            @Override
            public void onSuccess(Object bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().checkCheckCodeSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().checkCheckCodeFailure(e);
            }
        });
    }

    @Override
    public void register(String account, String password) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) { // 没有网络
            if (!isViewAttached()) {
                return;
            }
            getView().networkError();

            return;
        }
        // On success the UserBean from the model is handed on to the view; the check-code steps
        // pass on no result, only success or failure.
        getModel().register(mRegisterMode, account, password, new Callback<UserBean>() {
            @Override
            public void onSuccess(UserBean bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().registerSuccess(bean);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().registerFailure(e);
            }
        });
    }

    /**
     * Sets the mode directly and then shows the matching form; unlike changeRegisterMode the field
     * is set first, and any mode but PHONE_NUMBER shows the email form.
     */
    public void setRegisterMode(RegisterMode registerMode) {
        mRegisterMode = registerMode;
        if (mRegisterMode == RegisterMode.PHONE_NUMBER) {
            getView().showPhoneNumberRegisterMode();
        } else {
            getView().showEmailRegisterMode();
        }
    }
}
