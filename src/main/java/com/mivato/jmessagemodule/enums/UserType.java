package com.mivato.jmessagemodule.enums;

public enum UserType {
    HUMAN(1),
    DEVICE(2),
    APPLICATION(3);
    private int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值返回null
     */
    public static UserType getByValue(int value) {
        for (UserType type : UserType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
