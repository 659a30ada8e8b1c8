/*
 * Carries out password or check-code login through the shared JMClient, and requests an SMS check
 * code with a JSON POST through the shared OkHttpHelper. Both methods do the same as login and
 * getCheckCode in LoginModel.
 */
package com.mivato.message.login.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.MivatoResultBean;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.login.bean.LoginMode;
import com.mivato.message.login.contract.IUserExistContract;
import com.mivato.networkmodule.call.ResponseTransformer;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.PostJsonMethod;
import com.mivato.networkmodule.util.OkHttpHelper;

public class UserExistModel implements IUserExistContract.IModel {

    @Override
    public void login(LoginMode loginMode, String account, String password, ILoginListener iLoginListener) {
        // LoginMode.PASSWORD uses JMClient.login, and CHECK_CODE uses checkCodeLogin with the code
        // passed as the password. A null mode starts nothing and leaves the listener uncalled.
        if (loginMode == LoginMode.PASSWORD) {
            JMClient.SINGLETON.login(account, password, iLoginListener);
        } else if (loginMode == LoginMode.CHECK_CODE) {
            JMClient.SINGLETON.checkCodeLogin(account, password, iLoginListener);
        }
    }

    /**
     * Requests an SMS code with the same fixed sceneType that the login and registration models
     * use.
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
                        // Only statusCode 200 together with success 1 yields resultValue; any
                        // other pair throws an Exception that holds the server message.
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
