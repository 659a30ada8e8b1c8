/*
 * Does the model work for the splash screen. It logs in through publicTextAndLoginKeyLogin on the
 * shared JMClient, as RegisterSuccessModel does. It also fetches version information with a JSON
 * POST through the shared OkHttpHelper and passes the result on to a JMCallback.
 */
package com.mivato.message.login.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.login.contract.ISplashContract;
import com.mivato.message.mine.bean.BaseBean;
import com.mivato.message.mine.bean.VersionInfo;
import com.mivato.networkmodule.call.ResponseTransformer;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.PostJsonMethod;
import com.mivato.networkmodule.util.OkHttpHelper;

public class SplashModel implements ISplashContract.IModel {
    @Override
    public void login(String account, String password, ILoginListener iLoginListener) {
        JMClient.SINGLETON.publicTextAndLoginKeyLogin(account, password, iLoginListener);
    }

    /**
     * Sends fileScene as fileName, type as versionCode and status as setting; callers must pass
     * the values in that order, since the argument names differ from the parameter names.
     */
    @Override
    public void getVersionInfo(String fileScene, String type, String status, final JMCallback<VersionInfo> jmCallback) {
        OkHttpHelper.SINGLETON
                .newRequest(new PostJsonMethod<BaseBean<VersionInfo>>(), UrlConstant.getAppUpdateUrl())
                .addParameter("fileName", fileScene)
                .addParameter("versionCode", type)
                .addParameter("setting", status)
                .newCall()
                .transform(new ResponseTransformer<BaseBean<VersionInfo>, VersionInfo>() {
                    // No status or success check is made here; whatever resultValue the BaseBean
                    // holds is passed on toward onSuccess.
                    @Override
                    public VersionInfo transform(BaseBean<VersionInfo> bean) throws Exception {
                        return bean.getResultValue();
                    }
                })
                .enqueue(new Callback<VersionInfo>() {
                    // Adapts the network Callback to the JMCallback and forwards success values
                    // and exceptions unchanged. jmCallback is final so that this anonymous class
                    // can capture it.
                    @Override
                    public void onSuccess(VersionInfo versionInfo) {
                        jmCallback.onSuccess(versionInfo);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        jmCallback.onFailure(e);
                    }
                });
    }
}
