package com.mivato.message.login.bean;

/**
 * 登录模式
 */
public enum LoginMode {
    /**
     * 密码登陆模式
     */
    PASSWORD,

    /**
     * 验证码登陆模式
     */
    CHECK_CODE,


}
