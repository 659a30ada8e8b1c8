package com.mivato.jmessagemodule.enums;

public enum MessageStatus {
    SENDING(0),
    SENDED(1),
    FAILURE(2);
    private int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
