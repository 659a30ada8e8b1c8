/*
 * Does the model work for the login screen. Login is passed to the shared JMClient, which runs
 * password or check-code login according to the LoginMode. The check-code and user-existence
 * requests are POSTed as JSON through the shared OkHttpHelper. Each response wrapper is
 * transformed before the caller's callback sees it, and server-side failures become exceptions
 * that carry the server message.
 */
package com.mivato.message.login.model;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.MivatoResultBean;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.login.bean.LoginMode;
import com.mivato.message.login.contract.ILoginContract;
import com.mivato.networkmodule.call.ResponseTransformer;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.PostJsonMethod;
import com.mivato.networkmodule.util.OkHttpHelper;

public class LoginModel implements ILoginContract.IModel {

    @Override
    public void login(LoginMode loginMode, String account, String password, ILoginListener iLoginListener) {
        // The LoginMode picks the JMClient method, and password holds either the password or the
        // check code to match. A null mode matches neither branch, so no login starts and this
        // method never calls the listener.
        if (loginMode == LoginMode.PASSWORD) {
            JMClient.SINGLETON.login(account, password, iLoginListener);
        } else if (loginMode == LoginMode.CHECK_CODE) {
            JMClient.SINGLETON.checkCodeLogin(account, password, iLoginListener);
        }

    }

    /**
     * Requests an SMS check code for phoneNumber with a fixed sceneType value; the phone number is
     * not validated here.
     */
    @Override
    public void getCheckCode(String phoneNumber, Callback<Object> callback) {
        //获取短信验证码
        OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<MivatoResultBean<Object>>(), UrlConstant.getGetCheckCodeUrl())
                .addParameter("phoneNum", phoneNumber)
                .addParameter("sceneType", "SMS_150776032")
                .newCall()
                .transform(new ResponseTransformer<MivatoResultBean<Object>, Object>() {
                    @Override
                    public Object transform(MivatoResultBean<Object> bean) throws Exception {
                        // A response counts as good only when statusCode is 200 and success is 1.
                        // For example, statusCode 200 with success 0 throws an Exception carrying
                        // the server message instead of yielding resultValue.
                        if (bean.getStatusCode() != 200 || bean.getSuccess() != 1) {
                            throw new Exception(bean.getMessage());
                        } else {
                            return bean.getResultValue();
                        }
                    }
                })
                .enqueue(callback);
    }

    @Override
    public void judgeIsUserExist(String userKey, Callback<UserBean> callback) {
        OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<MivatoResultBean<UserBean>>(), UrlConstant.getJudgeIsUserExistUrl())
                .addParameter("userKey", userKey)
                .addParameter("status", "4")
                .newCall()
                .transform(new ResponseTransformer<MivatoResultBean<UserBean>, UserBean>() {
                    @Override
                    public UserBean transform(MivatoResultBean<UserBean> bean) throws Exception {
                        if (bean.getStatusCode() != 200 || bean.getSuccess() != 1) {
                            // This error code becomes an IllegalArgumentException rather than a
                            // plain Exception, so a caller can tell a missing account apart from
                            // other failures by the type of the exception.
                            if (TextUtils.equals(bean.getErrorCode(), "85010004")) {
                                throw new IllegalArgumentException("账号不存在");
                            } else {
                                throw new Exception(bean.getMessage());
                            }
                        }
                        return bean.getResultValue();
                    }
                })
                .enqueue(callback);
    }

}
