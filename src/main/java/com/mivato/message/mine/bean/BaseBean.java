package com.mivato.message.mine.bean;

/**
 * JSON envelope of the HTTP replies parsed with Gson; only the wrapped result is read.
 */
public class BaseBean<T> {

    private T resultValue;

    public T getResultValue() {
        return resultValue;
    }
}
