/*
 * Maps each message content kind to a numeric code in the 2001 to 2005 range and looks a kind up
 * from its code.
 */
package com.mivato.jmessagemodule.enums;

public enum MessageContentType {
    TEXT(2001),
    IMAGE(2002),
    VOICE(2003),
    FILE(2004),
    COMMAND(2005);
    private int value;

    MessageContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the first with a matching code, so 2003
     * gives VOICE, while an unknown code such as 2006 gives null and callers must check for it.
     */
    public static MessageContentType getByValue(int value) {
        for (MessageContentType type : MessageContentType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
