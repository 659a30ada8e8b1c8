package com.mivato.message.login.bean;

/**
 * 注册模式
 */
public enum RegisterMode {
    /**
     * 手机号码注册模式
     */
    PHONE_NUMBER,

    /**
     * email注册模式
     */
    EMAIL,
}
