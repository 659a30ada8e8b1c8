// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.SmackFuture).
package org.jivesoftware.smack;

import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;

/**
 * The outcome of an asynchronous request. A callback registered after completion fires at once on
 * the registering thread; otherwise it fires on the thread that completes the future. Each callback
 * fires at most once.
 */
public class SmackFuture<V, E extends Exception> {

    private boolean mDone;
    private V mResult;
    private E mException;
    private SuccessCallback<V> mSuccessCallback;
    private ExceptionCallback<E> mExceptionCallback;

    public SmackFuture<V, E> onSuccess(SuccessCallback<V> callback) {
        synchronized (this) {
            mSuccessCallback = callback;
        }
        maybeInvokeCallbacks();
        return this;
    }

    public SmackFuture<V, E> onError(ExceptionCallback<E> callback) {
        synchronized (this) {
            mExceptionCallback = callback;
        }
        maybeInvokeCallbacks();
        return this;
    }

    /**
     * Completes the future with a result (used by the connection); later completions are ignored.
     */
    public void setResult(V result) {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mDone = true;
            mResult = result;
        }
        maybeInvokeCallbacks();
    }

    /**
     * Completes the future with an exception (used by the connection); later completions are ignored.
     */
    public void setException(E exception) {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mDone = true;
            mException = exception;
        }
        maybeInvokeCallbacks();
    }

    private void maybeInvokeCallbacks() {
        SuccessCallback<V> success = null;
        ExceptionCallback<E> error = null;
        synchronized (this) {
            if (!mDone) {
                return;
            }
            if (mException == null) {
                success = mSuccessCallback;
                mSuccessCallback = null;
            } else {
                error = mExceptionCallback;
                mExceptionCallback = null;
            }
        }
        try {
            if (success != null) {
                success.onSuccess(mResult);
            } else if (error != null) {
                error.processException(mException);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
