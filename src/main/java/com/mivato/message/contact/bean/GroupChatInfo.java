/*
 * Adds a string field pt, with a getter and setter, to the group chat bean it extends.
 */
package com.mivato.message.contact.bean;

import com.mivato.jmessagemodule.db.bean.GroupChatBean;

public class GroupChatInfo extends GroupChatBean {
    String pt;

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }
}
