/*
 * Defines roles for password or check-code login chosen by LoginMode, and for requesting an SMS
 * check code. It has the same shape as the login contract, except that the model has no
 * user-existence lookup. The view gets success, failure and network-error notifications.
 */
package com.mivato.message.login.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.login.bean.LoginMode;
import com.mivato.networkmodule.callback.Callback;

public interface IUserExistContract {

    interface IModel extends IBaseModel {

        /**
         * @param loginMode
         * @param account   手机号码/email/id
         * @param password
         */
        void login(LoginMode loginMode, String account, String password, ILoginListener iLoginListener);

        void getCheckCode(String phoneNumber, Callback<Object> callback);
    }

    interface IView extends IBaseView {
        void showPasswordLoginMode();

        void showCheckCodeLoginMode();

        void loginSuccess();

        void loginFailure(Exception e);

        void getCheckCodeSuccess();

        void getCheckCodeFailure(Exception e);

        void networkError();
    }

    interface IPresenter {
        void login(String userName, String password);

        void changeLoginMode();

        void getCheckCode(String phoneNumber);
    }


}
