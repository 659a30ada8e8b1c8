/*
 * Defines the model, view and presenter roles for login. The presenter takes the account, the
 * password or check code, and mode switches. The model logs in by the chosen LoginMode, requests
 * an SMS check code and checks whether a user exists. The view is told of success, failure and
 * network errors for login and for check-code requests.
 */
package com.mivato.message.login.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.login.bean.LoginMode;
import com.mivato.networkmodule.callback.Callback;

public interface ILoginContract {

    interface IModel extends IBaseModel {

        /**
         * @param loginMode
         * @param account   手机号码/email/id
         * @param password
         */
        void login(LoginMode loginMode, String account, String password, ILoginListener iLoginListener);

        void getCheckCode(String phoneNumber, Callback<Object> callback);

        void judgeIsUserExist(String phoneNumber, Callback<UserBean> callback);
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
