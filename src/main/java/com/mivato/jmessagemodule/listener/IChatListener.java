/*
 * Callback interface for handing a received message bean to the listener.
 */
package com.mivato.jmessagemodule.listener;

import com.mivato.jmessagemodule.db.bean.MessageBean;

public interface IChatListener {
    /**
     * 接收到消息
     *
     * @param message message
     */
    void onReceive(MessageBean message);
}
