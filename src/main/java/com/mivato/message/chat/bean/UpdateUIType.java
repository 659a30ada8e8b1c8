package com.mivato.message.chat.bean;

/**
 * Tags for UI refreshes. The two nickname values are opposite settings of one option.
 */
public enum UpdateUIType {
    // 更新UserInfo
    USER_INFO,
    // 更新该群的群主
    DESTROY_OWNER_UI,
    // 配置 接收并显示其他群聊人的名称
    SHOW_GROUPCHAT_NICKNAME,
    // 配置 接收并不显示其他群聊人的名称
    NOT_SHOW_GROUPCHAT_NICKNAME
}
