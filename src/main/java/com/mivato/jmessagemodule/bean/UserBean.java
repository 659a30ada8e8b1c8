/*
 * Carries a user profile, including session values such as token, loginKey and tokenExpires,
 * between Android components as a Parcelable. writeToParcel and the parcel constructor, reached
 * through CREATOR, move all twenty-eight fields in one fixed order. That order and each field's
 * type must match exactly on both sides, or every later field is read shifted. getImgUrl expands a
 * stored relative image path into a full address, while the stored field and the parcel keep the
 * raw value. Every other accessor returns or stores its field unchanged.
 */
package com.mivato.jmessagemodule.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserBean implements Parcelable {

    private String appType;
    private String city;
    private String country;
    private long id;
    private String imgUrl;
    /**
     * isFriend, sex, source and type are plain ints with no range checks anywhere in this class,
     * so their values pass through setters and parcels unchanged.
     */
    private int isFriend;
    private String loginName;
    private String machineCode;
    private String online;
    private String province;
    private String pt;
    private String remarkName;
    private int sex;
    private int source;
    private String sysAccount;
    /**
     * token, loginKey and tokenExpires are plain strings stored and parceled as given. Because
     * tokenExpires is a String rather than a number, any time comparison has to parse it first.
     */
    private String token;
    private int type;
    private String userEmail;
    private String userName;
    private String userPhone;
    private String signature;

    private String friendSource;
    private String machineType;
    private String appCount;
    private String deviceName;
    private String appIntroduction;
    private String loginKey;
    private String tokenExpires;

    /**
     * Leaves every String null and every numeric field zero until setters fill them.
     */
    public UserBean() {
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. Most are strings, but id is a long
     * and isFriend, sex, source and type are ints, each at its own position. Reading one of these
     * with the wrong type, such as readString where an int was written, misaligns every field
     * after it.
     */
    protected UserBean(Parcel in) {
        appType = in.readString();
        city = in.readString();
        country = in.readString();
        id = in.readLong();
        imgUrl = in.readString();
        isFriend = in.readInt();
        loginName = in.readString();
        machineCode = in.readString();
        online = in.readString();
        province = in.readString();
        pt = in.readString();
        remarkName = in.readString();
        sex = in.readInt();
        source = in.readInt();
        sysAccount = in.readString();
        token = in.readString();
        type = in.readInt();
        userEmail = in.readString();
        userName = in.readString();
        userPhone = in.readString();
        signature = in.readString();
        // The last seven reads mirror the last seven writes after signature. A new field must be
        // added at the same position in both methods.
        friendSource = in.readString();
        machineType = in.readString();
        appCount = in.readString();
        deviceName = in.readString();
        appIntroduction = in.readString();
        loginKey = in.readString();
        tokenExpires = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when recreating UserBean objects
     * or arrays from a parcel, so its name and modifiers must stay as they are.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    /**
     * The flags argument is not consulted, so each field is written the same way every time.
     * imgUrl is written raw, so relative paths survive a parcel round trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appType);
        dest.writeString(city);
        dest.writeString(country);
        // id is the only long in the sequence and must be read back with readLong at the fourth
        // position.
        dest.writeLong(id);
        dest.writeString(imgUrl);
        dest.writeInt(isFriend);
        dest.writeString(loginName);
        dest.writeString(machineCode);
        dest.writeString(online);
        dest.writeString(province);
        dest.writeString(pt);
        dest.writeString(remarkName);
        dest.writeInt(sex);
        dest.writeInt(source);
        dest.writeString(sysAccount);
        dest.writeString(token);
        dest.writeInt(type);
        dest.writeString(userEmail);
        dest.writeString(userName);
        dest.writeString(userPhone);
        dest.writeString(signature);
        dest.writeString(friendSource);
        dest.writeString(machineType);
        dest.writeString(appCount);
        dest.writeString(deviceName);
        dest.writeString(appIntroduction);
        dest.writeString(loginKey);
        dest.writeString(tokenExpires);
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Prints every field, including the raw imgUrl rather than the expanded address that getImgUrl
     * returns.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "appType='" + appType + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", id=" + id +
                ", imgUrl='" + imgUrl + '\'' +
                ", isFriend=" + isFriend +
                ", loginName='" + loginName + '\'' +
                ", machineCode='" + machineCode + '\'' +
                ", online='" + online + '\'' +
                ", province='" + province + '\'' +
                ", pt='" + pt + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", sex=" + sex +
                ", source=" + source +
                ", sysAccount='" + sysAccount + '\'' +
                ", token='" + token + '\'' +
                ", type=" + type +
                ", userEmail='" + userEmail + '\'' +
                ", userName='" + userName + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", signature='" + signature + '\'' +
                ", friendSource='" + friendSource + '\'' +
                ", machineType='" + machineType + '\'' +
                ", appCount='" + appCount + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", appIntroduction='" + appIntroduction + '\'' +
                ", loginKey='" + loginKey + '\'' +
                ", tokenExpires='" + tokenExpires + '\'' +
                '}';
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Relative paths are prefixed with the file server address.
     */
    public String getImgUrl() {
        // TextUtils.isEmpty treats null and the empty string alike, so both come back as an empty
        // string and callers never get null from this getter.
        if (!TextUtils.isEmpty(imgUrl)) {
            // The prefix test accepts both http and https addresses unchanged. A value like
            // user/42.jpg fails it, so the fixed file-server base is prepended, giving that base
            // followed by user/42.jpg.
            if (imgUrl.startsWith("http")){
                return imgUrl;
            } else {
                return "http://files.example/" + imgUrl;
            }
        } else {
            return "";
        }
    }

    /**
     * Stores the value as given. Expansion happens only on read, so the raw path is what gets
     * parceled and printed.
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSysAccount() {
        return sysAccount;
    }

    public void setSysAccount(String sysAccount) {
        this.sysAccount = sysAccount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFriendSource() {
        return friendSource;
    }

    public void setFriendSource(String friendSource) {
        this.friendSource = friendSource;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public String getAppCount() {
        return appCount;
    }

    public void setAppCount(String appCount) {
        this.appCount = appCount;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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

    /**
     * Returns the same static CREATOR instance that the parceling framework uses.
     */
    public static Creator<UserBean> getCREATOR() {
        return CREATOR;
    }

    public String getTokenExpires() {
        return tokenExpires;
    }

    public void setTokenExpires(String tokenExpires) {
        this.tokenExpires = tokenExpires;
    }
}
