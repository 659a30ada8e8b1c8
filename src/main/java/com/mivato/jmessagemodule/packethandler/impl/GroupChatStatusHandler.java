/*
 * Applies group chat status events, sent as presences tagged with the jm:muc#event extension, to
 * the local group, member and conversation caches, then notifies group chat status listeners.
 * handle maps the presence status text to a Status value and dispatches to one private updater per
 * status. Only after that updater returns does it post a listener callback to the client's
 * handler. The room is identified by presence.getLocalpart(); target and executor carry the
 * affected and acting users, and their meaning depends on the status. Presences without the
 * extension or with an unknown status are rejected so other presence handlers can take them.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.cache.GroupChatMemberDoubleCache;
import com.mivato.jmessagemodule.cache.ICache;
import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.manager.ConversationManager;
import com.mivato.jmessagemodule.packethandler.IPresenceHandler;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.GroupChatStatusListener;

public class GroupChatStatusHandler implements IPresenceHandler {
    /**
     * Extension namespace marking group status presences; the friend presence handlers test for it
     * to skip these stanzas, so both sides depend on this one constant.
     */
    static final String NAMESPACE = "jm:muc#event";

    /**
     * Returns true for every recognised status, even when the updater found nothing to change,
     * such as a join without occupant data or a group that is not cached.
     */
    @Override
    public boolean handle(final Presence presence) {
        if (presence == null) {
            return false;
        }
        if (!presence.hasExtension(NAMESPACE)) {
            return false;
        }
        // The status text is matched exactly against the enum codes, e.g. "305" gives JOINED; any
        // other text, or null, yields null and the stanza is rejected.
        final Status status = Status.getByValue(presence.getStatus());
        if (status == null) {
            return false;
        }
        switch (status) {
            // For CREATED the group details are requested from the server and a group conversation
            // is created or refreshed.
            case CREATED:
                updateGroupChatInfo(presence.getLocalpart());
                updateGroupChatConversation(presence.getLocalpart());
                break;
            case JOINED:
                memberJoined(presence);
                break;
            // For LEAVE the executor is the member who left, while for KICK below the target is
            // the member removed; both share memberLeave, which deletes the conversation only for
            // LEAVE.
            case LEAVE:
                memberLeave(presence.getLocalpart(),
                        presence.getExecutor(),
                        status);
                break;
            case DESTROYED:
                groupChatDestroyed(presence);
                break;
            case KICK:
                memberLeave(presence.getLocalpart(),
                        presence.getTarget(),
                        status);
                break;
            case NAME_CHANGED:
                groupChatNameChanged(presence);
                break;
            case IMAGE_CHANGED:
                groupChatImageChanged(presence);
                break;
            case OWNER_CHANGED:
                groupChatOwnerChanged(presence);
                break;
            case NICKNAME_CHANGED_MEMBER:
                memberNicknameChanged(presence);
                break;
            // Reached by no current constant, since each Status value has a case above; a constant
            // added without a case would be rejected here.
            default:
                return false;
        }
        // Notification comes after the updater returns, so listeners read caches the updater has
        // already changed.
        notifyStatus(status, presence);
        return true;
    }

    /**
     * Posts one Runnable to the client's handler that calls the callback matching the status, with
     * fields read from the presence when it runs. The listener list is fetched inside the
     * Runnable, so it reflects registrations at run time rather than at posting time.
     */
    private void notifyStatus(final Status status, final Presence presence) {
        if (status == null) {
            return;
        }
        JMClient.SINGLETON.getHandler().post(new Runnable() {
            @Override
            public void run() {
                List<GroupChatStatusListener> groupChatStatusListeners = JMClient
                        .SINGLETON.getGroupChatManager().getGroupChatStatusListeners();
                // The switch has no default; a status without a case here would post a Runnable
                // that notifies nobody.
                switch (status) {
                    case CREATED:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.groupChatCreated(
                                    presence.getLocalpart(),
                                    presence.getExecutor());
                        }
                        break;
                    // JOINED also passes the occupant, which can be null when memberJoined
                    // returned early.
                    case JOINED:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.join(
                                    presence.getLocalpart(),
                                    presence.getTarget(),
                                    presence.getExecutor(),
                                    presence.getOccupant());
                        }
                        break;
                    case LEAVE:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.leave(
                                    presence.getLocalpart(),
                                    presence.getExecutor());
                        }
                        break;
                    case DESTROYED:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.destroy(
                                    presence.getLocalpart());
                        }
                        break;
                    case KICK:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.kick(
                                    presence.getLocalpart(),
                                    presence.getTarget(),
                                    presence.getExecutor());
                        }
                        break;
                    case NAME_CHANGED:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.nameChanged(
                                    presence.getLocalpart(),
                                    presence.getName(),
                                    presence.getExecutor());
                        }
                        break;
                    case IMAGE_CHANGED:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.imageChanged(
                                    presence.getLocalpart(),
                                    presence.getRoomImg(),
                                    presence.getExecutor());
                        }
                        break;
                    case OWNER_CHANGED:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.ownerChanged(
                                    presence.getLocalpart(),
                                    presence.getTarget(),
                                    presence.getExecutor());
                        }
                        break;
                    case NICKNAME_CHANGED_MEMBER:
                        for (GroupChatStatusListener listener : groupChatStatusListeners) {
                            listener.occupantNameChanged(
                                    presence.getLocalpart(),
                                    presence.getExecutor(),
                                    presence.getName());
                        }
                        break;
                }
            }
        });
    }

    /**
     * Delegates a refresh of the group's details to the group chat manager, keyed by the group
     * login name.
     */
    private void updateGroupChatInfo(String loginName) {
        JMClient.SINGLETON.getGroupChatManager().getGroupChatFromServer(loginName);
    }

    /**
     * Reuses the existing group conversation for this group when the lookup finds one, otherwise
     * starts a new bean. It then stamps the current time as the last message time and saves it.
     */
    private void updateGroupChatConversation(final String groupLoginName) {
        final ConversationManager conversationManager = JMClient.SINGLETON.getConversationManager();
        ConversationBean conversationBean = conversationManager.getByTypeAndToUserId(
                MessageType.GROUP_CHAT.getValue(), groupLoginName);
        if (conversationBean == null) {
            conversationBean = new ConversationBean();
        }
        // Type and target are set even on an existing bean, so a new bean matches the same type
        // and target lookup used above.
        conversationBean.setToUserId(groupLoginName);
        conversationBean.setType(MessageType.GROUP_CHAT.getValue());
        conversationBean.setLastMsgTimestamp(System.currentTimeMillis());
        conversationManager.insertOrUpdate(conversationBean);
    }

    /**
     * Copies the occupant payload into a member bean and caches it under the group and target
     * user. If the target is the current user, the group details and conversation are refreshed as
     * for CREATED; otherwise only the group's occupant count is updated, passing 1.
     */
    private void memberJoined(Presence presence) {
        Presence.Occupant occupant = presence.getOccupant();
        if (occupant == null) {
            return;
        }
        UserDetailBean userDetailBean = new UserDetailBean();
        userDetailBean.setNicknameInGroupChat(occupant.getNickNameInGroupChat());
        // Boolean occupant flags are stored as 1 or 0 in the bean.
        userDetailBean.setOwner(occupant.isOwner() ? 1 : 0);
        userDetailBean.setJoinTime(occupant.getJoinTime());
        userDetailBean.setNickname(occupant.getNickname());
        userDetailBean.setType(occupant.getUserType());
        userDetailBean.setRemark(occupant.getRemarkName());
        userDetailBean.setHeadImg(occupant.getImgUrl());
        userDetailBean.setIsFriend(occupant.isFriend() ? 1 : 0);
        userDetailBean.setLoginName(occupant.getLoginName());
        userDetailBean.setMachineLoginName(occupant.getMachineLoginName());
        JMClient.SINGLETON.getGroupChatMemberManager().insertToCache(
                presence.getLocalpart(), presence.getTarget(), userDetailBean);
        if (TextUtils.equals(
                presence.getTarget(), JMClient.SINGLETON.getCurrentUsername())) {
            updateGroupChatInfo(presence.getLocalpart());
            updateGroupChatConversation(presence.getLocalpart());
        } else {
            JMClient.SINGLETON.getGroupChatManager().updateCacheWithOccupantsCount(
                    presence.getLocalpart(), 1);
        }
    }

    /**
     * Serves both LEAVE and KICK, and removes the departing member's cache entry first in either
     * case. When that member is the current user, the cached group gets status, top and
     * do-not-disturb set to 0 and its member count reduced by one, e.g. 12 becomes 11. Other
     * departures only update the occupant count, passing 0.
     */
    private void memberLeave(final String groupLoginName,
                             final String targetLoginName, final Status status) {
        JMClient.SINGLETON.getGroupChatMemberManager().getCache().remove(
                GroupChatMemberDoubleCache.getKey(groupLoginName, targetLoginName));
        if (TextUtils.equals(
                JMClient.SINGLETON.getCurrentUsername(), targetLoginName)) {
            ICache<String, GroupChatBean> groupChatBeanCache = JMClient.SINGLETON
                    .getGroupChatManager().getCache();
            GroupChatBean groupChatBean = groupChatBeanCache.get(groupLoginName);
            if (groupChatBean != null) {
                groupChatBean.setStatus(0);
                groupChatBean.setTop(0);
                groupChatBean.setDoNotDisturb(0);
                groupChatBean.setMemberCount(groupChatBean.getMemberCount() - 1);
                groupChatBeanCache.put(groupLoginName, groupChatBean);
            }
            // Only LEAVE removes the group conversation; after KICK the conversation stays.
            if (status == Status.LEAVE) {
                JMClient.SINGLETON.getConversationManager().deleteByTypeAndLoginName(
                        MessageType.GROUP_CHAT.getValue(), groupLoginName);
            }
        } else {
            JMClient.SINGLETON.getGroupChatManager().updateCacheWithOccupantsCount(
                    groupLoginName, 0);
        }
    }

    /**
     * Resets status, top and do-not-disturb of the cached group to 0; member count, member cache
     * and conversation are left as they are. Nothing happens if the group is not cached.
     */
    private void groupChatDestroyed(Presence presence) {
        ICache<String, GroupChatBean> groupChatBeanCache = JMClient.SINGLETON
                .getGroupChatManager().getCache();
        GroupChatBean groupChatBean = groupChatBeanCache.get(
                presence.getLocalpart());
        if (groupChatBean != null) {
            groupChatBean.setStatus(0);
            groupChatBean.setTop(0);
            groupChatBean.setDoNotDisturb(0);
            groupChatBeanCache.put(presence.getLocalpart(), groupChatBean);
        }
    }

    /**
     * Name, image and owner changes each follow the same get, modify, put sequence on the group
     * cache, and each does nothing when the group is not cached.
     */
    private void groupChatNameChanged(Presence presence) {
        ICache<String, GroupChatBean> groupChatBeanCache = JMClient.SINGLETON
                .getGroupChatManager().getCache();
        GroupChatBean groupChatBean = groupChatBeanCache.get(
                presence.getLocalpart());
        if (groupChatBean != null) {
            // The new group name arrives in the presence name field.
            groupChatBean.setNickname(presence.getName());
            groupChatBeanCache.put(presence.getLocalpart(), groupChatBean);
        }
    }

    private void groupChatImageChanged(Presence presence) {
        ICache<String, GroupChatBean> groupChatBeanCache = JMClient.SINGLETON
                .getGroupChatManager().getCache();
        GroupChatBean groupChatBean = groupChatBeanCache.get(
                presence.getLocalpart());
        if (groupChatBean != null) {
            // The new image comes from the presence room image field.
            groupChatBean.setHeadImg(presence.getRoomImg());
            groupChatBeanCache.put(presence.getLocalpart(), groupChatBean);
        }
    }

    private void groupChatOwnerChanged(Presence presence) {
        ICache<String, GroupChatBean> groupChatBeanCache = JMClient.SINGLETON
                .getGroupChatManager().getCache();
        GroupChatBean groupChatBean = groupChatBeanCache.get(
                presence.getLocalpart());
        if (groupChatBean != null) {
            // The new owner is the presence target, not the executor who made the change.
            groupChatBean.setOwnerId(presence.getTarget());
            groupChatBeanCache.put(presence.getLocalpart(), groupChatBean);
        }
    }

    /**
     * The executor is the member who changed their own group nickname, and the presence name holds
     * the new nickname. When the executor is the logged-in user, the cached group's own-nickname
     * field is updated too. In every case the member entry, if cached, gets the new nickname.
     */
    private void memberNicknameChanged(Presence presence) {
        ICache<String, GroupChatBean> cache = JMClient.SINGLETON
                .getGroupChatManager().getCache();
        if (TextUtils.equals(presence.getExecutor(),
                JMClient.SINGLETON.getUserBean().getLoginName())) {
            //当前用户修改了群内昵称
            GroupChatBean groupChatBean = cache.get(
                    presence.getLocalpart());
            if (groupChatBean != null) {
                groupChatBean.setNicknameInGroupChat(presence.getName());
                cache.put(presence.getLocalpart(), groupChatBean);
            }
        }
        //group member nickname
        UserDetailBean userDetailBean = JMClient.SINGLETON.getGroupChatMemberManager()
                .getOccupant(presence.getLocalpart(),
                        presence.getExecutor());
        // Members not already in the member cache are skipped rather than created.
        if (userDetailBean != null) {
            userDetailBean.setNicknameInGroupChat(presence.getName());
            JMClient.SINGLETON.getGroupChatMemberManager().insertToCache(
                    presence.getLocalpart(), presence.getExecutor(), userDetailBean);
        }
    }

    /**
     * Codes carried in the presence status text; each constant is reached by exactly one case in
     * handle and one in notifyStatus.
     */
    public enum Status {
        CREATED("306")
        , JOINED("305")
        , NICKNAME_CHANGED_MEMBER("304")
        , OWNER_CHANGED("309")
        , KICK("307")
        , DESTROYED("202")
        , LEAVE("308")
        , IMAGE_CHANGED("311")
        , NAME_CHANGED("310");

        private String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Linear scan over all constants; because the stored value is the receiver of equals, a
         * null argument returns null instead of throwing.
         */
        public static Status getByValue(String value) {
            for (Status status : values()) {
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }
}
