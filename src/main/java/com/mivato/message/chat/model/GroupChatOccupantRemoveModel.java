/*
 * Loads a group's members from the server for the removal flow. After the group chat manager
 * check, the caller's callback is handed unchanged to the member manager.
 */
package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.contract.IGroupChatOccupantRemoveContract;

import java.util.List;

public class GroupChatOccupantRemoveModel implements IGroupChatOccupantRemoveContract.IModel {
    @Override
    public void getGroupChatOccupants(String localpart, JMCallback<List<UserDetailBean>> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("login first please"));
            return;
        }
        JMClient.SINGLETON.getGroupChatMemberManager().getOccupantsFromServer(localpart, callback);
    }
}
