/*
 * Callback interface for friend presence changes, subscription events, and a parameterless error
 * notification.
 */
package com.mivato.jmessagemodule.listener;

public interface IFriendListener {
    void onOnline(String uid);

    void onOffline(String uid);

    void onSubscribe(String uid, String remark, String source);

    void onSubscribed(String uid);

    void onUnsubscribe(String uid);

    void onUnsubscribed(String uid);

    void onError();
}
