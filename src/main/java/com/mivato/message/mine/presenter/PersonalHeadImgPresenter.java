/*
 * Presenter that sends a new head icon URL to PersonalHeadImgModel after checking the network
 * first. The URL given by the caller is captured and echoed back to the view on success, so the
 * view receives the same value it passed in.
 */
package com.mivato.message.mine.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.App;
import com.mivato.message.mine.contract.IPersonalHeadImgContract;
import com.mivato.message.mine.model.PersonalHeadImgModel;
import com.mivato.message.util.NetworkUtil;

public class PersonalHeadImgPresenter extends AbsPresenter<IPersonalHeadImgContract.IView, IPersonalHeadImgContract.IModel> implements IPersonalHeadImgContract.IPresenter {
    @Override
    public IPersonalHeadImgContract.IModel initModel() {
        return new PersonalHeadImgModel();
    }

    @Override
    public void uploadHeadIcon(final String headIconUrl) {
        // With no network the model is never called; the view, if one is attached, is told through
        // networkError.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            if (!isViewAttached()) {
                return;
            }
            getView().networkError();
            return;
        }
        getModel().uploadHeadIcon(headIconUrl, new JMCallback() {
            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }
                // This is the caller's headIconUrl; it is declared final so this anonymous
                // callback can use it.
                getView().uploadSuccess(headIconUrl);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                // The exception is discarded; the view is only told the upload failed.
                getView().uploadFailed();
            }
        });
    }

}
