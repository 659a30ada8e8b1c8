/*
 * Describes one voice clip. Its file path and long time value are fixed at construction with no
 * setters. An object key and an int unread field stay null and zero until they are set.
 */
package com.mivato.jmessagemodule.bean;

public class VoiceBean {
    private String filePath;
    private long time;
    private int unread;
    private String objectKey;

    public VoiceBean(String filePath, long time) {
        this.filePath = filePath;
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTime() {
        return time;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
