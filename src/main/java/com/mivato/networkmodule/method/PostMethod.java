/*
 * Creates PostRequest builders, whose parameters are sent as a URL-encoded form in the POST body.
 */
package com.mivato.networkmodule.method;

import com.mivato.networkmodule.request.AbsRequest;
import com.mivato.networkmodule.request.PostRequest;

import okhttp3.OkHttpClient;

public class PostMethod<T> implements Method<T> {
    @Override
    public AbsRequest<T> newRequest(OkHttpClient client, String url) {
        return new PostRequest<>(client, url);
    }
}
