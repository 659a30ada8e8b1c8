/*
 * Handles the first register screen: it toggles between phone and email registration, verifies a
 * picture check code, and asks the model whether the account already exists. Both network methods
 * stop with networkError when offline, and callbacks skip the view once it is detached. The
 * current mode travels with the existence result so the view knows which kind of account was
 * checked.
 */
package com.mivato.message.login.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.App;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.message.login.contract.IRegisterContract;
import com.mivato.message.login.model.RegisterModel;
import com.mivato.message.util.NetworkUtil;
import com.mivato.networkmodule.callback.Callback;

/**
 * Function: 注册逻辑
 */

public class RegisterPresenter extends AbsPresenter<IRegisterContract.IView, IRegisterContract.IRegisterModel>
        implements IRegisterContract.IPresenter {
    /**
     * Starts as phone number; changed only by changeRegisterMode and read by getRegisterMode and
     * the existence callbacks.
     */
    private RegisterMode mRegisterMode = RegisterMode.PHONE_NUMBER; // 默认手机号码注册

    @Override
    public IRegisterContract.IRegisterModel initModel() {
        return new RegisterModel();
    }

    @Override
    public void changeRegisterMode() {
        // Any value other than PHONE_NUMBER toggles to phone number; the view is updated before
        // the field changes.
        if (mRegisterMode == RegisterMode.PHONE_NUMBER) {
            getView().showEmailRegisterMode();
            mRegisterMode = RegisterMode.EMAIL;
        } else {
            getView().showPhoneNumberRegisterMode();
            mRegisterMode = RegisterMode.PHONE_NUMBER;
        }
    }

    @Override
    public void checkPictureCheckCode(String pictureCheckCode) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) { // 没有网络
            if (!isViewAttached()) {
                return;
            }
            getView().networkError();

            return;
        }
        getModel().checkPictureCheckCode(pictureCheckCode, new Callback<Object>() {
            @Override
            public void onSuccess(Object bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().checkPictureCheckCodeSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().checkPictureCheckCodeFailure(e);
            }
        });
    }

    @Override
    public void judgeUserExist(String account) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) { // 没有网络
            if (!isViewAttached()) {
                return;
            }
            getView().networkError();

            return;
        }
        // Every failure of the check, whatever its cause, is reported as userNotExist, and success
        // as userExist with the found user. The mode is read when the callback runs, so a toggle
        // made while waiting is the mode the view receives.
        getModel().judgeIsUserExist(account, new Callback<UserBean>() {
            @Override
            public void onSuccess(UserBean bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().userExist(bean, mRegisterMode);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().userNotExist(mRegisterMode);
            }
        });
    }

    public RegisterMode getRegisterMode() {
        return mRegisterMode;
    }
}
