/*
 * Performs the requests for the first step of registration: verifying a picture check code and
 * asking whether an account key already exists. Both are POSTed as JSON through the shared
 * OkHttpHelper, and each response is checked before it reaches the caller's callback.
 */
package com.mivato.message.login.model;

import com.mivato.jmessagemodule.bean.MivatoResultBean;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.login.contract.IRegisterContract;
import com.mivato.networkmodule.call.ResponseTransformer;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.PostJsonMethod;
import com.mivato.networkmodule.util.OkHttpHelper;

public class RegisterModel implements IRegisterContract.IRegisterModel {
    /**
     * Sends the typed picture code as validateCode. A response other than statusCode 200 with
     * success 1 throws with the server message; otherwise resultValue is passed on.
     */
    @Override
    public void checkPictureCheckCode(String validateCode, Callback<Object> callback) {
        //校验动态验证码
        OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<MivatoResultBean<Object>>(), UrlConstant.getCheckPictureCheckCodeUrl())
                .addParameter("validateCode", validateCode)// 图片校验码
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

    /**
     * Looks up userKey with a fixed status parameter. Unlike LoginModel.judgeIsUserExist, every
     * failure becomes a plain Exception with the server message. There is no special case for an
     * unknown account, so the caller cannot tell that case apart by the type of the exception.
     */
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
                            throw new Exception(bean.getMessage());
                        }
                        return bean.getResultValue();
                    }
                })
                .enqueue(callback);

    }
}
