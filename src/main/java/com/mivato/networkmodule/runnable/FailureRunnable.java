/*
 * Holds a callback and an exception so that a request failure can be reported later: run passes
 * the exception to the callback's onFailure on whichever thread executes the task.
 */
package com.mivato.networkmodule.runnable;

import com.mivato.networkmodule.callback.Callback;

/**
 * 请求失败任务
 * @param <T>
 */

public class FailureRunnable<T> implements Runnable {
    private Callback<T> mRequestCallback;
    private Exception mException;

    public FailureRunnable(Callback<T> requestCallback, Exception exception){
        mRequestCallback = requestCallback;
        mException = exception;
    }

    @Override
    public void run() {
        // The callback is not checked for null, so constructing this task with a null callback
        // makes run throw.
        mRequestCallback.onFailure(mException);
    }
}
