/*
 * Fetches the friend list for a given user type and the current user's group chats from the shared
 * JMClient managers. Each method first checks its manager. If the manager is null, it reports a
 * NullPointerException through the callback and stops without making the request.
 */
package com.mivato.message.contact.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.contact.contract.IContactContract;

import java.util.List;

public class ContactModel implements IContactContract.IModel {
    @Override
    public void getContactList(int type, JMCallback<List<UserDetailBean>> callback) {
        if (JMClient.SINGLETON.getFriendManager() == null) {
            callback.onFailure(new NullPointerException("ContactManager is null,please login first!"));
            return;
        }
        // The int type is mapped with UserType.getByValue before the friend manager is queried.
        JMClient.SINGLETON.getFriendManager().getList(UserType.getByValue(type), callback);
    }

    @Override
    public void getMyGroupChatList(JMCallback<List<GroupChatBean>> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("GroupChatManager is null,please login first!"));
            return;
        }
        JMClient.SINGLETON.getGroupChatManager().getMyGroupList(callback);
    }
}
