/*
 * Implements IFriendListener with an empty body for every callback, so a subclass can override
 * only the events it cares about and ignore the rest.
 */
package com.mivato.jmessagemodule.listener;

public class FriendListenerDefault implements IFriendListener {

    @Override
    public void onOnline(String uid) {

    }

    @Override
    public void onOffline(String uid) {

    }

    @Override
    public void onSubscribe(String uid, String remark, String source) {

    }

    @Override
    public void onSubscribed(String uid) {

    }

    @Override
    public void onUnsubscribe(String uid) {

    }

    @Override
    public void onUnsubscribed(String uid) {

    }

    @Override
    public void onError() {

    }
}
