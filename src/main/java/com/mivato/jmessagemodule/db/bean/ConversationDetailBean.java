package com.mivato.jmessagemodule.db.bean;

import android.text.TextUtils;

import com.mivato.jmessagemodule.enums.MessageType;

/**
 * 会话列表项（无表）：ConversationDaoHelper 联表查询的结果。
 * u*、f* 来自单聊对方的 user、friend 行，gc* 来自群聊的 group_chat 行，按会话类型取用。
 */
public class ConversationDetailBean extends ConversationBean {
    private String uNickname;
    private String uHeadImg;
    private String fRemark;
    private int fTop;
    private int fDoNotDisturb;
    private String gcNicknameDefault;
    private String gcNickname;
    private String gcHeadImg;
    private int gcTop;
    private int gcDoNotDisturb;
    private int lastMsgStatus;
    private String lastMsgContent;
    private int lastMsgContentType;
    /**
     * 调用 setTitle 后代替按类型得到的标题
     */
    private String title;

    /**
     * 单聊：备注，其次昵称，再次对方登录名；群聊：群名，其次默认群名
     */
    public String getTitle() {
        if (title != null) {
            return title;
        }
        if (getType() == MessageType.CHAT.getValue()) {
            if (!TextUtils.isEmpty(fRemark)) {
                return fRemark;
            }
            return TextUtils.isEmpty(uNickname) ? getToUserId() : uNickname;
        }
        if (getType() == MessageType.GROUP_CHAT.getValue()) {
            return TextUtils.isEmpty(gcNickname) ? gcNicknameDefault : gcNickname;
        }
        return getToUserId();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadImgSmall() {
        if (getType() == MessageType.CHAT.getValue()) {
            return uHeadImg;
        }
        if (getType() == MessageType.GROUP_CHAT.getValue()) {
            return gcHeadImg;
        }
        return null;
    }

    public int getTop() {
        if (getType() == MessageType.CHAT.getValue()) {
            return fTop;
        }
        if (getType() == MessageType.GROUP_CHAT.getValue()) {
            return gcTop;
        }
        return 0;
    }

    public int getDoNotDisturb() {
        if (getType() == MessageType.CHAT.getValue()) {
            return fDoNotDisturb;
        }
        if (getType() == MessageType.GROUP_CHAT.getValue()) {
            return gcDoNotDisturb;
        }
        return 0;
    }

    public int getLastMsgStatus() {
        return lastMsgStatus;
    }

    public String getLastMsgContent() {
        return lastMsgContent;
    }

    public int getLastMsgContentType() {
        return lastMsgContentType;
    }
}
