/*
 * Lists the login credential schemes. Each carries a fixed integer code from 1 to 6 in declaration
 * order, returned by getValue.
 */
package org.jivesoftware.smack.bean;

/**
 * 鉴权类型
 */
public enum AuthType {
    /**
     * 用户名与密码的方式鉴权
     */
    USERNAME_AND_PASSWORD(1),
    /**
     * 手机号码与短信验证码的方式鉴权
     */
    PHONE_NUMBER_AND_CHECK_CODE(2),
    /**
     * 设备的machineCode+token的方式鉴权
     */
    MACHINE_CODE_AND_TOKEN(3),
    /**
     * 设备的machineCode+packageName+token的方式鉴权
     */
    MACHINE_CODE_PACKAGE_NAME_AND_TOKEN(4),
    /**
     * 用户ID+token的方式鉴权
     */
    @Deprecated
    USER_ID_AND_TOKEN(5),
    /**
     * publicText+loginKey的方式鉴权
     */
    PUBLIC_TEXT_AND_LOGIN_KEY(6);

    /**
     * The code is one-based while ordinal() is zero-based. For example, USER_ID_AND_TOKEN has
     * ordinal 4 and value 5.
     */
    private int value;

    AuthType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
