/*
 * Creates PostJsonRequest builders, whose parameters are sent as one JSON object in the POST body.
 */
package com.mivato.networkmodule.method;

import com.mivato.networkmodule.request.AbsRequest;
import com.mivato.networkmodule.request.PostJsonRequest;

import okhttp3.OkHttpClient;

public class PostJsonMethod<T> implements Method<T>{
    @Override
    public AbsRequest<T> newRequest(OkHttpClient client, String url) {
        return new PostJsonRequest<>(client,url);
    }
}
