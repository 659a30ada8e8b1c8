/*
 * Shared constants: an action string and its extra key for updating the chat UI, message-list
 * timing and paging values, SharedPreferences keys, and the resend interval for verification
 * codes. Interface fields are implicitly public static final.
 */
package com.mivato.message.constant;

public interface IConstant {
    // 消息列表进入聊天界面跳转相关
    String UPDATE_UI_ACTION = "com.mivato.message.updateui";
    String UPDATE_UI_TYPE = "UpdateUIType";
    // 消息列表滚动多长时间跳出刷新机制
    int DELAY_TIME = 30000;
    // 每页大小
    int PAGE_SIZE = 20;
    // 分页查询的起点是1
    int PAGE_START = 1;
    // 滚动太长距离禁止显示
    int SCROLL_DISTANCE = 10000;

    // SharedPreferences相关
    String SP_KEY_LAST_LOGIN_USERNAME = "lastLoginUsername";
    /**
     * Each SP_KEY value is only a key string; nothing here fixes which preferences file holds it
     * or what type of value is stored under it.
     */
    String SP_KEY_LOGIN_KEY = "loginKey";
    String SP_KEY_VIBRATION_PROMPT = "vibrationPrompt";
    String SP_KEY_VOICE_PROMPT = "voicePrompt";
    String SP_KEY_NEW_MESSAGE_NOTIFICATION = "newMessageNotification";
    String SP_KEY_NOTIFICATION_SHOW_DETAIL = "notificationShowDetail";
    String SP_KEY_GUIDE = "guide";
    String SP_KEY_KEYBOARD_HEIGHT = "keyboardHeight";
    String SP_KEY_SUBSCRIBE_COUNT = "subscribeCount";
    String SP_KEY_SEARCH_HISTORY_PREFIX = "searchHistoryFor";
    String SP_KEY_SEARCH_CONTACT_HISTORY_PREFIX = "searchContactHistoryFor";

    // 发送验证码间隔
    int SEND_CHECK_CODE_INTERVAL = 120;
}
