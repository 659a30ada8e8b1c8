package com.mivato.jmessagemodule.bean;

/**
 * 用户登录统计参数，以JSON提交给统计接口
 */
public class UserStatisticsParameter {
    private long userId;
    private String deviceType;
    private String osVersion;
    private String loginPlatform;
    private int loginType;
    private String loginIp;
    private String appVersion;
    private String manufacturer;

    public UserStatisticsParameter(long userId, String deviceType, String osVersion, String loginPlatform, int loginType,
                                   String loginIp, String appVersion, String manufacturer) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.osVersion = osVersion;
        this.loginPlatform = loginPlatform;
        this.loginType = loginType;
        this.loginIp = loginIp;
        this.appVersion = appVersion;
        this.manufacturer = manufacturer;
    }

    public enum DeviceType {
        ANDROID("android");
        private String value;

        DeviceType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum LoginPlatform {
        JM("jm");
        private String value;

        LoginPlatform(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum LoginType {
        USERNAME_AND_PASSWORD(1),
        PHONE_NUMBER_AND_CHECK_CODE(2),
        SLIENT_LOGIN(3);
        private int value;

        LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
