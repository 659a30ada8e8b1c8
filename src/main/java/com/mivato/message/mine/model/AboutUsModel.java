/*
 * Fetches version information with a JSON POST to the app update URL. A transformer unwraps the
 * BaseBean envelope to its VersionInfo. Success and failure then pass unchanged to the caller's
 * JMCallback, so error detail reaches the caller as the original exception.
 */
package com.mivato.message.mine.model;

import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.mine.bean.BaseBean;
import com.mivato.message.mine.bean.VersionInfo;
import com.mivato.message.mine.contract.IAboutUsContract;
import com.mivato.networkmodule.call.ResponseTransformer;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.PostJsonMethod;
import com.mivato.networkmodule.util.OkHttpHelper;

public class AboutUsModel implements IAboutUsContract.IModel {

    @Override
    public void getVersionInfo(String appName, String versionCode, String appType, final JMCallback<VersionInfo> callback) {
        // The keys sent are not the argument names: appName goes out as fileName and appType as
        // setting.
        OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<BaseBean<VersionInfo>>(), UrlConstant.getAppUpdateUrl())
                .addParameter("fileName", appName)
                .addParameter("versionCode", versionCode)
                .addParameter("setting", appType)
                .newCall()
                .transform(new ResponseTransformer<BaseBean<VersionInfo>, VersionInfo>() {
                    @Override
                    public VersionInfo transform(BaseBean<VersionInfo> baseBean) throws Exception {
                        // Only getResultValue() is kept. No other part of the envelope is
                        // inspected before the value reaches onSuccess.
                        return baseBean.getResultValue();
                    }
                })
                .enqueue(new Callback<VersionInfo>() {
                    // Both outcomes are forwarded unchanged; no retry or extra handling happens
                    // here.
                    @Override
                    public void onSuccess(VersionInfo versionInfo) {
                        callback.onSuccess(versionInfo);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
}
