/*
 * Picks recent one-to-one chat partners to offer when inviting into a group, and marks those who
 * already belong to the group with their join time. Conversations are scanned in the order given
 * by getListOrderByTopDescAndLastMsgTimeDesc. Group chats, unknown users, non-friends and chats
 * idle for more than 30 whole days are skipped, and the scan stops once 21 contacts are collected.
 * A failed member lookup still ends in success with the unmarked list.
 */
package com.mivato.message.chat.model;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantInviteRecentContact;

import java.util.ArrayList;
import java.util.List;

public class GroupChatOccupantInviteRecentContactModel implements IGroupChatOccupantInviteRecentContact.IModel {
    @Override
    public void getRecentContactListAndGroupChatOccupantsList(String groupChatId, final JMCallback<List<MivatoUserBean>> callbackContact) {
        // Before login the group chat manager is null, which is reported as a failure.
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callbackContact.onFailure(new NullPointerException("please login first"));
            return;
        }
        final List<MivatoUserBean> contacts = new ArrayList<>();
        List<ConversationDetailBean> beanList = JMClient.SINGLETON.getConversationManager()
                .getListOrderByTopDescAndLastMsgTimeDesc();
        // With no conversations there is nothing to offer, so an empty list is returned as a
        // success.
        if (beanList == null || beanList.size() == 0) {
            callbackContact.onSuccess(contacts);
            return;
        }
        for (ConversationDetailBean conversationBean : beanList) {
            if (conversationBean.getType() == MessageType.GROUP_CHAT.getValue()) {
                continue;
            }
            UserDetailBean userDetailBean = JMClient.SINGLETON.getFriendManager().get(conversationBean.getToUserId());
            // A last message 30 days and 23 hours ago gives calculateDays 30 and is kept; one 31
            // days ago gives 31 and is skipped.
            if (userDetailBean == null
                    || !userDetailBean.isFriend()
                    || calculateDays(conversationBean.getLastMsgTimestamp()) > 30) {
                continue;
            }
            contacts.add(new MivatoUserBean(userDetailBean));
            // The size is checked after adding, so the scan ends holding 21 contacts, not 20.
            if (contacts.size() > 20 ){
                break;
            }
        }
        // When every conversation was filtered out, the member fetch is skipped.
        if (contacts.size() == 0) {
            callbackContact.onSuccess(contacts);
            return;
        }
        // With an empty group id there are no members to match, so the list is returned without
        // join times.
        if (!TextUtils.isEmpty(groupChatId)) {
            JMClient.SINGLETON.getGroupChatMemberManager().getOccupantsFromServer(groupChatId, new JMCallback<List<UserDetailBean>>() {
                @Override
                public void onSuccess(List<UserDetailBean> userDetailBeans) {
                    for (int i = 0; i < contacts.size(); i++) {
                        MivatoUserBean contact = contacts.get(i);
                        for (int j = 0; j < userDetailBeans.size(); j++) {
                            UserDetailBean groupChatOccupant = userDetailBeans.get(j);
                            // The first member with the same login name supplies the join time;
                            // non-members keep none.
                            if (TextUtils.equals(groupChatOccupant.getLoginName(), contact.getLoginName())) {
                                contact.setJoinTime(groupChatOccupant.getJoinTime());
                                break;
                            }
                        }
                    }
                    callbackContact.onSuccess(contacts);
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed member fetch still returns the contacts, just without join times.
                    callbackContact.onSuccess(contacts);
                }
            });
        } else {
            callbackContact.onSuccess(contacts);
        }
    }

    //计算天数
    private int calculateDays(long lastMsgTimestamp) {
        // Integer division drops the remainder, so only whole elapsed days count. 86,400,000 ms
        // per day fits in an int and is promoted to long for the division.
        long duration = System.currentTimeMillis() - lastMsgTimestamp;
        int day = 24 * 60 * 60 * 1000;
        return (int) (duration / day);
    }
}
