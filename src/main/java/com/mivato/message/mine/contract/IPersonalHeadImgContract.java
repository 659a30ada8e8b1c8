/*
 * Splits head icon upload into roles. The presenter and model take a url, and the model reports
 * through a JMCallback. The view has separate calls for success with the url, upload failure and
 * network error.
 */
package com.mivato.message.mine.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;

public interface IPersonalHeadImgContract {
    interface IView extends IBaseView {
        void networkError();

        void uploadSuccess(String url);

        void uploadFailed();
    }

    interface IPresenter {
        void uploadHeadIcon(String url);

    }

    interface IModel extends IBaseModel {
        /**
         * 上传用户头像
         */
        void uploadHeadIcon(String url, JMCallback jmCallback);
    }
}
