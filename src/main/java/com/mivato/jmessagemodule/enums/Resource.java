package com.mivato.jmessagemodule.enums;

/**
 * XMPP 资源名
 */
public enum Resource {
    ANDROID("android");
    private String value;

    Resource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
