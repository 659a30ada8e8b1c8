/*
 * MVP contract for the main screen's update check. The presenter takes the request, and the model
 * fetches a VersionInfo through a JMCallback. The view then gets either a success carrying that
 * info or a bare failure.
 */
package com.mivato.message;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.mine.bean.VersionInfo;

public interface IMainContract {
    interface IView extends IBaseView{
        void getVersionInfoSuccess(VersionInfo versionInfo);
        void getVersionInfoFailaure();
    }
    interface IPresenter{
        void getVersionInfo(String type, String currentVersionCode, String model);
    }
    interface IModel extends IBaseModel{
        void getVersionInfo(String type,String currentVersionCode,String model,JMCallback<VersionInfo> callback);
    }
}
