/*
 * Carries one request-history entry between Android components as a Parcelable, writing and
 * reading its eight fields in one fixed order. The parcel constructor, called through CREATOR,
 * must read each field in the same sequence and with the same type that writeToParcel wrote it, or
 * later fields come back shifted. getImgUrl turns a stored relative image path into a full
 * address, while the stored field stays raw.
 */
package com.mivato.jmessagemodule.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RequestHistoryBean implements Parcelable {
    private String imgUrl;
    private String status;
    private int result;
    private String sysAccount;
    private long createTime;
    private String userName;
    private String remarkName;
    private String sourceText;

    public RequestHistoryBean() {
    }

    /**
     * Reads in exactly the writeToParcel order: string, string, int, string, long, then three
     * strings. A new field must be added at the same position in both methods.
     */
    protected RequestHistoryBean(Parcel in) {
        imgUrl = in.readString();
        status = in.readString();
        result = in.readInt();
        sysAccount = in.readString();
        createTime = in.readLong();
        userName = in.readString();
        remarkName = in.readString();
        sourceText = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when rebuilding objects or arrays
     * from a parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<RequestHistoryBean> CREATOR = new Creator<RequestHistoryBean>() {
        @Override
        public RequestHistoryBean createFromParcel(Parcel in) {
            return new RequestHistoryBean(in);
        }

        @Override
        public RequestHistoryBean[] newArray(int size) {
            return new RequestHistoryBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw imgUrl, so a relative path stays relative after a round trip and is only
        // expanded when getImgUrl is called.
        dest.writeString(imgUrl);
        dest.writeString(status);
        dest.writeInt(result);
        dest.writeString(sysAccount);
        dest.writeLong(createTime);
        dest.writeString(userName);
        dest.writeString(remarkName);
        dest.writeString(sourceText);
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds no file descriptors or other special
        // objects.
        return 0;
    }

    @Override
    public String toString() {
        return "RequestHistoryBean{" +
                "imgUrl='" + imgUrl + '\'' +
                ", status='" + status + '\'' +
                ", result=" + result +
                ", sysAccount='" + sysAccount + '\'' +
                ", createTime=" + createTime +
                ", userName='" + userName + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", sourceText='" + sourceText + '\'' +
                '}';
    }

    /**
     * Relative paths are prefixed with the file server address.
     */
    public String getImgUrl() {
        // TextUtils.isEmpty treats null and empty alike, so both return an empty string and
        // callers never receive null here.
        if (!TextUtils.isEmpty(imgUrl)) {
            // The prefix test matches both http and https addresses, which are returned unchanged.
            // For example, avatar/7.png does not match and gets the fixed file-server base put in
            // front of it.
            if (imgUrl.startsWith("http")){
                return imgUrl;
            } else {
                return "http://files.example/" + imgUrl;
            }
        } else {
            return "";
        }
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getSysAccount() {
        return sysAccount;
    }

    public void setSysAccount(String sysAccount) {
        this.sysAccount = sysAccount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }
}
