/*
 * Base builder for every request style. It parses the URL once and collects headers, leaving
 * parameter handling and the final Call to subclasses, which read the package-visible builders
 * directly.
 */
package com.mivato.networkmodule.request;

import com.mivato.networkmodule.call.Call;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class AbsRequest<T> {
    HttpUrl.Builder mHttpUrlBuilder;
    Request.Builder mRequestBuilder;
    OkHttpClient mOkHttpClient;

    /**
     * HttpUrl.parse returns null for a malformed or non-HTTP(S) URL, so construction fails at once
     * with a NullPointerException.
     */
    public AbsRequest(OkHttpClient okHttpClient, String url) {
        mOkHttpClient = okHttpClient;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (null == httpUrl) {
            throw new NullPointerException("httpUrl is null,please check your url");
        }
        mHttpUrlBuilder = httpUrl.newBuilder();
        mRequestBuilder = new Request.Builder();
    }
    public AbsRequest<T> addHeader(String name,String value) {
        // OkHttp keeps earlier values under the same name rather than replacing them.
        mRequestBuilder.addHeader(name,value);
        return this;
    }
    public abstract AbsRequest<T> addParameter(String key, Object value);
    public abstract Call<T> newCall();
}
