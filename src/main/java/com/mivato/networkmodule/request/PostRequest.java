/*
 * Builds a POST with a URL-encoded form body. Parameters become form fields, while any query
 * already in the URL stays there.
 */
package com.mivato.networkmodule.request;

import com.mivato.networkmodule.call.Call;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostRequest<T> extends AbsRequest<T> {

    private FormBody.Builder mFormBodyBuilder;

    public PostRequest(OkHttpClient okHttpClient, String url) {
        super(okHttpClient, url);
        mFormBodyBuilder = new FormBody.Builder();
    }


    @Override
    public AbsRequest<T> addParameter(String key, Object value) {
        // The value must be non-null. addParameter("n", 3) adds the field n=3, and a repeated key
        // adds a second field rather than replacing the first.
        mFormBodyBuilder.add(key, value.toString());
        return this;
    }

    @Override
    public Call<T> newCall() {
        Request request = mRequestBuilder
                .url(mHttpUrlBuilder.build())
                .post(mFormBodyBuilder.build())
                .build();
        return new Call<>( mOkHttpClient, request);
    }
}
