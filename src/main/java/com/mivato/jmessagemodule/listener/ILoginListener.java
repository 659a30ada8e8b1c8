/*
 * Login result callback, reporting either success or failure with its exception.
 */
package com.mivato.jmessagemodule.listener;

/**
 * 登录监听器
 */
public interface ILoginListener {
    void onSuccess();

    void onFailure(final Exception e);
}
