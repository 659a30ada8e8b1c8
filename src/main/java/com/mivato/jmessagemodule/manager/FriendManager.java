/*
 * Keeps the signed-in user's friends, keyed by login name, in a cache that pairs a memory cache
 * with a database cache, and keeps that cache in line with the XMPP server. The constructor starts
 * a background sync that queries the server once per UserType. The sync drops cached friends the
 * server no longer lists, along with linked applications and chat conversations, tells every
 * friend listener, and then stores the fresh entries. The public operations send IQs, presences or
 * roster changes, update the cache and post each outcome to the handler as a SuccessRunnable or
 * FailureRunnable. Read methods such as get and isFriend consult only the cache.
 */
package com.mivato.jmessagemodule.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.jmessagemodule.cache.FriendDatabaseCache;
import com.mivato.jmessagemodule.cache.FriendDoubleCache;
import com.mivato.jmessagemodule.cache.MemoryCache;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.packet.AddFriendIQ;
import com.mivato.jmessagemodule.packet.QueryFriendsIQ;
import com.mivato.jmessagemodule.packet.QueryHistoryOfFriendRequestIQ;
import com.mivato.jmessagemodule.packet.StanzaIdFilter;
import com.mivato.jmessagemodule.packet.UserDoNotDisturbIQ;
import com.mivato.jmessagemodule.packet.UserTopIQ;
import com.mivato.jmessagemodule.util.FailureRunnable;
import com.mivato.jmessagemodule.util.SuccessRunnable;
import com.mivato.jmessagemodule.util.XmlParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dom4j.DocumentException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

public class FriendManager extends AbsManager<String, UserDetailBean> {

    private static final String TAG = "FriendManager";

    public FriendManager(XMPPTCPConnection xmppTCPConnection) {
        // The cache holds UserDetailBean values for every UserType together, and each getList call
        // filters them by type on every read.
        super(xmppTCPConnection, new FriendDoubleCache(new MemoryCache<String, UserDetailBean>(), new FriendDatabaseCache()));
        // The sync only runs once it is submitted to the executor, so the constructor returns
        // before it finishes; until then, reads see whatever the cache already held.
        getListFromServer();
        Roster roster = Roster.getInstanceFor(xmppTCPConnection);
        // In manual mode Smack does not answer incoming subscription requests by itself; agreeAdd
        // sends the subscribed presence explicitly instead.
        roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
    }


