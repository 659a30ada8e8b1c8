/*
 * Defines the roles for the first step of registration. The presenter switches between phone and
 * email registration, verifies a picture check code and asks whether the entered account already
 * exists. The model performs those two requests, and the view is told each outcome.
 */
package com.mivato.message.login.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.networkmodule.callback.Callback;

public interface IRegisterContract {

    interface IRegisterModel extends IBaseModel {

        void checkPictureCheckCode(String validateCode, Callback<Object> callback);

        void judgeIsUserExist(String userKey, Callback<UserBean> callback);
    }

    interface IView extends IBaseView {
        void showPhoneNumberRegisterMode();

        void showEmailRegisterMode();

        void checkPictureCheckCodeSuccess();

        void checkPictureCheckCodeFailure(Exception e);

        /**
         * Both existence outcomes carry the RegisterMode in effect, so the view can branch on the
         * kind of key that was checked.
         */
        void userExist(UserBean userBean, RegisterMode registerMode);

        void userNotExist(RegisterMode registerMode);

        void networkError();
    }

    interface IPresenter {
        void changeRegisterMode();

        /**
         * 验证动态验证码
         * @param validateCode
         */
        void checkPictureCheckCode(String validateCode);

        void judgeUserExist(String userKey);
    }

}
