package com.mivato.jmessagemodule.packet;

/**
 * @Description Server通知离开群组的监听器
 */
public interface GroupChatLeaveListener {
    /**
     * @param roomJid 离开的群ID
     */
    void left(String roomJid, String leaver);
}
