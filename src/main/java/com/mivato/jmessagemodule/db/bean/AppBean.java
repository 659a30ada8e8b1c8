package com.mivato.jmessagemodule.db.bean;

/**
 * 表 app：应用账号对应的设备登录名，主键 loginName
 */
public class AppBean {
    private String loginName;
    private String machineLoginName;

    public AppBean() {
    }

    public AppBean(String loginName, String machineLoginName) {
        this.loginName = loginName;
        this.machineLoginName = machineLoginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMachineLoginName() {
        return machineLoginName;
    }
}
