/*
 * Performs the network requests for the check-code step of registration. Each method picks the
 * phone or email variant from the RegisterMode, and any value other than PHONE_NUMBER, null
 * included, takes the email path. Requests are POSTed as JSON through the shared OkHttpHelper.
 * Every response wrapper passes the same check before the result reaches the caller's callback:
 * anything but statusCode 200 with success 1 becomes an Exception with the server message.
 * Registration sends the sessionId given by the caller along with the account.
 */
package com.mivato.message.login.model;

import com.mivato.jmessagemodule.bean.MivatoResultBean;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.message.login.contract.IRegisterInputCheckCodeContract;
import com.mivato.networkmodule.call.ResponseTransformer;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.PostJsonMethod;
import com.mivato.networkmodule.request.AbsRequest;
import com.mivato.networkmodule.util.OkHttpHelper;

public class RegisterInputCheckCodeModel implements IRegisterInputCheckCodeContract.IModel {
    /**
     * Sends a check code to the account. A phone number gets an SMS with a fixed sceneType;
     * otherwise a mail is addressed through toAddress. The phone branch sends the same request as
     * LoginModel.getCheckCode.
     */
    @Override
    public void getCheckCode(RegisterMode registerMode, String account, Callback<Object> callback) {
        // Example: registerMode EMAIL or null, with a mail address as the account, goes to the
        // email check-code URL; only PHONE_NUMBER uses the SMS URL.
        if (registerMode == RegisterMode.PHONE_NUMBER) {
            //手机号注册--->发送短信验证码
            OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<MivatoResultBean<Object>>(), UrlConstant.getGetCheckCodeUrl())
                    .addParameter("phoneNum", account)
                    .addParameter("sceneType", "SMS_150776032")
                    .newCall()
                    .transform(new ResponseTransformer<MivatoResultBean<Object>, Object>() {
                        @Override
                        public Object transform(MivatoResultBean<Object> bean) throws Exception {
                            // All five transforms in this class use this failure check. Both
                            // statusCode 200 and success 1 are required, so statusCode 200 with
                            // success 0 still throws with the server message.
                            if (bean.getStatusCode() != 200 || bean.getSuccess() != 1) {
                                throw new Exception(bean.getMessage());
                            } else {
                                return bean.getResultValue();
                            }
                        }
                    })
                    .enqueue(callback);
        } else {
            //email注册--->发送邮箱验证码
            OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<MivatoResultBean<Object>>(), UrlConstant.getGetEmailCheckCodeUrl())
                    .addParameter("toAddress", account)
                    .newCall()
                    .transform(new ResponseTransformer<MivatoResultBean<Object>, Object>() {
                        @Override
                        public Object transform(MivatoResultBean<Object> bean) throws Exception {
                            if (bean.getStatusCode() != 200 || bean.getSuccess() != 1) {
                                throw new Exception(bean.getMessage());
                            } else {
                                return bean.getResultValue();
                            }
                        }
                    })
                    .enqueue(callback);
        }
    }

    /**
     * Verifies the code the user typed against the account. The two branches use different
     * parameter names for the same data: userPhone and validateCode for phone, recievEmail and
     * code for email. A change made to one branch does not carry over to the other.
     */
    @Override
    public void checkCheckCode(RegisterMode registerMode, String account, String checkCode, Callback<Object> callback) {
        if (registerMode == RegisterMode.PHONE_NUMBER) {
            //手机号注册-->校验短信验证码
            OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<MivatoResultBean<Object>>(), UrlConstant.getCheckCheckCodeUrl())
                    .addParameter("userPhone", account)//手机号码
                    .addParameter("validateCode", checkCode)//短信验证码
                    .newCall()
                    .transform(new ResponseTransformer<MivatoResultBean<Object>, Object>() {
                        @Override
                        public Object transform(MivatoResultBean<Object> bean) throws Exception {
                            if (bean.getStatusCode() != 200 || bean.getSuccess() != 1) {
                                throw new Exception(bean.getMessage());
                            } else {
                                return bean.getResultValue();
                            }
                        }
                    })
                    .enqueue(callback);
        } else {
            //email注册--->校验邮箱验证码
            OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<MivatoResultBean<Object>>(), UrlConstant.getCheckEmailCheckCodeUrl())
                    .addParameter("recievEmail", account)//邮箱
                    .addParameter("code", checkCode)//邮箱验证码
                    .newCall()
                    .transform(new ResponseTransformer<MivatoResultBean<Object>, Object>() {
                        @Override
                        public Object transform(MivatoResultBean<Object> bean) throws Exception {
                            if (bean.getStatusCode() != 200 || bean.getSuccess() != 1) {
                                throw new Exception(bean.getMessage());
                            } else {
                                return bean.getResultValue();
                            }
                        }
                    })
                    .enqueue(callback);
        }
    }

    /**
     * Creates the account by POSTing fixed platform and tool values, the caller's sessionId, and
     * the account under a key that depends on the mode.
     */
    @Override
    public void register(RegisterMode registerMode, String account, String sessionId, Callback<UserBean> callback) {
        // The request is kept in a local variable so that the account parameter can be added by
        // mode before the call is built.
        AbsRequest request = OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<MivatoResultBean<UserBean>>(), UrlConstant.getRegisterUrl())
                .addParameter("platform", "jm")//平台标识
                .addParameter("tool", "2")//平台工具
                .addParameter("sessionId", sessionId);
        // PHONE_NUMBER sends the account as userPhone; any other mode, null included, sends it as
        // userEmail.
        if (registerMode == RegisterMode.PHONE_NUMBER) {
            //phone注册
            request.addParameter("userPhone", account);//手机号码
        } else {
            //email注册
            request.addParameter("userEmail", account);//邮箱
        }
        // On success the callback receives the UserBean from resultValue; otherwise the server
        // message becomes the exception.
        request.newCall()
                .transform(new ResponseTransformer<MivatoResultBean<UserBean>, UserBean>() {
                    @Override
                    public UserBean transform(MivatoResultBean<UserBean> bean) throws Exception {
                        if (bean.getStatusCode() != 200 || bean.getSuccess() != 1) {
                            throw new Exception(bean.getMessage());
                        } else {
                            return bean.getResultValue();
                        }
                    }
                })
                .enqueue(callback);
    }

}
