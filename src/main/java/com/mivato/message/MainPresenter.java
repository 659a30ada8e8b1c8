/*
 * Presenter that fetches version info through a MainModel and hands either the result or a failure
 * to its attached view.
 */
package com.mivato.message;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.mine.bean.VersionInfo;

public class MainPresenter extends AbsPresenter<IMainContract.IView, IMainContract.IModel> implements IMainContract.IPresenter {

    @Override
    public IMainContract.IModel initModel() {
        return new MainModel();
    }

    @Override
    public void getVersionInfo(String clientType, String channel, String versionName) {
        // The model does the request; both callbacks check isViewAttached first, so a reply that
        // arrives after the view has detached is dropped rather than sent to a missing view.
        getModel().getVersionInfo(clientType, channel, versionName, new JMCallback<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo versionInfo) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getVersionInfoSuccess(versionInfo);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getVersionInfoFailaure();
            }
        });
    }
}
