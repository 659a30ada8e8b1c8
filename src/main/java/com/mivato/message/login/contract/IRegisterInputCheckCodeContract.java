/*
 * Defines the roles for the check-code step of registration: sending a code to a phone number or
 * email, verifying the code the user typed, and creating the account. The model takes the
 * RegisterMode explicitly on each call, but the presenter's methods take only the account, so the
 * presenter has to hold the current mode itself. The view has a success and a failure callback for
 * each of the three steps.
 */
package com.mivato.message.login.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.networkmodule.callback.Callback;

public interface IRegisterInputCheckCodeContract {

    interface IModel extends IBaseModel {


        void getCheckCode(RegisterMode registerMode, String account, Callback<Object> callback);

        void checkCheckCode(RegisterMode registerMode, String account, String checkCode, Callback<Object> callback);

        void register(RegisterMode registerMode, String account, String sessionId, Callback<UserBean> callback);
    }

    interface IView extends IBaseView {
        void showPhoneNumberRegisterMode();

        void showEmailRegisterMode();

        void getCheckCodeSuccess();

        void getCheckCodeFailure(Exception e);

        void checkCheckCodeSuccess();

        void checkCheckCodeFailure(Exception e);

        void registerSuccess(UserBean userBean);

        void registerFailure(Exception e);

        void networkError();

    }

    interface IPresenter {
        void changeRegisterMode();

        void getCheckCode(String account);

        void checkCheckCode(String account, String checkCode);

        void register(String account, String sessionId);
    }


}
