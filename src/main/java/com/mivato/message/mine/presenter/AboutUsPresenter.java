/*
 * Presenter for the about screen. It creates an AboutUsModel as its model, forwards a version
 * lookup by serial number, software version and IMEI to it, and passes the outcome to the view.
 */
package com.mivato.message.mine.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.mine.bean.VersionInfo;
import com.mivato.message.mine.contract.IAboutUsContract;
import com.mivato.message.mine.model.AboutUsModel;

public class AboutUsPresenter extends AbsPresenter<IAboutUsContract.IView, IAboutUsContract.IModel> implements IAboutUsContract.IPresenter {
    @Override
    public IAboutUsContract.IModel initModel() {
        return new AboutUsModel();
    }

    @Override
    public void getVersionInfo(String serialNumber, String softwareVersion, String imei) {
        // The three device values go to the model unchanged; only the callback decides which view
        // method runs.
        getModel().getVersionInfo(serialNumber, softwareVersion, imei, new JMCallback<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo versionInfo) {
                // Each callback returns without touching the view when isViewAttached() is false.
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
                // The exception is dropped, so the view learns only that the lookup failed.
                getView().getVersionInfoFailure();
            }
        });
    }
}
