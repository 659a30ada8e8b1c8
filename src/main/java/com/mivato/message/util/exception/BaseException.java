package com.mivato.message.util.exception;

/**
 * 工具类报告给回调的错误（例如 MediaRecorderHelper.IOnMediaRecorderListener.onError）。
 */
public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
