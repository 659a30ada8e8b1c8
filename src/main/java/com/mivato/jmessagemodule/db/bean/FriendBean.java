package com.mivato.jmessagemodule.db.bean;

/**
 * 表 friend：好友关系，主键 loginName
 */
public class FriendBean {
    private String loginName;
    private String remark;
    private int top;
    private int doNotDisturb;

    public FriendBean() {
    }

    public FriendBean(String loginName, String remark, int top, int doNotDisturb) {
        this.loginName = loginName;
        this.remark = remark;
        this.top = top;
        this.doNotDisturb = doNotDisturb;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getRemark() {
        return remark;
    }

    public int getTop() {
        return top;
    }

    public int getDoNotDisturb() {
        return doNotDisturb;
    }
}
