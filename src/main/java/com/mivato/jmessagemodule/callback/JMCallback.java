package com.mivato.jmessagemodule.callback;

/**
 * JMessage 异步操作回调
 *
 * @param <T> 成功时的结果类型
 */
public interface JMCallback<T> {
    void onSuccess(T t);

    void onFailure(Exception e);
}
