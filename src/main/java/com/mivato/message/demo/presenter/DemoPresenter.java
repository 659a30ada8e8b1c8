/*
 * Connects the demo view to DemoModel: initModel creates the model, and demoRequest starts the
 * model's request and sends its success or failure to the matching view method. Each callback
 * first checks isViewAttached and drops the result when it reports false, so a late response never
 * reaches a detached view.
 */
package com.mivato.message.demo.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.demo.contract.IDemoContract;
import com.mivato.message.demo.model.DemoModel;
import com.mivato.networkmodule.callback.Callback;

public class DemoPresenter extends AbsPresenter<IDemoContract.IView, IDemoContract.IModel> implements IDemoContract.IPresenter {

    @Override
    public IDemoContract.IModel initModel() {
        return  new DemoModel();
    }

    @Override
    public void demoRequest() {
        getModel().demoRequest(new Callback<Object>() {
            @Override
            public void onSuccess(Object response) {
                if (!isViewAttached()) return;
                getView().demoRequestSuccess(response);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) return;
                getView().demoRequestFailure(e);
            }
        });

    }


}
