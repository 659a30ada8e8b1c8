/*
 * Groups the three roles of the demo flow: the presenter's demoRequest starts the model's
 * callback-based demoRequest, and the result comes back to the view as demoRequestSuccess or
 * demoRequestFailure.
 */
package com.mivato.message.demo.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.networkmodule.callback.Callback;

/**
 * Demo：用于理解 mvp 功能流程
 */
public interface IDemoContract {

    interface IView extends IBaseView {

        void demoRequestSuccess(Object data);

        void demoRequestFailure(Exception e);

    }

    interface IModel extends IBaseModel {

        void demoRequest(Callback<Object> demoRequestCallback);

    }

    interface IPresenter {

        void demoRequest();

    }

}
