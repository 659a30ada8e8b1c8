/*
 * Creates GetRequest builders, whose parameters go into the URL query string of a GET.
 */
package com.mivato.networkmodule.method;

import com.mivato.networkmodule.request.AbsRequest;
import com.mivato.networkmodule.request.GetRequest;

import okhttp3.OkHttpClient;

public class GetMethod<T> implements Method<T> {
    @Override
    public AbsRequest<T> newRequest(OkHttpClient client, String url) {
        return new GetRequest<T>( client, url);
    }
}
