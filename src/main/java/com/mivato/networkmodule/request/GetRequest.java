/*
 * Builds a GET whose parameters are appended to the URL's query string when newCall assembles the
 * request.
 */
package com.mivato.networkmodule.request;

import com.mivato.networkmodule.call.Call;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> extends AbsRequest<T> {
    public GetRequest(OkHttpClient okHttpClient, String url) {
        super(okHttpClient, url);
    }


    @Override
    public AbsRequest<T> addParameter(String key, Object value) {
        // The value must be non-null. addParameter("page", 2) turns a URL ending in /list into
        // /list?page=2, with OkHttp encoding the text.
        mHttpUrlBuilder.addQueryParameter(key, value.toString());
        return this;
    }

    @Override
    public Call<T> newCall() {
        Request request = mRequestBuilder
                .url(mHttpUrlBuilder.build())
                .get()
                .build();
        return new Call<>( mOkHttpClient, request);
    }
}
