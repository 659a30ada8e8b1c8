/*
 * Mutable holder for the values a login needs: username and password, the resource part to bind,
 * the chosen AuthType, a random value and a device id. Every field starts as null and has a plain
 * getter and setter. Nothing here checks which fields the chosen AuthType actually requires.
 */
package org.jivesoftware.smack.bean;

import org.jxmpp.jid.parts.Resourcepart;

public class LoginParameter {
    private String username;
    private String password;
    /**
     * Resourcepart is the jxmpp type for the resource segment of a full XMPP address.
     */
    private Resourcepart mResourcepart;//登录的资源
    private AuthType mAuthType;
    //随机数
    private String random;
    private String deviceId;

    @Override
    public String toString() {
        // Every field is written out. Unset string fields still appear inside quotes, so an object
        // with only username "a" prints username='a', password='null', and so on.
        return "LoginParameter{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", mResourcepart=" + mResourcepart +
                ", mAuthType=" + mAuthType +
                ", random='" + random + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Resourcepart getResourcepart() {
        return mResourcepart;
    }

    public void setResourcepart(Resourcepart resourcepart) {
        mResourcepart = resourcepart;
    }

    public AuthType getAuthType() {
        return mAuthType;
    }

    /**
     * The value is stored without any check, so null is accepted and simply printed as null.
     */
    public void setAuthType(AuthType authType) {
        mAuthType = authType;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
