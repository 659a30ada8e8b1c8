package com.mivato.message.mine.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;

public interface IFeedbackContract {
    interface IView extends IBaseView {
        void onFeedBackSuccess();

        /**
         * e is null when the server answered but the result was not a success.
         */
        void onFeedBackFailure(Exception e);
    }

    interface IPresenter {
        /**
         * FeedbackModel sends token, tokenExpires and sessionId as headers; the other values go in
         * as parameters.
         */
        void feedBackInfo(String userId, String feedbackType, String feedbackDetail, String telPhone,
                          String token, String tokenExpires, String sessionId);
    }

    interface IModel extends IBaseModel {
        /***
         * 意见反馈
         * @param userId 用户id
         * @param feedbackType 反馈类型
         * @param feedbackDetail 反馈详情
         * @param telPhone 手机号
         * @param token token
         * @param tokenExpires token有效期
         * @param sessionId 会话id
         * @param jmCallback 回调
         */
        void feedBackInfo(String userId, String feedbackType, String feedbackDetail,
                          String telPhone, String token, String tokenExpires, String sessionId,
                          JMCallback jmCallback);
    }
}
