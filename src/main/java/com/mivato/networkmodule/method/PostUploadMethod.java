/*
 * Creates PostUploadRequest builders, whose parameters, files included, are sent as a multipart
 * form POST.
 */
package com.mivato.networkmodule.method;

import com.mivato.networkmodule.request.AbsRequest;
import com.mivato.networkmodule.request.PostUploadRequest;

import okhttp3.OkHttpClient;

public class PostUploadMethod<T> implements Method<T> {

    @Override
    public AbsRequest<T> newRequest(OkHttpClient client, String url) {
        return new PostUploadRequest<>(client, url);
    }
}
