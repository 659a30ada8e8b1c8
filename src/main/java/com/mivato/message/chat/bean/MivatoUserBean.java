/*
 * Wraps a UserDetailBean by copying every field through its setters, and adds a string `pt` and a
 * checked flag so the user can be shown as a selectable row and passed between Android components
 * as a Parcelable. The constructors copy the fields through initData. writeToParcel and the Parcel
 * constructor then have to write and read the same fields in the same order. CREATOR is the entry
 * point Android uses to rebuild an instance from a Parcel.
 */
package com.mivato.message.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivato.jmessagemodule.db.bean.UserDetailBean;

/**
 * 在UserDetailBean基础上再添加项目上需要使用的数据
 */

public class MivatoUserBean extends UserDetailBean implements Parcelable {
    /**
     * Set only by the two-argument constructor or setPt. initData never touches it, so the
     * one-argument constructor leaves it null. It is the first value written to and read from a
     * Parcel.
     */
    private String pt;
    /**
     * Selection state kept only on this subclass. It starts false and travels through a Parcel as
     * an int.
     */
    private boolean mChecked;

    /**
     * Copies the fields of userBean and leaves pt null.
     */
    public MivatoUserBean(UserDetailBean userBean) {
        initData(userBean);
    }

    public MivatoUserBean(UserDetailBean userBean, String pt) {
        this.pt = pt;
        initData(userBean);
    }

    /**
     * A null source returns at once and leaves every inherited field at its default, so the object
     * is an empty user rather than an exception. A field added to UserDetailBean has to be added
     * here, in toString, in writeToParcel and in the Parcel constructor, or it is silently
     * dropped.
     */
    private void initData(UserDetailBean userDetailBean) {
        if (userDetailBean == null) {
            return;
        }
        setLoginName(userDetailBean.getLoginName());
        setId(userDetailBean.getId());
        setType(userDetailBean.getType());
        setNickname(userDetailBean.getNickname());
        setHeadImg(userDetailBean.getHeadImg());
        setPhoneNumber(userDetailBean.getPhoneNumber());
        setEmail(userDetailBean.getEmail());
        setMachineLoginName(userDetailBean.getMachineLoginName());
        setOnline(userDetailBean.getOnline());
        setRemark(userDetailBean.getRemark());
        setTop(userDetailBean.getTop());
        setDoNotDisturb(userDetailBean.getDoNotDisturb());
        setNicknameInGroupChat(userDetailBean.getNicknameInGroupChat());
        setGender(userDetailBean.getGender());
        setCountry(userDetailBean.getCountry());
        setProvince(userDetailBean.getProvince());
        setCity(userDetailBean.getCity());
        setSignature(userDetailBean.getSignature());
        setSource(userDetailBean.getSource());
        setSourceText(userDetailBean.getSourceText());
        setMachineType(userDetailBean.getMachineType());
        setAppCount(userDetailBean.getAppCount());
        setAppType(userDetailBean.getAppType());
        setAppIntroduction(userDetailBean.getAppIntroduction());
        setLoginKey(userDetailBean.getLoginKey());
        setIsFriend(userDetailBean.getIsFriend());
        setOwner(userDetailBean.getOwner());
        setJoinTime(userDetailBean.getJoinTime());
    }

