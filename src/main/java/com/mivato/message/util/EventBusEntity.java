package com.mivato.message.util;

/**
 * EventBus 事件：一个 int 类型加可选数据。
 * Type 的取值避开了网络类型 1..3（NetworkUtil）和页面直接发出的 303(0x12F)、1001..1006、10011。
 */
public class EventBusEntity<T> {
    private int mEventType;
    private T mData;

    public EventBusEntity(int eventType) {
        this(eventType, null);
    }

    public EventBusEntity(int eventType, T data) {
        mEventType = eventType;
        mData = data;
    }

    public int getEventType() {
        return mEventType;
    }

    public T getData() {
        return mData;
    }

    public enum Type {
        /** 添加好友成功，数据为对方登录名 */
        ADD_FRIEND_SUCCESS(2001),
        /** 清空聊天记录 */
        CLEAR_MESSAGE_LIST(2002),
        /** 关闭当前页面 */
        FINISH_CURRENT_PAGE(2003),
        /** 刷新会话列表 */
        REFRESH_CONVERSATION_LIST(2004),
        /** 免打扰状态改变 */
        UPDATE_DO_NOT_DISTRUB_STATUS(2005),
        /** 群聊显示成员昵称 */
        UPDATE_UI_SHOW_GROUPCHAT_NICKNAME(2006),
        /** 群聊不显示成员昵称 */
        UPDTAE_UI_NOT_SHOW_GROUPCHAT_NICKNAME(2007),
        /** 用户信息改变 */
        USERINFO_CHANGED(2008);

        private final int mValue;

        Type(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
