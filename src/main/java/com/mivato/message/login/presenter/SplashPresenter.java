/*
 * Serves the splash screen with two independent model calls: a login with the given username and
 * password, and a version-info lookup for the given app key, version and platform. Each reports
 * its result to the view only while the view is attached, and neither checks connectivity first.
 */
package com.mivato.message.login.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.login.contract.ISplashContract;
import com.mivato.message.login.model.SplashModel;
import com.mivato.message.mine.bean.VersionInfo;

public class SplashPresenter extends AbsPresenter<ISplashContract.IView, ISplashContract.IModel>
        implements ISplashContract.IPresenter {
    @Override
    public ISplashContract.IModel initModel() {
        return new SplashModel();
    }

    @Override
    public void login(String username, String password) {
        getModel().login(username, password, new ILoginListener() {
            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }
                getView().loginSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().loginFailure(e);
            }
        });
    }

    @Override
    public void getVersionInfo(String appKey, String appVersion, String platform) {
        // The version lookup uses JMCallback rather than Callback; on failure the exception is
        // dropped and the view is only told that the lookup failed.
        getModel().getVersionInfo(appKey, appVersion, platform, new JMCallback<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo info) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getVersionInfoSuccess(info);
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