    @Override
    public String toString() {
        // The output starts with the label "UserDetailBean{" and ends with this class's own pt and
        // mChecked values.
        return "UserDetailBean{" +
                "loginName='" + getLoginName() + '\'' +
                ", id=" + getId() +
                ", type=" + getType() +
                ", nickname='" + getNickname() + '\'' +
                ", headImg='" + getHeadImg() + '\'' +
                ", phoneNumber='" + getPhoneNumber() + '\'' +
                ", email='" + getEmail() + '\'' +
                ", machineLoginName='" + getMachineLoginName() + '\'' +
                ", online=" + getOnline() +
                ", remark='" + getRemark() + '\'' +
                ", top=" + getTop() +
                ", doNotDisturb=" + getDoNotDisturb() +
                ", nicknameInGroupChat='" + getNicknameInGroupChat() + '\'' +
                ", gender=" + getGender() +
                ", country='" + getCountry() + '\'' +
                ", province='" + getProvince() + '\'' +
                ", city='" + getCity() + '\'' +
                ", signature='" + getSignature() + '\'' +
                ", source=" + getSource() +
                ", sourceText='" + getSourceText() + '\'' +
                ", machineType='" + getMachineType() + '\'' +
                ", appCount=" + getAppCount() +
                ", appType='" + getAppType() + '\'' +
                ", appIntroduction='" + getAppIntroduction() + '\'' +
                ", loginKey='" + getLoginKey() + '\'' +
                ", isFriend=" + getIsFriend() +
                ", owner=" + getOwner() +
                ", joinTime=" + getJoinTime() +
                ", pt=" + pt +
                ", mChecked=" + mChecked +
                '}';
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public int describeContents() {
        // Returns a bitmask of 0, which in the Parcelable contract means the parcel holds no
        // special objects such as file descriptors.
        return 0;
    }

    /**
     * A Parcel is an untyped stream, so the Parcel constructor must read these values in exactly
     * this order and with the same types. Swapping two string writes would silently swap the two
     * fields. Changing one type, for example int to long, would shift every read after it. The
     * flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.pt);
        // Stored as 1 for true and 0 for false, matching the comparison on the read side.
        parcel.writeInt(this.mChecked ? 1 : 0);
        parcel.writeString(this.getLoginName());
        parcel.writeLong(this.getId());
        parcel.writeInt(this.getType());
        parcel.writeString(this.getNickname());
        parcel.writeString(this.getHeadImg());
        parcel.writeString(this.getPhoneNumber());
        parcel.writeString(this.getEmail());
        parcel.writeString(this.getMachineLoginName());
        parcel.writeInt(this.getOnline());
        parcel.writeString(this.getRemark());
        parcel.writeInt(this.getTop());
        parcel.writeInt(this.getDoNotDisturb());
        parcel.writeString(this.getNicknameInGroupChat());
        parcel.writeInt(this.getGender());
        parcel.writeString(this.getCountry());
        parcel.writeString(this.getProvince());
        parcel.writeString(this.getCity());
        parcel.writeString(this.getSignature());
        parcel.writeInt(this.getSource());
        parcel.writeString(this.getSourceText());
        parcel.writeString(this.getMachineType());
        parcel.writeInt(this.getAppCount());
        parcel.writeString(this.getAppType());
        parcel.writeString(this.getAppIntroduction());
        parcel.writeString(this.getLoginKey());
        parcel.writeInt(this.getIsFriend());
        parcel.writeInt(this.getOwner());
        parcel.writeString(this.getJoinTime());
    }

    /**
     * Rebuilds an instance by reading values in the order writeToParcel wrote them. It is called
     * by CREATOR.
     */
    protected MivatoUserBean(Parcel in) {
        this.pt = in.readString();
        // Any stored value other than 1 reads back as false.
        this.mChecked = in.readInt() == 1 ? true : false;
        this.setLoginName(in.readString());
        this.setId(in.readLong());
        this.setType(in.readInt());
        this.setNickname(in.readString());
        this.setHeadImg(in.readString());
        this.setPhoneNumber(in.readString());
        this.setEmail(in.readString());
        this.setMachineLoginName(in.readString());
        this.setOnline(in.readInt());
        this.setRemark(in.readString());
        this.setTop(in.readInt());
        this.setDoNotDisturb(in.readInt());
        this.setNicknameInGroupChat(in.readString());
        this.setGender(in.readInt());
        this.setCountry(in.readString());
        this.setProvince(in.readString());
        this.setCity(in.readString());
        this.setSignature(in.readString());
        this.setSource(in.readInt());
        this.setSourceText(in.readString());
        this.setMachineType(in.readString());
        this.setAppCount(in.readInt());
        this.setAppType(in.readString());
        this.setAppIntroduction(in.readString());
        this.setLoginKey(in.readString());
        this.setIsFriend(in.readInt());
        this.setOwner(in.readInt());
        this.setJoinTime(in.readString());
    }

    /**
     * Android's Parcel machinery looks up this static field by name. newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<MivatoUserBean> CREATOR = new Creator<MivatoUserBean>() {
        @Override
        public MivatoUserBean createFromParcel(Parcel source) {
            return new MivatoUserBean(source);
        }

        @Override
        public MivatoUserBean[] newArray(int size) {
            return new MivatoUserBean[size];
        }
    };
}
