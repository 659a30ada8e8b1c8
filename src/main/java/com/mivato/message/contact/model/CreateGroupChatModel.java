/*
 * Creates a group chat by handing the name and member ids straight to the shared group chat
 * manager, which reports the result to the callback.
 */
package com.mivato.message.contact.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.NonFriendsBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.contact.contract.ICreateGroupChatContract;

import java.util.List;

public class CreateGroupChatModel implements ICreateGroupChatContract.IModel {
    @Override
    public void createGroupChat(String name, List<String> jMembersId, JMCallback<NonFriendsBean> callback) {
        JMClient.SINGLETON.getGroupChatManager().createGroupChat(name, jMembersId, callback);
    }
}
