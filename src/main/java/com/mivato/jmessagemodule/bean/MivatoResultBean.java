package com.mivato.jmessagemodule.bean;

/**
 * 网关接口统一返回结构
 * {"statusCode":200,"success":1,"errorCode":"..","message":"..","resultValue":..}
 *
 * @param <T> resultValue 的类型
 */
public class MivatoResultBean<T> {
    private int statusCode;
    private int success;
    private String errorCode;
    private String message;
    private T resultValue;

    public int getStatusCode() {
        return statusCode;
    }

    public int getSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getResultValue() {
        return resultValue;
    }
}
