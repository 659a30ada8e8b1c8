package com.mivato.jmessagemodule.util;

import com.mivato.jmessagemodule.callback.JMCallback;

/**
 * 失败回调任务，投递到Handler执行；回调为空时不做任何事
 *
 * @param <T>
 */
public class FailureRunnable<T> implements Runnable {
    private JMCallback<T> mJMCallback;
    private Exception mException;

    public FailureRunnable(JMCallback<T> jmCallback, Exception exception) {
        mJMCallback = jmCallback;
        mException = exception;
    }

    @Override
    public void run() {
        if (mJMCallback != null) {
            mJMCallback.onFailure(mException);
        }
    }
}
