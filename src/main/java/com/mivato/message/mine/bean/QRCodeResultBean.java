/*
 * Holds three values describing a QR code result: a numeric type telling friend from group, an
 * account string and a long time, with accessors and a toString. The nested QRCodeType enum
 * supplies the numbers the type field should hold.
 */
package com.mivato.message.mine.bean;

public class QRCodeResultBean {

    //判断是否添加好友还是加入群组
    private int qrCodeType;
    /**
     * Set only through the constructor or setter; no format or null check is made.
     */
    private String systemAccount;
    //时间
    private long time;

    public QRCodeResultBean(int qrCodeType, String systemAccount, long time) {
        this.qrCodeType = qrCodeType;
        this.systemAccount = systemAccount;
        this.time = time;
    }

    /**
     * time is printed inside quotes although it is a long, so the output reads time='123', not
     * time=123.
     */
    @Override
    public String toString() {
        return "QRCodeResultBean{" +
                "qrCodeType=" + qrCodeType +
                ", systemAccount='" + systemAccount + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

    public int getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(int qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public String getSystemAccount() {
        return systemAccount;
    }

    public void setSystemAccount(String systemAccount) {
        this.systemAccount = systemAccount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 添加好友或者加入群聊
     */
    public enum QRCodeType {
        /**
         * 添加好友
         */
        ADD_FRIEND(1),
        /**
         * 加入群组
         */
        JOIN_GROUP_CHAT(2);

        /**
         * Number for each type: ADD_FRIEND is 1 and JOIN_GROUP_CHAT is 2. qrCodeType stores that
         * int, not the enum, so nothing stops other values such as 0 or 3.
         */
        private int value;

        QRCodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
