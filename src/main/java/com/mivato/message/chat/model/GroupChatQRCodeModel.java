/*
 * Fetches group details for the QR code screen by handing the caller's callback directly to the
 * group chat manager.
 */
package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.message.chat.contract.IGroupChatQRCodeContract;

public class GroupChatQRCodeModel implements IGroupChatQRCodeContract.IModel {
    @Override
    public void getGroupChatInfo(String localpart, JMCallback<GroupChatBean> callback) {
        JMClient.SINGLETON.getGroupChatManager().getGroupChat(localpart,callback);
    }
}
