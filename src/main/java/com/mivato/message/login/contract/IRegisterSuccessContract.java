/*
 * Defines a single login action: the presenter passes the account and password to the model, which
 * reports through an ILoginListener, and the view learns of success or failure.
 */
package com.mivato.message.login.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.listener.ILoginListener;

public interface IRegisterSuccessContract {

    interface IModel extends IBaseModel {
        void login(String account, String password, ILoginListener iLoginListener);
    }

    interface IView extends IBaseView {
        void loginSuccess();

        void loginFailure(Exception e);
    }

    interface IPresenter {
        void login(String account, String password);
    }


}
