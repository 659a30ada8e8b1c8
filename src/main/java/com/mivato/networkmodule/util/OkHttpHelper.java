package com.mivato.networkmodule.util;

import com.mivato.networkmodule.method.Method;
import com.mivato.networkmodule.request.AbsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 持有 OkHttpClient 并创建请求。默认客户端可由 setOkHttpClient 替换（App 启动时传入带拦截器的客户端）。
 */
public enum OkHttpHelper {
    SINGLETON;

    /**
     * 已发出、尚未结束的请求（由 call 包中的 Call / TransformCall 加入和移除）
     */
    public final List<Call> mCallList = Collections.synchronizedList(new ArrayList<Call>());

    private volatile OkHttpClient mOkHttpClient = new OkHttpClient();

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        if (okHttpClient != null) {
            mOkHttpClient = okHttpClient;
        }
    }

    /**
     * 返回原始类型：调用方可以写 newRequest(new PostJsonMethod&lt;&gt;(), url)，结果类型由最后 enqueue 的 Callback 决定
     */
    @SuppressWarnings("rawtypes")
    public AbsRequest newRequest(Method method, String url) {
        return method.newRequest(mOkHttpClient, url);
    }
}
