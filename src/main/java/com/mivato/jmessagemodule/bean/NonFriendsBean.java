/*
 * Pairs a list of account strings with an optional localpart, and offers a constructor with and
 * one without that localpart. toString prints both.
 */
package com.mivato.jmessagemodule.bean;

import java.util.List;

public class NonFriendsBean {
    private List<String> nonFriends;
    private String localpart;

    /**
     * This constructor leaves localpart null until setLocalpart is called. The list reference is
     * stored as passed, so later changes to the caller's list show through getNonFriends.
     */
    public NonFriendsBean(List<String> nonFriends) {
        this.nonFriends = nonFriends;
    }

    public NonFriendsBean(String localpart, List<String> nonFriends) {
        this.localpart = localpart;
        this.nonFriends = nonFriends;
    }

    public String getLocalpart() {
        return localpart;
    }

    public void setLocalpart(String localpart) {
        this.localpart = localpart;
    }

    public List<String> getNonFriends() {
        return nonFriends;
    }

    public void setNonFriends(List<String> nonFriends) {
        this.nonFriends = nonFriends;
    }

    @Override
    public String toString() {
        return "NonFriendsBean{" +
                "localpart='" + localpart + '\'' +
                ", nonFriends=" + nonFriends +
                '}';
    }
}
