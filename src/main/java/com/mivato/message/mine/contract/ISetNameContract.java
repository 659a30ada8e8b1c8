/*
 * Splits nickname changes into roles. The presenter and model take the nickname, and the model
 * reports through a JMCallback. The view gets the nickname on success, the exception on failure,
 * or a network-error call.
 */
package com.mivato.message.mine.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;

public interface ISetNameContract {
    interface IView extends IBaseView {
        void networkError();

        void setNicknameSuccess(String nickname);

        void setNicknameFailure(Exception e);
    }

    interface IPresenter {
        void setNickname(String nickname);
    }

    interface IModel extends IBaseModel {
        /**
         * 设置用户昵称
         */
        void setNickname(String nickname, JMCallback<Object> callback);
    }
}
