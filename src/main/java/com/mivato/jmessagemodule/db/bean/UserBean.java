package com.mivato.jmessagemodule.db.bean;

/**
 * 表 user：用户基本信息，主键 loginName
 */
public class UserBean {
    private String loginName;
    private int type;
    private String nickname;
    private String headImg;
    private String phoneNumber;
    private String email;
    private int gender;

    public UserBean() {
    }

    public UserBean(String loginName, int type, String nickname, String headImg, int gender, String phoneNumber, String email) {
        this.loginName = loginName;
        this.type = type;
        this.nickname = nickname;
        this.headImg = headImg;
        this.gender = gender;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }
}
