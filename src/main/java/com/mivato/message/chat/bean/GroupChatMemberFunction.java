package com.mivato.message.chat.bean;

/**
 * 创建群成员的增加功能与删除功能的标志
 * <p>
 *     Add 增加
 *     Delete 删除
 *
 */

public enum GroupChatMemberFunction {
    /**
     * Only two values exist; code that switches on this enum has no third case to handle.
     */
    ADD_MEMBER, DELETE_MEMBER;
}
