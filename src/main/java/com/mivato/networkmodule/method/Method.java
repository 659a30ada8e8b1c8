/*
 * Factory that builds an AbsRequest of one HTTP style for a client and URL.
 */
package com.mivato.networkmodule.method;

import com.mivato.networkmodule.request.AbsRequest;

import okhttp3.OkHttpClient;

public interface Method<T> {
    AbsRequest<T> newRequest(OkHttpClient client, String url);
}
