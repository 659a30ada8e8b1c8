package com.mivato.networkmodule.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 请求日志。BASIC：请求行（方法、地址、请求体大小）和响应行（状态码、耗时、响应体大小）。
 */
public class LogInterceptor implements Interceptor {

    public enum Level {
        /** 请求行与响应行 */
        BASIC
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger mLogger;

    public LogInterceptor(Level level, Logger logger) {
        mLogger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        String bodyInfo = requestBody == null ? "" : " (" + requestBody.contentLength() + "-byte body)";
        mLogger.log("--> " + request.method() + " " + request.url() + bodyInfo);

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            mLogger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        ResponseBody responseBody = response.body();
        long contentLength = responseBody == null ? -1 : responseBody.contentLength();
        String sizeInfo = contentLength >= 0 ? contentLength + "-byte" : "unknown-length";
        mLogger.log("<-- " + response.code() + (response.message().isEmpty() ? "" : " " + response.message())
                + " " + response.request().url() + " (" + tookMs + "ms, " + sizeInfo + " body)");
        return response;
    }
}
