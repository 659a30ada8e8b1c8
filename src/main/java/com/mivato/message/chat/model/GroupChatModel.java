/*
 * Feeds a group chat screen from the JMClient singleton: group details, pages of group messages,
 * the member count, and whether the current user has joined. Each method first checks that the
 * manager it needs exists, since managers are null before login, and reports a missing one as a
 * NullPointerException through the callback. getMessageList, getOccupantsCount and isJoined answer
 * synchronously. getGroupChatInfo hands the caller's callback on to the group chat manager.
 */
package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.chat.contract.IGroupChatContract;

import java.util.Collections;
import java.util.List;

/**
 * 群聊会话Model
 */
public class GroupChatModel implements IGroupChatContract.IModel {

    @Override
    public void getGroupChatInfo(String localpart, JMCallback<GroupChatBean> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("please login first"));
            return;
        }
        JMClient.SINGLETON.getGroupChatManager().getGroupChat(localpart, callback);
    }

    @Override
    public void getMessageList(String localpart, int offset, int limit, JMCallback<List<MessageBean>> callback) {
        if (JMClient.SINGLETON.getMessageManager() == null) {
            callback.onFailure(new NullPointerException("please login first"));
            return;
        }
        // Same query as for one-to-one chat, but with the GROUP_CHAT type and keyed by the group's
        // localpart.
        List<MessageBean> messageBeans = JMClient.SINGLETON.getMessageManager().getList(MessageType.GROUP_CHAT.getValue(), localpart, offset, limit);
        //messageBeans应该是以时间从大到小排序
        Collections.reverse(messageBeans);
        callback.onSuccess(messageBeans);
    }

    @Override
    public void getOccupantsCount(String groupChatId, JMCallback<Integer> callback) {
        // Without a callback there is nowhere to report the count, so the lookup is skipped
        // entirely.
        if (callback == null){
            return;
        }
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("please login first"));
            return;
        }
        // An unknown id returns null and is reported as a NullPointerException with no message.
        GroupChatBean bean = JMClient.SINGLETON.getGroupChatManager().getGroupChatById(groupChatId);
        if (bean == null){
            callback.onFailure(new NullPointerException());
        } else {
            callback.onSuccess(bean.getMemberCount());
        }
    }

    @Override
    public void isJoined(String groupChatId, JMCallback<Boolean> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("please login first"));
            return;
        }
        // isJoined is a direct boolean query, so once the manager exists this method only ever
        // reports success.
        boolean joined = JMClient.SINGLETON.getGroupChatManager().isJoined(groupChatId);
        callback.onSuccess(joined);
    }
}
