/*
 * Builds endpoint addresses for the user service and a few standalone pages, and holds the server
 * error codes for token problems. Each user-service getter joins a path onto USER_API at call
 * time, so its result follows whatever USER_API holds at that moment. The update, feedback,
 * privacy and agreement getters return fixed strings that ignore USER_API.
 */
package com.mivato.message.constant;

public class UrlConstant {
    public static final String USER_API_DEVELOPMENT = "https://user.qa.example/user";
    public static final String USER_API_QA = "https://user.qa.example/user";
    public static final String USER_API_ADVANCE_ONLINE = "https://gateway.example/usergateway/user";
    /**
     * USER_API is public, static and not final. Assigning one of the three base constants to it
     * redirects every user-service getter. It starts as USER_API_ADVANCE_ONLINE.
     */
    public static String USER_API = USER_API_ADVANCE_ONLINE;

    //图片验证码的URL
    public static String getGetPictureCheckCodeUrl() {
        return USER_API + "/users/getValidatePic";
    }

    //校验图片验证码的URL
    public static String getCheckPictureCheckCodeUrl() {
        return USER_API + "/users/validatePic";
    }

    //获取验证码
    public static String getGetCheckCodeUrl() {
        return USER_API + "/users/getPhoneVeridateCode";
    }

    //校验接口，判断用户是否存在
    public static String getJudgeIsUserExistUrl() {
        return USER_API + "/users/judgeIsUserExist";
    }

    //发送邮箱校验码
    public static String getGetEmailCheckCodeUrl() {
        return USER_API + "/users/sendValidateEmail";
    }

    //校验校验码
    public static String getCheckCheckCodeUrl() {
        return USER_API + "/users/verifyMsg";
    }

    //校验邮箱校验码
    public static String getCheckEmailCheckCodeUrl() {
        return USER_API + "/users/jugdeEmailValidateCode";
    }

    //注册
    public static String getRegisterUrl() {
        return USER_API + "/sso/registUser";
    }

    //检查更新
    public static String getAppUpdateUrl() {
        return "https://appupdate.example/updateManage/manager/getAppAndroidInfo";
    }

    //意见反馈
    public static String getFeedBackUrl() {
        return "https://gateway.example/machinegateway/devicecenter/device/feedback/submitFeedbackResults";
    }

    /**
     * 隐私政策
     */
    public static String getPrivacyPolicyUrl() {
        return "https://agreement.example//userPrivacy.html";
    }

    /**
     * 用户协议
     */
    public static String getUserAgreementUrl() {
        return "https://agreement.example//userAgreement.html";
    }

    /**
     * These are non-final static ints, so they are not constant expressions and cannot serve as
     * switch case labels.
     */
    public static int TOKEN_IS_NULL = 8520001;//token为null
    public static int TOKEN_TIME_OUT = 8520002;//token已过期
    public static int TOKEN_CONFLICT = 8520005;//token在别处登录
}
