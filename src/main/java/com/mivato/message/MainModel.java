/*
 * Fetches app update info by posting a JSON body with fileName, versionCode and setting to the
 * update URL. It unwraps the result value from the response envelope and forwards either that
 * value or the failure to the caller's callback.
 */
package com.mivato.message;

import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.mine.bean.BaseBean;
import com.mivato.message.mine.bean.VersionInfo;
import com.mivato.networkmodule.call.ResponseTransformer;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.PostJsonMethod;
import com.mivato.networkmodule.util.OkHttpHelper;

public class MainModel implements IMainContract.IModel{
    @Override
    public void getVersionInfo(String fileName, String currentVersionCode, String model, final JMCallback<VersionInfo> callback) {
        // The parameter keys differ from the argument names: the model argument is sent under the
        // key setting.
        OkHttpHelper.SINGLETON.newRequest(new PostJsonMethod<BaseBean<VersionInfo>>(),UrlConstant.getAppUpdateUrl())
                .addParameter("fileName",fileName)
                .addParameter("versionCode",currentVersionCode)
                .addParameter("setting",model)
                .newCall()
                .transform(new ResponseTransformer<BaseBean<VersionInfo>, VersionInfo>() {
                    @Override
                    public VersionInfo transform(BaseBean<VersionInfo> result) throws Exception {
                        // Other envelope fields are dropped here, and a null result value is
                        // passed on as null.
                        return result.getResultValue();
                    }
                })
                .enqueue(new Callback<VersionInfo>() {
                    @Override
                    public void onSuccess(VersionInfo data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
    }
}
