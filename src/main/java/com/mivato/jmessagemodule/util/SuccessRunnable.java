package com.mivato.jmessagemodule.util;

import com.mivato.jmessagemodule.callback.JMCallback;

/**
 * 成功回调任务，投递到Handler执行；回调为空时不做任何事
 *
 * @param <T>
 */
public class SuccessRunnable<T> implements Runnable {
    private JMCallback<T> mJMCallback;
    private T mData;

    public SuccessRunnable(JMCallback<T> jmCallback, T data) {
        mJMCallback = jmCallback;
        mData = data;
    }

    @Override
    public void run() {
        if (mJMCallback != null) {
            mJMCallback.onSuccess(mData);
        }
    }
}
