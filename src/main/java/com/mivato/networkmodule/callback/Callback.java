package com.mivato.networkmodule.callback;

import android.support.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Response;

/**
 * response data to application
 * @param <T>
 */
public abstract class Callback<T> {
    /**
     * Both abstract methods run on the main thread. The raw-response hook below runs first, on the
     * OkHttp worker thread.
     */
    public abstract  void onSuccess(T data);
    public abstract  void onFailure(Exception e);
    /**
     * this method is called first with the raw response,
     * so you can do additional operation
     * @param call
     * @param response
     * @return true if you consume the response,
     *         false to continue to handle data
     */
    public boolean onSuccess(@NonNull Call call, @NonNull Response response) {
        // Returning false lets the call go on to parse the body.
        return false;
    }
}
