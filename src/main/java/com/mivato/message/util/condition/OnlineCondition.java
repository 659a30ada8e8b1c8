package com.mivato.message.util.condition;

import com.mivato.message.constant.UrlConstant;

/**
 * 线上环境：用户接口指向线上网关（设置 mivato.user.api 可改指别处，例如测试时的 127.0.0.1）。
 */
public class OnlineCondition {

    void change() {
        UrlConstant.USER_API = System.getProperty("mivato.user.api", UrlConstant.USER_API_ADVANCE_ONLINE);
    }
}