    /**
     * Runs only on the executor, because each query blocks while it waits for its response; the
     * cache is changed only after every type has been queried.
     */
    private void getListFromServer() {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                // The old entries are snapshotted before any query, so the removal check below
                // compares the server's answer against the cache as it was at the start.
                Collection<UserDetailBean> cacheValues = getCache().getValues();
                List<UserDetailBean> latestFriendListFromServer = new ArrayList<>();
                List<UserType> failedUserTypes = new ArrayList<>();

                // One blocking request per UserType. A type is recorded as failed when sending
                // throws or when its XML cannot be parsed, and its cached entries are then left
                // alone.
                for (UserType userType : UserType.values()) {
                    IQ resultIQ;
                    try {
                        QueryFriendsIQ queryFriendsIQ = new QueryFriendsIQ(userType.getValue());
                        resultIQ = getXMPPTCPConnection().sendIqRequestAndWaitForResponse(queryFriendsIQ);
                    } catch (Exception e) {
                        failedUserTypes.add(userType);
                        continue;
                    }
                    // An error reply, or a reply that is not an UnparsedIQ, is skipped without
                    // recording the type as failed. Cached entries of that type then match nothing
                    // below and are treated as removed.
                    if (resultIQ.getType() != IQ.Type.result || !(resultIQ instanceof UnparsedIQ)) {
                        continue;
                    }
                    try {
                        List<UserDetailBean> friendList = XmlParser.parseFriendList(userType, ((UnparsedIQ) resultIQ).getContent().toString());
                        latestFriendListFromServer.addAll(friendList);
                    } catch (DocumentException ignored) {
                        failedUserTypes.add(userType);
                    }
                }


                // Collects cached friends whose login name is missing from every server list. For
                // example, if the cache holds h1 and d1 and the server returns only h1, then d1
                // ends up in deletedBeanList.
                List<UserDetailBean> deletedBeanList = new ArrayList<>();
                for (UserDetailBean oldUserDetailBean : cacheValues) {
                    // Entries of a type whose query failed are kept as they are.
                    if (failedUserTypes.contains(UserType.getByValue(oldUserDetailBean.getType()))) {
                        continue;
                    }
                    boolean isStillFriend = false;
                    // Login names are compared across all types at once, so an entry survives when
                    // any returned bean carries the same login name.
                    for (UserDetailBean nowUserDetailBean : latestFriendListFromServer) {
                        //说明还是好友
                        if (TextUtils.equals(nowUserDetailBean.getLoginName(), oldUserDetailBean.getLoginName())) {
                            isStillFriend = true;
                            break;
                        }
                    }

                    //说明不是好友了
                    if (!isStillFriend) {
                        deletedBeanList.add(oldUserDetailBean);
                    }
                }

                // For a DEVICE, deleted() returns the login names of the applications it removed,
                // and the device's own name is appended here. A device d1 with applications a1 and
                // a2 therefore gives each listener onUnsubscribe(a1), onUnsubscribe(a2),
                // onUnsubscribe(d1). For the other types, only the entry's own name is reported.
                for (UserDetailBean deleteUserDetailBean : deletedBeanList) {
                    List<String> relateUserIds = deleted(deleteUserDetailBean);
                    if (relateUserIds != null) {
                        relateUserIds.add(deleteUserDetailBean.getLoginName());
                    }
                    for (IFriendListener friendListener : JMClient.SINGLETON.getFriendListenerList()) {
                        if (relateUserIds != null) {
                            for (int i = 0; i < relateUserIds.size(); i++) {
                                friendListener.onUnsubscribe(relateUserIds.get(i));
                            }
                        } else {
                            friendListener.onUnsubscribe(deleteUserDetailBean.getLoginName());
                        }
                    }
                }

                // Writing after the deletions lets beans that are still friends be replaced by the
                // server's version, and newly listed friends be added.
                for (UserDetailBean onlineUserDetailBean : latestFriendListFromServer) {
                    getCache().put(onlineUserDetailBean.getLoginName(), onlineUserDetailBean);
                }
            }
        });
    }

    /**
     * maybe null
     */
    @Deprecated
    public UserDetailBean getById(String userId) {
        // Behaves exactly like get; it returns null when the login name is not cached.
        return getCache().get(userId);
    }

    /**
     * Synchronous filter over the cache, returning a new list; a null value collection gives an
     * empty list. deleted() uses this to find a device's applications.
     */
    public List<UserDetailBean> getList(UserType userType) {
        List<UserDetailBean> result = new ArrayList<>();
        Collection<UserDetailBean> values = getCache().getValues();
        if (values == null) {
            return result;
        }
        for (UserDetailBean userDetailBean : values) {
            if (UserType.getByValue(userDetailBean.getType()) == userType) {
                result.add(userDetailBean);
            }
        }
        return result;
    }

    /**
     * Does the same filtering as the synchronous overload, but on the executor. Any exception
     * thrown during the read is posted as a failure instead of the list.
     */
    public void getList(final UserType userType, final JMCallback<List<UserDetailBean>> jmCallback) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<UserDetailBean> result = new ArrayList<>();
                    Collection<UserDetailBean> values = getCache().getValues();
                    for (UserDetailBean userDetailBean : values) {
                        if (UserType.getByValue(userDetailBean.getType()) == userType) {
                            result.add(userDetailBean);
                        }
                    }

                    getHandler().post(new SuccessRunnable<List<UserDetailBean>>(jmCallback, result));
                } catch (Exception e) {
                    getHandler().post(new FailureRunnable<List<UserDetailBean>>(jmCallback, e));
                }
            }
        });

    }


    /**
     * The self-add check runs on the caller's thread before anything is submitted, and compares
     * loginName with the local part of the connected user's JID.
     */
    public void add(final String loginName, final String remark, final String source, final String invitationMessage, final JMCallback<Object> jmCallback) {
        if (TextUtils.equals(loginName, getXMPPTCPConnection().getUser().getLocalpart().toString())) {
            getHandler().post(new FailureRunnable<Object>(jmCallback, new Exception("can't add yourself")));
            return;
        }
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AddFriendIQ addFriendIQ = new AddFriendIQ(loginName, remark, source, invitationMessage);
                    // Success carries no data. A reply whose type is not result is reported as a
                    // failure with a null exception. The cache is left untouched, because the
                    // friendship is not established by this request.
                    getXMPPTCPConnection().sendIqRequestAsync(addFriendIQ).onSuccess(new SuccessCallback<IQ>() {
                        @Override
                        public void onSuccess(IQ iq) {
                            if (IQ.Type.result != iq.getType()) {
                                getHandler().post(new FailureRunnable<Object>(jmCallback, null));
                                return;
                            }
                            getHandler().post(new SuccessRunnable<Object>(jmCallback, null));
                        }
                    }).onError(new ExceptionCallback<Exception>() {
                        @Override
                        public void processException(Exception exception) {
                            getHandler().post(new FailureRunnable<Object>(jmCallback, exception));
                        }
                    });
                } catch (Exception e) {
                    getHandler().post(new FailureRunnable<Object>(jmCallback, e));
                }
            }
        });
    }

    /**
     * Accepts a pending request by sending a subscribed presence to loginName@XMPP_DOMAIN, and
     * caches a bean for that user so later reads can find it.
     */
    public void agreeAdd(final String loginName, final JMCallback<Object> jmCallback) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Presence subscribed = new Presence(JidCreate.bareFrom(Localpart.from(loginName), Domainpart.from(Constant.XMPP_DOMAIN)), Presence.Type.subscribed);
                    getXMPPTCPConnection().sendStanza(subscribed);
                    UserDetailBean userDetailBean = getCache().get(loginName);
                    // With nothing cached, the placeholder bean holds only the login name until
                    // the detail request below fills in more.
                    if (userDetailBean == null) {
                        userDetailBean = new UserDetailBean();
                        userDetailBean.setLoginName(loginName);
                    }
                    getCache().put(userDetailBean.getLoginName(), userDetailBean);
                    // Success is posted before the user details are requested, so the caller does
                    // not wait for that lookup; it is passed a null callback and always asks for
                    // the HUMAN type.
                    getHandler().post(new SuccessRunnable<Object>(jmCallback, null));
                    JMClient.SINGLETON.getUserManager().getUserDetail(loginName, UserType.HUMAN, null);
                } catch (Exception e) {
                    getHandler().post(new FailureRunnable<Object>(jmCallback, e));
                }
            }
        });
    }

    /**
     * Removes a friend the local user chose to drop. Without a roster entry for the bare JID, a
     * failure is posted and nothing else changes.
     */
    public void delete(final String loginName, final JMCallback<Object> jmCallback) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Roster roster = Roster.getInstanceFor(getXMPPTCPConnection());
                    RosterEntry rosterEntry = roster.getEntry(JidCreate.bareFrom(Localpart.from(loginName), Domainpart.from(Constant.XMPP_DOMAIN)));
                    if (rosterEntry == null) {
                        getHandler().post(new FailureRunnable<Object>(jmCallback, new Exception("没有对应的好友关系")));
                        return;
                    }
                    // The roster entry is removed first, and the cache and chat conversation are
                    // cleared only after that. This path does not cascade to a device's
                    // applications and does not notify friend listeners, unlike deleted().
                    roster.removeEntry(rosterEntry);
                    getCache().remove(loginName);
                    JMClient.SINGLETON.getConversationManager().deleteByTypeAndLoginName(MessageType.CHAT.getValue(), loginName);

                    getHandler().post(new SuccessRunnable<Object>(jmCallback, null));
                } catch (Exception e) {
                    getHandler().post(new FailureRunnable<Object>(jmCallback, e));
                }
            }
        });
    }

    /**
     * Runs on the caller's thread rather than the executor, because setName on the roster entry
     * sends the roster update itself.
     */
    public void updateRemark(final String loginName, final String remark, final JMCallback<Object> jmCallback) {
        Roster roster = Roster.getInstanceFor(getXMPPTCPConnection());
        try {
            RosterEntry rosterEntry = roster.getEntry(JidCreate.bareFrom(Localpart.from(loginName), Domainpart.from(Constant.XMPP_DOMAIN)));
            if (rosterEntry == null) {
                // When loginName has no roster entry, the method returns without invoking the
                // callback at all.
                return;
            }
            rosterEntry.setName(remark);
            // Success is posted as soon as the roster accepts the name; the cached remark is
            // updated afterwards, and only for a cached friend.
            getHandler().post(new SuccessRunnable<Object>(jmCallback, null));
            if (!isFriend(loginName)) {
                return;
            }
            UserDetailBean userDetailBean = getCache().get(loginName);
            if (userDetailBean != null && userDetailBean.isFriend()) {
                userDetailBean.setRemark(remark);
                getCache().put(loginName, userDetailBean);
            }
        } catch (Exception e) {
            getHandler().post(new FailureRunnable<Object>(jmCallback, e));
        }
    }

    /**
     * Sends the pinned value for one friend. When the server accepts it, the value is stored on
     * the cached bean, if there is one, and echoed back through the callback.
     */
    public void setTop(final String loginName, final int top, final @NonNull JMCallback<Integer> jmCallback) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only XmppStringprepException is caught here, and it is raised when loginName
                    // cannot form a valid local part of the JID.
                    UserTopIQ userTopIQ = new UserTopIQ(JidCreate.entityBareFrom(Localpart.from(loginName), Domainpart.from(Constant.XMPP_DOMAIN)), top);

                    getXMPPTCPConnection().sendIqRequestAsync(userTopIQ).onSuccess(new SuccessCallback<IQ>() {
                        @Override
                        public void onSuccess(IQ iq) {
                            if (iq.getType() != IQ.Type.result) {
                                getHandler().post(new FailureRunnable<Integer>(jmCallback, null));
                                return;
                            }
                            UserDetailBean userDetailBean = getCache().get(loginName);
                            if (userDetailBean != null) {
                                userDetailBean.setTop(top);
                                getCache().put(loginName, userDetailBean);
                            }

                            // A value of 1 makes sure a chat conversation exists for this friend;
                            // when none exists, a new one is created with the current time as its
                            // last-message timestamp. Other values leave the conversations
                            // unchanged.
                            if (top == 1) {
                                //查询用户和该好友的按消息会话
                                ConversationBean chatBean = JMClient.SINGLETON.getConversationManager().getByTypeAndToLoginName(MessageType.CHAT.getValue(), loginName);
                                if (chatBean == null) {
                                    chatBean = new ConversationBean();
                                    chatBean.setType(MessageType.CHAT.getValue());
                                    chatBean.setToUserId(loginName);
                                    chatBean.setLastMsgTimestamp(System.currentTimeMillis());
                                    JMClient.SINGLETON.getConversationManager().insertOrUpdate(chatBean);
                                }
                            }
                            // The callback receives the top value that was requested, not a value
                            // read back from the server's reply.
                            getHandler().post(new SuccessRunnable<Integer>(jmCallback, top));
                        }
                    }).onError(new ExceptionCallback<Exception>() {
                        @Override
                        public void processException(Exception exception) {
                            getHandler().post(new FailureRunnable<Integer>(jmCallback, exception));
                        }
                    });
                } catch (XmppStringprepException e) {
                    getHandler().post(new FailureRunnable<Integer>(jmCallback, e));
                }
            }
        });
    }

    /**
     * Follows the same path as setTop, with the same failure handling and the same echo of the
     * requested value, but never creates a conversation.
     */
    public void setDoNotDisturb(final String loginName, final int doNotDisturb, final @NonNull JMCallback<Integer> jmCallback) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    UserDoNotDisturbIQ userDoNotDisturbIQ = new UserDoNotDisturbIQ(JidCreate.entityBareFrom(Localpart.from(loginName), Domainpart.from(Constant.XMPP_DOMAIN)), doNotDisturb);
                    getXMPPTCPConnection().sendIqRequestAsync(userDoNotDisturbIQ).onSuccess(new SuccessCallback<IQ>() {
                        @Override
                        public void onSuccess(IQ iq) {
                            if (iq.getType() != IQ.Type.result) {
                                getHandler().post(new FailureRunnable<Integer>(jmCallback, null));
                                return;
                            }
                            UserDetailBean userDetailBean = getCache().get(loginName);
                            if (userDetailBean != null) {
                                userDetailBean.setDoNotDisturb(doNotDisturb);
                                getCache().put(loginName, userDetailBean);
                            }
                            getHandler().post(new SuccessRunnable<Integer>(jmCallback, doNotDisturb));
                        }
                    }).onError(new ExceptionCallback<Exception>() {
                        @Override
                        public void processException(Exception exception) {
                            getHandler().post(new FailureRunnable<Integer>(jmCallback, exception));
                        }
                    });

                } catch (XmppStringprepException e) {
                    getHandler().post(new FailureRunnable<Integer>(jmCallback, e));
                }
            }
        });
    }

    /**
     * Asks for one page of friend-request history; pageSize and pageNumber are passed through to
     * the IQ unchanged.
     */
    public void getHistoryOfFriendRequest(final int pageSize, final int pageNumber, final JMCallback<List<RequestHistoryBean>> jmCallback) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                QueryHistoryOfFriendRequestIQ iq = new QueryHistoryOfFriendRequestIQ(pageSize, pageNumber);
                // The StanzaIdFilter matches the reply by the request's stanza id, so only the
                // answer to this request reaches processStanza.
                getXMPPTCPConnection().sendAsync(iq, new StanzaIdFilter(iq.getStanzaId()) {
                    @Override
                    public void processStanza(UnparsedIQ unparsedIQ) {
                        try {
                            List<RequestHistoryBean> list = XmlParser.parseHistoryOfFriendRequest(unparsedIQ.getContent().toString());
                            // Sorts newest first: createTime values of 100, 300 and 200 come out
                            // as 300, 200, 100.
                            Collections.sort(list, new Comparator<RequestHistoryBean>() {
                                @Override
                                public int compare(RequestHistoryBean o1, RequestHistoryBean o2) {
                                    return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                                }
                            });
                            getHandler().post(new SuccessRunnable<List<RequestHistoryBean>>(jmCallback, list));
                        } catch (Exception e) {
                            // Parse errors, and anything else thrown while handling the reply,
                            // reach the callback as a failure.
                            getHandler().post(new FailureRunnable<List<RequestHistoryBean>>(jmCallback, e));
                        }
                    }
                });
            }
        });
    }

    public UserDetailBean get(String loginName) {
        return getCache().get(loginName);
    }

    /**
     * True only when the login name is cached and its bean reports itself as a friend.
     */
    public boolean isFriend(String loginName) {
        UserDetailBean userDetailBean = get(loginName);
        return userDetailBean != null && userDetailBean.isFriend();
    }

    /**
     * Removes one entry from the cache and then cascades by type. A HUMAN keeps its conversation
     * and returns null. An APPLICATION loses its chat conversation and returns null. A DEVICE also
     * removes every application bound to it and returns their login names. Null input, or an
     * unknown type after the cache removal, returns null.
     */
    public List<String> deleted(UserDetailBean userDetailBean) {
        if (userDetailBean == null) {
            return null;
        }
        getCache().remove(userDetailBean.getLoginName());
        UserType userType = UserType.getByValue(userDetailBean.getType());
        if (userType == UserType.HUMAN) {
            return null;
        } else if (userType == UserType.DEVICE) {
            // For a device this list can be empty; the sync loop appends the device's own name, so
            // in that case each listener is told about the device alone.
            List<String> relateUserIds = new ArrayList<>();
            JMClient.SINGLETON.getConversationManager().deleteByTypeAndLoginName(MessageType.CHAT.getValue(), userDetailBean.getLoginName());
            // Applications are looked up through the JMClient singleton's friend manager and
            // matched to the device by machineLoginName. Each match is removed from the cache and
            // loses its chat conversation.
            List<UserDetailBean> appBeans = JMClient.SINGLETON.getFriendManager().getList(UserType.APPLICATION);
            for (UserDetailBean appBean : appBeans) {
                if (TextUtils.equals(appBean.getMachineLoginName(), userDetailBean.getLoginName())) {
                    getCache().remove(appBean.getLoginName());
                    JMClient.SINGLETON.getConversationManager().deleteByTypeAndLoginName(MessageType.CHAT.getValue(), appBean.getLoginName());
                    relateUserIds.add(appBean.getLoginName());
                }
            }
            return relateUserIds;
        } else if (userType == UserType.APPLICATION) {
            JMClient.SINGLETON.getConversationManager().deleteByTypeAndLoginName(MessageType.CHAT.getValue(), userDetailBean.getLoginName());
            return null;
        }
        return null;
    }
}
