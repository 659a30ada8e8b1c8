/*
 * Like Call, runs one OkHttp request asynchronously and reports to a Callback on the main thread,
 * but applies a ResponseTransformer between parsing and delivery. Gson parses the body string into
 * mType, the transformer's input type. The transformer's output is serialized back to JSON, and
 * that JSON is parsed again into the callback's own type argument. The live okhttp3 call is kept
 * in the shared OkHttpHelper list while in flight. The inner runnables carry each result or
 * exception to the main-thread handler.
 */
package com.mivato.networkmodule.call;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.util.OkHttpHelper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TransformCall<I, O> {

    private Request                    mRequest;
    private OkHttpClient               mOkHttpClient;
    private Handler                    mHandler;
    private ResponseTransformer<I, O>  mResponseTransformer;
    private Type                       mType;

    public TransformCall(final OkHttpClient okHttpClient, Request request,
                         ResponseTransformer<I, O> responseTransformer, Type type) {
        mOkHttpClient = okHttpClient;
        mRequest = request;
        mResponseTransformer = responseTransformer;
        mType = type;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void enqueue(final Callback<O> callback) {
        // No client or no request means a silent return with no callback at all.
        if (null == mOkHttpClient) {
            return;
        }
        if (null == mRequest) {
            return;
        }
        okhttp3.Call call = mOkHttpClient.newCall(mRequest);
        OkHttpHelper.SINGLETON.mCallList.add(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call okCall, IOException e) {
                //将该队列中的call删除
                OkHttpHelper.SINGLETON.mCallList.remove(okCall);
                mHandler.post(new FailureRunnable(callback, e));
            }

            // This runs on an OkHttp worker thread; the raw hook is called here directly, and a
            // true return stops all further handling.
            @Override
            public void onResponse(okhttp3.Call okCall, Response response) throws IOException {
                // 将该请求进行删除操作
                OkHttpHelper.SINGLETON.mCallList.remove(okCall);
                // 首先进行Ok执行回调
                if (callback.onSuccess(okCall, response)) {
                    return;
                }
                if (null == response.body()) {
                    mHandler.post(new FailureRunnable(callback,
                            // 响应体为null
                            new Exception("response's body is null")));
                    return;
                }

                // 将相应体进行字符串转化
                String jsonStr = null;
                try {
                    jsonStr = response.body().string();
                } catch (IOException e) {
                    mHandler.post(new FailureRunnable(callback, e));
                    return;
                }
                Type superclass = callback.getClass().getGenericSuperclass();
                // The callback's direct superclass must name its type argument, as new
                // Callback<User>(){} does; otherwise the failure is reported before any parsing.
                if (!(superclass instanceof ParameterizedType)) {
                    mHandler.post(new FailureRunnable(callback,
                            new Exception("json format failure")));
                    return;
                }
                Type[] actualTypeArgument = ((ParameterizedType) superclass).getActualTypeArguments();
                if (0 == actualTypeArgument.length) {
                    mHandler.post(new FailureRunnable(callback,
                            new Exception("json format failure")));
                    return;
                }

                try {
                    Gson gson = new Gson();
                    // There are three steps: parse into I, transform to O, then round-trip O
                    // through JSON into the callback's type. With ResponseTransformer<Page, User>,
                    // the body becomes a Page and transform picks a User. That User is then
                    // written out and read back as the callback's type, so that type only needs
                    // matching JSON fields. Any exception from parsing or from transform goes to
                    // onFailure.
                    I result = gson.fromJson(jsonStr, mType);

                    // 进行返回结果的转化操作
                    O tranformResult = mResponseTransformer.transform(result);

                    // 将转化结果序列化为json字符串
                    String tranformResultStr = gson.toJson(tranformResult);

                    // 将该字符串转化为指定类型
                    O data = gson.fromJson(tranformResultStr, actualTypeArgument[0]);
                    mHandler.post(new SuccessRunnable(callback, data));
                } catch (Exception e) {
                    mHandler.post(new FailureRunnable(callback, e));
                }
            }
        });
    }


    /**
     * Delivers the final value to onSuccess(O) when the handler runs it on the main thread.
     */
    private class SuccessRunnable implements Runnable {
        private Callback<O> mRequestCallback;
        private O mData;

        public SuccessRunnable(Callback<O> requestCallback, O data) {
            mRequestCallback = requestCallback;
            mData = data;
        }

        @Override
        public void run() {
            mRequestCallback.onSuccess(mData);
        }
    }

    /**
     * Delivers an exception to onFailure on the main thread; it is used for network, body, type
     * and transform errors alike.
     */
    private class FailureRunnable implements Runnable {
        private Callback<O> mRequestCallback;
        private Exception mException;

        public FailureRunnable(Callback<O> requestCallback, Exception exception) {
            mRequestCallback = requestCallback;
            mException = exception;
        }

        @Override
        public void run() {
            mRequestCallback.onFailure(mException);
        }
    }

}
