/*
 * Connection state callbacks that the base activity and fragment relay from JMClient.
 */
package com.mivato.message.base;

/**
 * 描述：连接状态回调
 */

public interface JMListener {
    void connected();

    void authenticated(boolean resumed);

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void loginConflickError(Exception e);
}
