/*
 * Submits user feedback as a JSON POST. The user fields go in the body, with a fixed source value,
 * and the token, its expiry and the session id go in headers. The response is judged by its status
 * fields, so the caller's JMCallback sees success only for an accepted reply, and a rejected reply
 * comes as a failure.
 */
package com.mivato.message.mine.model;

import com.mivato.jmessagemodule.bean.MivatoResultBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.mine.contract.IFeedbackContract;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.PostJsonMethod;
import com.mivato.networkmodule.util.OkHttpHelper;

public class FeedbackModel implements IFeedbackContract.IModel {

    @Override
    public void feedBackInfo(String userId, String feedbackType, String feedbackDetail, String telPhone, String token, String tokenExpires, String sessionId, final JMCallback callback) {
        // Body keys match the argument names, source is always "3", and token, tokenExpires and
        // sessionId are sent as headers, not body fields.
        OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<>(), UrlConstant.getFeedBackUrl())
                .addParameter("userId", userId)
                .addParameter("feedbackType", feedbackType)
                .addParameter("source", "3")
                .addParameter("feedbackDetail", feedbackDetail)
                .addParameter("telPhone", telPhone)
                .addHeader("token", token)
                .addHeader("tokenExpires", tokenExpires)
                .addHeader("sessionId", sessionId)
                .newCall()
                .enqueue(new Callback<MivatoResultBean<Object>>() {
                    @Override
                    public void onSuccess(MivatoResultBean<Object> mivatoResultBean) {
                        // All three checks must pass. For example, statusCode 200 with success 0
                        // goes to the failure branch, and so does a null bean.
                        if (mivatoResultBean != null
                                && mivatoResultBean.getStatusCode() == 200
                                && mivatoResultBean.getSuccess() == 1) {
                            // No payload is passed on; success carries null.
                            callback.onSuccess(null);
                        } else {
                            // A rejected reply reaches the caller as onFailure(null). A transport
                            // error arrives with a real exception, so a null exception is the only
                            // way to tell the two apart.
                            callback.onFailure(null);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
}
