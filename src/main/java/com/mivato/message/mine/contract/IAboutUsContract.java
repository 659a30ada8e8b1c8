/*
 * Splits version lookup into three roles. The presenter takes app name, version code and app type.
 * The model fetches a VersionInfo through a JMCallback. The view receives either the result or a
 * bare failure without error detail.
 */
package com.mivato.message.mine.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.mine.bean.VersionInfo;

public interface IAboutUsContract {
    interface IView extends IBaseView {
        void getVersionInfoSuccess(VersionInfo versionInfo);

        void getVersionInfoFailure();
    }

    interface IPresenter {
        void getVersionInfo(String appName, String versionCode, String appType);
    }

    interface IModel extends IBaseModel {
        /**
         * 获取版本信息
         */
        void getVersionInfo(String appName, String versionCode, String appType, JMCallback<VersionInfo> callback);
    }
}
