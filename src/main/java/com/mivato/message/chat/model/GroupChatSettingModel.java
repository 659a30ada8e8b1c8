/*
 * Serves the group chat settings screen. It loads and re-orders the member list, loads group
 * details, and forwards the top, do-not-disturb, member-name display and group-name changes to the
 * group chat manager. Only the member list is changed before reaching the caller; every other
 * method passes the caller's callback through unchanged. Guarded methods report a missing manager,
 * which is null before login, as a NullPointerException.
 */
package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.contract.IGroupChatSettingContract;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 群聊设置Model
 */
public class GroupChatSettingModel implements IGroupChatSettingContract.IModel {

    @Override
    public void getGroupChatOccupants(final String localpart, final JMCallback<List<UserDetailBean>> jmCallback) {
        // This guard checks the member manager, the one the fetch below uses.
        if (JMClient.SINGLETON.getGroupChatMemberManager() == null) {
            jmCallback.onFailure(new NullPointerException("please login first"));
            return;
        }
        JMClient.SINGLETON.getGroupChatMemberManager().getOccupantsFromServer(localpart, new JMCallback<List<UserDetailBean>>() {
            @Override
            public void onSuccess(List<UserDetailBean> userDetailBeans) {
                // 按群聊成员的加入时间排序，群主排在第一
                Collections.sort(userDetailBeans, new Comparator<UserDetailBean>() {
                    @Override
                    public int compare(UserDetailBean beanLeft, UserDetailBean beanRight) {
                        Date dateLeft;
                        Date dateRight;
                        // Join times are parsed as epoch milliseconds. If parsing throws, for
                        // example on a non-numeric value, the exception is printed and the pair is
                        // treated as equal.
                        try {
                            dateLeft = new Date(Long.valueOf(beanLeft.getJoinTime()));
                            dateRight = new Date(Long.valueOf(beanRight.getJoinTime()));
                            // Comparing the Dates orders the members by milliseconds, earliest
                            // joiner first.
                            return dateLeft.compareTo(dateRight);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
                // Only the first owner found is moved. Removing it and inserting it at index 0
                // shifts the earlier members one place later without changing their order. For
                // example, join times 500, 1000 and an owner at 2000 become owner, 500, 1000. If
                // no member is the owner, the sorted order stands.
                for (int i = 0; i < userDetailBeans.size(); i++) {
                    UserDetailBean userDetailBean = userDetailBeans.get(i);
                    if (userDetailBean.isOwner()) {
                        userDetailBeans.add(0, userDetailBeans.remove(i));
                        break;
                    }
                }
                jmCallback.onSuccess(userDetailBeans);
            }

            @Override
            public void onFailure(Exception e) {
                // Fetch failures reach the caller unchanged.
                jmCallback.onFailure(e);
            }
        }, true);
    }

    @Override
    public void getGroupChatInfo(String localpart, JMCallback<GroupChatBean> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("GroupChatManager is null,please login first"));
            return;
        }
        JMClient.SINGLETON.getGroupChatManager().getGroupChat(localpart, callback);
    }

    @Override
    public void setTop(String localpart, int top, JMCallback<Integer> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("GroupChatManager is null,please login first"));
            return;
        }
        JMClient.SINGLETON.getGroupChatManager().setTop(localpart, top, callback);
    }

    @Override
    public void setDoNotDisturb(String localpart, int doNotDisturb, JMCallback<Integer> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("GroupChatManager is null,please login first"));
            return;
        }
        JMClient.SINGLETON.getGroupChatManager().setDoNotDisturb(localpart, doNotDisturb, callback);
    }

    @Override
    public void setDisplayOccupantName(String localpart, int displayOccupantName, JMCallback<Integer> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            callback.onFailure(new NullPointerException("GroupChatManager is null,please login first"));
            return;
        }
        // Like top and doNotDisturb, displayOccupantName is an int passed through as given; its
        // meaning is decided by the manager.
        JMClient.SINGLETON.getGroupChatManager().setDisplayOccupantName(localpart, displayOccupantName, callback);
    }

    @Override
    public void updateGroupChatRemarkName(String localpart, String remarkname, JMCallback<Object> callback) {
        // The remark name is sent through updateGroupChatName, and the manager's result is handed
        // straight to the caller's callback.
        JMClient.SINGLETON.getGroupChatManager().updateGroupChatName(localpart, remarkname, callback);
    }
}
