/*
 * Reads every response body as JSON and, when its error code marks the token as missing, expired
 * or in conflict, logs in again and repeats the request once with fresh token headers. The body is
 * read from a cloned buffer, so the original response still holds its content for callers. Login
 * info comes from JMClient's user manager, using a key pair derived from the stored "loginKey",
 * and the shared UserBean is updated under its own lock. Any failure while parsing or refreshing
 * falls back to the first response.
 */
package com.mivato.message.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.MivatoResultBean;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.util.JMUtils;
import com.mivato.jmessagemodule.util.RSA;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.App;
import com.mivato.message.constant.UrlConstant;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class TokenInterceptor implements Interceptor {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        BufferedSource buffer = responseBody.source();
        // Pulls the whole body into the source's buffer; reading from a clone then leaves the
        // buffered bytes in place for whoever reads the response later.
        buffer.request(Long.MAX_VALUE);
        Buffer buf = buffer.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            // Uses the charset from the Content-Type header when it names one, otherwise UTF-8.
            charset = contentType.charset(UTF8);
        }
        String realResponse = buf.clone().readString(charset);
        boolean retry = false;
        try {
            Gson gson = new Gson();
            MivatoResultBean<Object> jResultBean = gson
                    .fromJson(realResponse, new TypeToken<MivatoResultBean<Object>>() {
                    }.getType());
            //error code为token错误时重新拿取token
            boolean needRetryToken = isTokenError(jResultBean);
            if (needRetryToken) {
                String[] key = RSA.getKey(SharedPreferencesHelper.SINGLETON.getString("loginKey"));
                UserBean user = JMClient.SINGLETON.getUserBean();
                // Locks the shared user object so that concurrent requests do not interleave
                // clearing and setting the token.
                synchronized (user) {
                user.setToken("");
                user.setTokenExpires("");
                UserBean loginInfo = JMClient.SINGLETON.
                        getUserManager().getLoginInfo(key);
                if (loginInfo != null) {
                    String token = loginInfo.getToken();
                    String tokenTime = loginInfo.getTokenExpires();
                    user.setToken(token);
                    user.setTokenExpires(tokenTime);
                } else {
                    // Without new login info, the original token-error response is passed back
                    // unchanged.
                    return response;
                }
                //add header 后重新请求
                Request.Builder builder = request.newBuilder();
                if (!TextUtils.isEmpty(user.getToken())) {
                    builder.header("token", user.getToken());
                }
                if (!TextUtils.isEmpty(user.getTokenExpires())) {
                    builder.header("tokenExpires", user.getTokenExpires());
                }
                // The device id is fetched twice, and the header is added only when it is
                // non-empty.
                if (!TextUtils.isEmpty(JMUtils.getDeviceId(App.getInstance()))) {
                    builder.header("sessionId", JMUtils.getDeviceId(App.getInstance()));
                }
                request = builder.build();
                }
                retry = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers a null bean from an empty body, a non-numeric error code and failures in the
            // login call; in each case the first response is returned.
            return response;
        }
        if (retry) {
            // The retried response is returned without being checked again, so each call retries
            // at most once.
            return chain.proceed(request);
        }
        return response;
    }

    private boolean isTokenError(MivatoResultBean<Object> jResultBean) {
        boolean needRetryToken = false;
        String errorCode = jResultBean.getErrorCode();
        if (!TextUtils.isEmpty(errorCode)) {
            // Throws NumberFormatException for a non-numeric code, which intercept catches.
            int errorCodeInt = Integer.parseInt(errorCode);
            if (errorCodeInt == UrlConstant.TOKEN_IS_NULL
                    || errorCodeInt == UrlConstant.TOKEN_TIME_OUT
                    || errorCodeInt == UrlConstant.TOKEN_CONFLICT) {
                needRetryToken = true;
            }
        }
        return needRetryToken;
    }

}
