package com.mivato.jmessagemodule.db.bean;

import android.text.TextUtils;

/**
 * 用户详细信息（无表）：由 user、friend、app、group_chat_member 表及服务器返回的数据组成
 */
public class UserDetailBean {
    private String loginName;
    private long id;
    private int type;
    private String nickname;
    private String headImg;
    private String phoneNumber;
    private String email;
    private String machineLoginName;
    private int online;
    private String remark;
    private int top;
    private int doNotDisturb;
    private String nicknameInGroupChat;
    private int gender;
    private String country;
    private String province;
    private String city;
    private String signature;
    private int source;
    private String sourceText;
    private String machineType;
    private int appCount;
    private String appType;
    private String appIntroduction;
    private String loginKey;
    private int isFriend;
    private int owner;
    private String joinTime;

    public UserDetailBean() {
    }

    public UserDetailBean(String loginName, long id, int type, String nickname, String headImg, String phoneNumber,
            String email, String machineLoginName, int online, String remark, int top, int doNotDisturb,
            String nicknameInGroupChat, int gender, String country, String province, String city, String signature,
            int source, String sourceText, String machineType, int appCount, String appType, String appIntroduction,
            String loginKey, int isFriend, int owner, String joinTime) {
        this.loginName = loginName;
        this.id = id;
        this.type = type;
        this.nickname = nickname;
        this.headImg = headImg;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.machineLoginName = machineLoginName;
        this.online = online;
        this.remark = remark;
        this.top = top;
        this.doNotDisturb = doNotDisturb;
        this.nicknameInGroupChat = nicknameInGroupChat;
        this.gender = gender;
        this.country = country;
        this.province = province;
        this.city = city;
        this.signature = signature;
        this.source = source;
        this.sourceText = sourceText;
        this.machineType = machineType;
        this.appCount = appCount;
        this.appType = appType;
        this.appIntroduction = appIntroduction;
        this.loginKey = loginKey;
        this.isFriend = isFriend;
        this.owner = owner;
        this.joinTime = joinTime;
    }

    /**
     * 备注，其次昵称，再次登录名
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return loginName == null ? "" : loginName;
    }

    /**
     * 备注，其次群昵称，再次昵称、登录名
     */
    public String getDisplayNameInGroupChat() {
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        if (!TextUtils.isEmpty(nicknameInGroupChat)) {
            return nicknameInGroupChat;
        }
        return getDisplayName();
    }

    public boolean isFriend() {
        return isFriend == 1;
    }

    public boolean isOwner() {
        return owner == 1;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 相对路径前加文件服务器地址（同 UserBean.getImgUrl），列表和详情直接拿它加载头像
     */
    public String getHeadImg() {
        return TextUtils.isEmpty(headImg) || headImg.startsWith("http") ? headImg : "http://files.example/" + headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMachineLoginName() {
        return machineLoginName;
    }

    public void setMachineLoginName(String machineLoginName) {
        this.machineLoginName = machineLoginName;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getDoNotDisturb() {
        return doNotDisturb;
    }

    public void setDoNotDisturb(int doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
    }

    public String getNicknameInGroupChat() {
        return nicknameInGroupChat;
    }

    public void setNicknameInGroupChat(String nicknameInGroupChat) {
        this.nicknameInGroupChat = nicknameInGroupChat;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public int getAppCount() {
        return appCount;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppIntroduction() {
        return appIntroduction;
    }

    public void setAppIntroduction(String appIntroduction) {
        this.appIntroduction = appIntroduction;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }
}
