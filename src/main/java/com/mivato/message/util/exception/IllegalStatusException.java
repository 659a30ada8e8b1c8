package com.mivato.message.util.exception;

/**
 * 在不允许的状态下结束操作，例如录音时间太短、录音器还没有产生数据就被停止。
 */
public class IllegalStatusException extends BaseException {

    public IllegalStatusException(String message) {
        super(message);
    }
}
