/*
 * Runs one prepared OkHttp request asynchronously and hands the result to a Callback on the
 * Android main thread. enqueue first registers the live okhttp3 call in the shared OkHttpHelper
 * list and removes it again in either OkHttp callback. On a response, the callback's raw-response
 * hook gets the first chance to claim it. Otherwise the body is read as a string and Gson turns it
 * into T. transform wraps the same client and request in a TransformCall, which adds a conversion
 * step between parsing and delivery.
 */
package com.mivato.networkmodule.call;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.runnable.FailureRunnable;
import com.mivato.networkmodule.runnable.SuccessRunnable;
import com.mivato.networkmodule.util.OkHttpHelper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Call<T> {
    private Request                    mRequest;
    private OkHttpClient               mOkHttpClient;
    /**
     * Bound to the main looper, so every onSuccess(T) and onFailure call runs on the UI thread,
     * whatever thread built this Call.
     */
    private Handler                    mHandler;

    public Call(final OkHttpClient okHttpClient, Request request) {
        mOkHttpClient = okHttpClient;
        mRequest = request;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the transformer's generic superclass to learn its input type I, which TransformCall
     * uses as the Gson target. A subclass that names concrete types, such as new
     * ResponseTransformer<Page, User>(){}, passes this check; otherwise null is returned.
     */
    public <O> TransformCall<T, O> transform(ResponseTransformer<T, O> responseTransformer) {
        Type superclass = responseTransformer.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            return null;
        }
        Type[] actualTypeArgument = ((ParameterizedType) superclass).getActualTypeArguments();
        if (actualTypeArgument.length == 0) {
            return null;
        }
        return new TransformCall<T, O>(mOkHttpClient, mRequest, responseTransformer, actualTypeArgument[0]);
    }

    public void enqueue(final Callback<T> callback) {
        // With no client or no request the method returns quietly, and the callback is never
        // invoked.
        if (null == mOkHttpClient) {
            return;
        }
        if (null == mRequest) {
            return;
        }
        okhttp3.Call call = mOkHttpClient.newCall(mRequest);
        // The call stays in the shared list only while in flight; both branches below remove it.
        OkHttpHelper.SINGLETON.mCallList.add(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call okCall, @NonNull IOException e) {
                // 将该队列中的call删除
                OkHttpHelper.SINGLETON.mCallList.remove(okCall);
                mHandler.post(new FailureRunnable<T>(callback, e));
            }

            // This runs on an OkHttp worker thread. The raw hook onSuccess(call, response) is
            // called here directly, not through the handler, and a true return ends handling with
            // no further callback.
            @Override
            public void onResponse(@NonNull okhttp3.Call okCall, @NonNull Response response) throws IOException {
                //将该队列中的call删除
                OkHttpHelper.SINGLETON.mCallList.remove(okCall);
                // 首先ok执行回调
                if (callback.onSuccess(okCall, response)) {
                    return;
                }
                if (null == response.body()) {
                    mHandler.post(new FailureRunnable<T>(callback,
                            // 响应体为null
                            new Exception("response's body is null")));
                    return;
                }

                // 将响应体字符串转化格式
                String jsonStr = null;
                try {
                    jsonStr = response.body().string();
                } catch (IOException e) {
                    mHandler.post(new FailureRunnable<T>(callback, e));
                    return;
                }
                // 根据实现Callback传入的具体类型 来转化返回的响应体
                Type superclass = callback.getClass().getGenericSuperclass();
                // The target type comes from the callback's direct superclass: for new
                // Callback<User>(){} it is User. A subclass that names no type argument gets "json
                // format failure" here, even when the body is valid JSON.
                if (!(superclass instanceof ParameterizedType)) {
                    mHandler.post(new FailureRunnable<T>(callback,
                            // json格式有误
                            new Exception("json format failure")));
                    return;
                }
                Type[] actualTypeArgument = ((ParameterizedType) superclass).getActualTypeArguments();
                if (0 == actualTypeArgument.length) {
                    mHandler.post(new FailureRunnable<T>(callback,
                            new Exception("json format failure")));
                    return;
                }

                // 将json字符串 转化为具体类型
                try {
                    Gson gson = new Gson();
                    // A Gson parse error, such as a body that is not JSON, lands in the catch and
                    // is reported through onFailure.
                    T result = gson.fromJson(jsonStr, actualTypeArgument[0]);
                    mHandler.post(new SuccessRunnable<T>(callback, result));
                } catch (Exception e) {
                    mHandler.post(new FailureRunnable<T>(callback, e));
                }
            }
        });
    }
}
