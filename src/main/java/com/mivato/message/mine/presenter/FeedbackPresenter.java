/*
 * Presenter for sending feedback. It builds a FeedbackModel, passes the seven feedback fields
 * straight to it, and reports success or the failure exception to the view.
 */
package com.mivato.message.mine.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.mine.contract.IFeedbackContract;
import com.mivato.message.mine.model.FeedbackModel;

public class FeedbackPresenter extends AbsPresenter<IFeedbackContract.IView, IFeedbackContract.IModel> implements IFeedbackContract.IPresenter {
    @Override
    public IFeedbackContract.IModel initModel() {
        return new FeedbackModel();
    }

    @Override
    public void feedBackInfo(String feedBackinfo, String account, String contact, String date, String model, String osVersion, String particularl) {
        // The callback is a raw JMCallback, so the success value arrives as an Object and is
        // ignored.
        getModel().feedBackInfo( feedBackinfo, account, contact, date, model, osVersion, particularl,new JMCallback() {
            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onFeedBackSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                // Both outcomes are dropped when isViewAttached() is false; on failure the
                // exception is handed to the view as it is.
                if (!isViewAttached()) {
                    return;
                }
                getView().onFeedBackFailure(e);
            }
        });
    }
}
