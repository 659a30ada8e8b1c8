package com.mivato.message.chat.bean;

/**
 * One app offered for installation, shown as a row of the install confirm list.
 */
public class AppInstallConfirmBean {

    private String id;
    private String name;
    private String author;
    private String introduction;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
