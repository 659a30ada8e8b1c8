/*
 * Builds a POST whose parameters are gathered in a map and written as one JSON object only when
 * newCall runs. Parameters added after that do not reach the request already built.
 */
package com.mivato.networkmodule.request;

import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.mivato.networkmodule.call.Call;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostJsonRequest<T> extends AbsRequest<T> {
    private Map<String, Object> mParameterMap;

    public PostJsonRequest(OkHttpClient okHttpClient, String url) {
        super(okHttpClient, url);
        mParameterMap = new HashMap<>();
        addHeader("Accept-Language", "zh_CN");
    }

    @Override
    public AbsRequest<T> addParameter(String key, Object value) {
        // A repeated key replaces the earlier value; a null value is kept in the map.
        mParameterMap.put(key, value);
        return this;
    }

    @Override
    public Call<T> newCall() {
        // Long values are written as strings: put("id", 5L) gives {"id":"5"}, while an Integer 5
        // stays a number. HashMap gives no fixed key order in the JSON.
        Request request = mRequestBuilder
                .url(mHttpUrlBuilder.build())
                .post(RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"),
                        new GsonBuilder().setLongSerializationPolicy(LongSerializationPolicy.STRING).create().toJson(mParameterMap))
                )
                .build();
        return new Call<>( mOkHttpClient, request);
    }
}
