/*
 * Defines the splash screen's roles: logging in with an account and password, and fetching the
 * newest version information. The model reports login through an ILoginListener and version data
 * through a JMCallback. The view has separate success and failure notifications for each, and the
 * version failure carries no exception.
 */
package com.mivato.message.login.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.mine.bean.VersionInfo;

public interface ISplashContract {
    interface IModel extends IBaseModel {
        void login(String account, String password, ILoginListener iLoginListener);

        /**
         * 获取最新版本信息
         */
        void getVersionInfo(String fileScene, String type, String status, JMCallback<VersionInfo> callback);
    }

    interface IView extends IBaseView {
        void loginSuccess();

        void loginFailure(Exception e);

        void getVersionInfoSuccess(VersionInfo versionInfo);

        void getVersionInfoFailaure();

    }

    interface IPresenter {
        void login(String account, String password);

        void getVersionInfo(String fileScene, String type, String status);
    }
}
