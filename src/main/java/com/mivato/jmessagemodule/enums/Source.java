/*
 * Pairs each friend or resource origin with an integer type and a string label. A label can be
 * looked up from a type. Types 1 to 9 have negative counterparts -1 to -9, whose labels start with
 * OTHERPARTY, and device and app origins use the separate blocks 20 to 21 and 30 to 31.
 */
package com.mivato.jmessagemodule.enums;

public enum Source {

    NONE(0, "NONE"),
    SEARCH_BY_PHONE_NUMBER(1, "MOBILENUMBERSEARCH"),
    SEARCH_BY_EMAIL(2, "MAILBOXSEARCH"),
    SEARCH_BY_SYSTEM_ACCOUNT(3, "SYSTEMACCOUNTSEARCH"),
    ADD_BY_PHONE_NUMBER(4, "ADDBYMOBILEPHONENUMBER"),
    ADD_BY_EMAIL(5, "ADDVIAMAILBOX"),
    ADD_BY_SYSTEM_ACCOUNT(6, "ADDBYSYSTEMACCOUNT"),
    ADD_BY_QR_CODE(7, "ADDBYSCANNINGQRCODE"),
    ADD_BY_GROUP_CHAT(8, "ADDTHROUGHGROUPCHAT"),
    ADD_BY_CARD(9, "ADDTHROUGHBUSINESSCARD"),
    ADDED_BY_PHONE_NUMBER_SEARCH(-1, "OTHERPARTYADDBYMOBILENUMBERSEARCH"),
    ADDED_BY_EMAIL_SEARCH(-2, "OTHERPARTYADDBYMAILBOXSEARCH"),
    ADDED_BY_LOGIN_NAME(-3, "OTHERPARTYADDBYSYSTEMACCOUNTSEARCH"),
    ADDED_BY_PHONE_NUMBER(-4, "OTHERPARTYADDBYPHONENUMBER"),
    ADDED_BY_EMAIL(-5, "OTHERPARTYADDVIAMAILBOX"),
    ADDED_BY_SYSTEM_ACCOUNT(-6, "OTHERPARTYADDBYSYSTEMACCOUNT"),
    ADDED_BY_QR_CODE(-7, "OTHERPARTYADDBYSCANNINGQRCODE"),
    ADDED_BY_GROUP_CHAT(-8, "OTHERPARTYADDTHROUGHGROUPCHAT"),
    ADDED_BY_CARD(-9, "OTHERPARTYADDTHROUGHBUSINESSCARD"),
    DEVICE_MY_BIND(20, "MYBOUNDDEVICE"),
    DEVICE_SHARE_2_ME(21, "DEVICESSHAREDTOME"),
    APP_MY_INSTALL(30, "THEAPPLICATIONIINSTALL"),
    APP_SHARE_2_ME(31, "APPSSHAREDTOME");

    /**
     * Integer code of the constant, which is the key getValueByType matches against.
     */
    private final int mType;
    /**
     * String label that getValueByType returns for a matching code.
     */
    private final String mValue;

    Source(int type, String value) {
        mType = type;
        mValue = value;
    }

    public int getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Linear scan over all constants, so -4 returns OTHERPARTYADDBYPHONENUMBER and 4 returns
     * ADDBYMOBILEPHONENUMBER, while an unmatched code such as 10 returns an empty string rather
     * than null.
     */
    public static String getValueByType(int type) {
        for (Source source : Source.values()) {
            if (source.mType == type) {
                return source.mValue;
            }
        }
        return "";
    }
}
