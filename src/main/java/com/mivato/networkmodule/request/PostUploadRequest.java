/*
 * Builds a multipart/form-data POST in which File values become file parts and every other value
 * becomes a text field.
 */
package com.mivato.networkmodule.request;

import com.mivato.networkmodule.call.Call;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostUploadRequest<T> extends AbsRequest<T> {
    private MultipartBody.Builder mMultipartBodyBuilder;

    public PostUploadRequest(OkHttpClient okHttpClient, String url) {
        super(okHttpClient, url);
        mMultipartBodyBuilder = new MultipartBody.Builder();
        mMultipartBodyBuilder.setType(MultipartBody.FORM);
    }

    @Override
    public AbsRequest<T> addParameter(String key, Object value) {
        // A File becomes a part named by key, carrying the file's name and content with no media
        // type. Anything else is sent as its toString text, so it must be non-null.
        if (value instanceof File) {
            File file = (File) value;
            mMultipartBodyBuilder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
        } else {
            mMultipartBodyBuilder.addFormDataPart(key, value.toString());
        }
        return this;
    }

    @Override
    public Call<T> newCall() {
        // OkHttp refuses to build a multipart body with no parts, so at least one parameter must
        // be added before newCall.
        Request request = mRequestBuilder
                .url(mHttpUrlBuilder.build())
                .post(mMultipartBodyBuilder.build())
                .build();
        return new Call<T>( mOkHttpClient, request);
    }
}
