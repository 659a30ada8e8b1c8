/*
 * Holds version details for an app: version name and code, two ids, app name, a force flag, a
 * storage key exposed as the APK url, and introduction text both as one string and as a list.
 * Apart from getApkUrl and getIsForce, access is through plain getters and setters.
 */
package com.mivato.message.mine.bean;

import java.util.List;

public class VersionInfo {

    private String version;
    private String versionCode;
    private long versionId;
    private long appPackageId;
    private String appName;
    /**
     * Stored as an int, but read back as a boolean through getIsForce.
     */
    private int isForce;
    /**
     * Has no setter in this class and is read only through getApkUrl.
     */
    private String ossKey;
    private String introduction;

    private List<String> introductions;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    public long getAppPackageId() {
        return appPackageId;
    }

    public void setAppPackageId(long appPackageId) {
        this.appPackageId = appPackageId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * True only when isForce is exactly 1. For example, 0, 2 or -1 all give false.
     */
    public boolean getIsForce() {
        return isForce == 1;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    /**
     * Returns ossKey as it is; no URL is built from it.
     */
    public String getApkUrl() {
        return ossKey;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<String> getIntroductions() {
        return introductions;
    }

    public void setIntroductions(List<String> introductions) {
        this.introductions = introductions;
    }

    /**
     * Prints the raw isForce int and the ossKey field under their own names, not the getIsForce or
     * getApkUrl forms.
     */
    @Override
    public String toString() {
        return "VersionInfo{" +
                "version='" + version + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionId=" + versionId +
                ", appPackageId=" + appPackageId +
                ", appName='" + appName + '\'' +
                ", isForce=" + isForce +
                ", ossKey='" + ossKey + '\'' +
                ", introduction='" + introduction + '\'' +
                ", introductions=" + introductions +
                '}';
    }
}
