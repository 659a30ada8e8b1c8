/*
 * Holds one row of a paged search result: login name, result category, nickname, avatar, an online
 * value and a device name. Three constructors fill progressively more of these fields, and any
 * field not passed keeps its Java default (0 or null). Every field also has a setter.
 */
package com.mivato.message.chat.bean;

/**
 * Search分页展示需要的bean类
 *
 */

public class SearchResultBean {
    // 搜索结果的分类,比如说"群聊","联系人","设备","App"
    public enum Type {
        /**
         * The four categories a search row can belong to.
         */
        GROUP_CHAT, HUMAN, DEVICE, APPLICATION
    }
    private String loginName;
    private Type mType;
    private String nickname;
    private String headImg;
    /**
     * Stays 0 when the four-argument constructor is used.
     */
    private int online;
    /**
     * Null unless the six-argument constructor or setDeviceName supplies it.
     */
    private String deviceName;

    /**
     * Leaves online at 0 and deviceName at null.
     */
    public SearchResultBean(String loginName, Type type, String nickname, String headImg) {
        this.loginName = loginName;
        mType = type;
        this.nickname = nickname;
        this.headImg = headImg;
    }

    public SearchResultBean(String loginName, Type type, String nickname, String headImg, int online) {
        this.loginName = loginName;
        mType = type;
        this.nickname = nickname;
        this.headImg = headImg;
        this.online = online;
    }

    public SearchResultBean(String loginName, Type type, String nickname, String headImg, int online, String deviceName) {
        this.loginName = loginName;
        mType = type;
        this.nickname = nickname;
        this.headImg = headImg;
        this.online = online;
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        return "SearchResultBean{" +
                "loginName='" + loginName + '\'' +
                ", mType=" + mType +
                ", nickname='" + nickname + '\'' +
                ", headImg='" + headImg + '\'' +
                ", online=" + online +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Returns the category stored in mType.
     */
    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
