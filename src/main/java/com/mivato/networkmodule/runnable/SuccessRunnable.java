/*
 * Holds a callback and a result so that a successful request can be reported later: run passes the
 * data to the callback's onSuccess on whichever thread executes the task.
 */
package com.mivato.networkmodule.runnable;

import com.mivato.networkmodule.callback.Callback;

/**
 * 请求成功任务
 * @param <T>
 */

public class SuccessRunnable<T> implements Runnable {

    private Callback<T> mRequestCallback;
    private T mData;

    public SuccessRunnable(Callback<T> requestCallback,T data){
        mRequestCallback = requestCallback;
        mData = data;
    }

    @Override
    public void run() {
        mRequestCallback.onSuccess(mData);
    }
}
