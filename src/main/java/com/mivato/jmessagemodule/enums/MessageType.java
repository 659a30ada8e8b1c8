package com.mivato.jmessagemodule.enums;

public enum MessageType {
    CHAT(1001),
    GROUP_CHAT(1002);
    private int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
