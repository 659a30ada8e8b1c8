/*
 * Keeps the user's XMPP group chats in a two-level cache of GroupChatBean keyed by group id, with
 * a memory cache in front of a database cache. It sends custom IQ packets to create, invite, kick,
 * leave, rename and change per-group settings. The constructor fetches the server's list of joined
 * groups and, on a background executor, finds the group chat service domain that group JIDs are
 * built from. Replies arrive on Smack callbacks or StanzaIdFilter matches, and results reach each
 * JMCallback as a SuccessRunnable or FailureRunnable posted to the handler. Settings methods
 * change the cached bean only after the server returns a result, and registered
 * GroupChatStatusListeners are told about groups joined while offline.
 */
package com.mivato.jmessagemodule.manager;

import android.text.TextUtils;
import android.util.Log;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.NonFriendsBean;
import com.mivato.jmessagemodule.cache.GroupChatDatabaseCache;
import com.mivato.jmessagemodule.cache.GroupChatDoubleCache;
import com.mivato.jmessagemodule.cache.MemoryCache;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.enums.Resource;
import com.mivato.jmessagemodule.packet.GroupChatCreateIQ;
import com.mivato.jmessagemodule.packet.GroupChatDisplayOccupantNameIQ;
import com.mivato.jmessagemodule.packet.GroupChatDoNotDisturbIQ;
import com.mivato.jmessagemodule.packet.GroupChatInfoIQ;
import com.mivato.jmessagemodule.packet.GroupChatInvitationIQ;
import com.mivato.jmessagemodule.packet.GroupChatLeaveIQ;
import com.mivato.jmessagemodule.packet.GroupChatOccupantNameIQ;
import com.mivato.jmessagemodule.packet.GroupChatOccupantsKickIQ;
import com.mivato.jmessagemodule.packet.GroupChatTopIQ;
import com.mivato.jmessagemodule.packet.QueryGroupChatInfoIQ;
import com.mivato.jmessagemodule.packet.QueryMyGroupChatIQ;
import com.mivato.jmessagemodule.packet.StanzaIdFilter;
import com.mivato.jmessagemodule.packet.TransferGroupChatOwnerIQ;
import com.mivato.jmessagemodule.util.FailureRunnable;
import com.mivato.jmessagemodule.util.SuccessRunnable;
import com.mivato.jmessagemodule.util.XmlParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dom4j.DocumentException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;
import org.jivesoftware.smackx.muc.GroupChatStatusListener;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * 群聊管理：创建群聊、邀请、踢人、离开群聊及群聊设置
 */
public class GroupChatManager extends AbsManager<String, GroupChatBean> {
    /**
     * Log tag for the error messages written by the list, discovery and parsing paths.
     */
    private static String TAG = GroupChatManager.class.getSimpleName();
    /**
     * Domain part of every group JID built here and the target of the create request. It starts as
     * Constant.GROUP_CHAT_SERVICE and is overwritten once the discovery task in the constructor
     * runs, so calls made before then use the initial value.
     */
    private String mGroupChatService = Constant.GROUP_CHAT_SERVICE;
    /**
     * The same connection handed to the superclass. It is used directly for sendAsync with a
     * StanzaIdFilter, for sendIqRequestAsync and for the fire-and-forget sendStanza in
     * transferOwner.
     */
    private XMPPTCPConnection mConnection;
    /**
     * Listeners told through join about groups that appear in the server list but not in the
     * cache. The add and remove methods change this list, and the getter exposes it.
     */
    private List<GroupChatStatusListener> mGroupChatStatusListeners = new ArrayList<>();
    /**
     * Returns the list itself rather than a copy, so a caller that edits it changes who getList
     * notifies.
     */
    public List<GroupChatStatusListener> getGroupChatStatusListeners() {
        return this.mGroupChatStatusListeners;
    }

    /**
     * Builds the cache as a GroupChatDoubleCache over a MemoryCache and a GroupChatDatabaseCache,
     * then starts the list request and the service discovery. Both finish asynchronously, so the
     * cache and the service domain may not be up to date when the constructor returns.
     */
    public GroupChatManager(XMPPTCPConnection connection) {
        super(connection, new GroupChatDoubleCache(new MemoryCache<>(),
                new GroupChatDatabaseCache()));
        mConnection = connection;
        // The group list is requested before the service domain is known, because
        // QueryMyGroupChatIQ needs no group JID. Every method that builds a group JID reads
        // mGroupChatService instead, which holds the configured service until the task below has run.
        getList();
        // Discovery runs on the executor because getMucServiceDomains waits for the server's
        // service discovery replies, and it must not block the constructor's caller.
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<DomainBareJid> services = MultiUserChatManager.getInstanceFor(mConnection).getMucServiceDomains();
                    // Only the first domain the server reports is used. A null or empty result and
                    // any exception, at 84-87, all fall back to the same fixed domain.
                    if (services != null && services.size() > 0){
                        mGroupChatService = services.get(0).getDomain().toString();
                    }else {
                        mGroupChatService = "conference.groupchat.example";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"获取群聊服务失败："+e);
                    mGroupChatService = "conference.groupchat.example";
                }

            }
        });


    }


    /**
     * Refreshes the cache from the server's list of the user's groups. Every cached group is first
     * marked with status 0, and then each group in the reply is written over it. Groups the server
     * no longer lists stay cached with status 0, while listed ones take whatever status the parser
     * gives them.
     */
    private void getList(){
        getXMPPTCPConnection().sendIqRequestAsync(new QueryMyGroupChatIQ()).onSuccess(new SuccessCallback<IQ>() {
            @Override
            public void onSuccess(IQ iq) {
                // The cast assumes the reply is an UnparsedIQ, whose raw content XmlParser reads.
                UnparsedIQ unparsedIQ = (UnparsedIQ) iq;
                try {
                    // This collection is reused below as the set of groups known before this
                    // refresh when looking for new ones.
                    Collection<GroupChatBean> oldList = getCache().getValues();
                    for (GroupChatBean groupChatBean : oldList) {
                        // The reset must come before the new list is applied, so that a listed
                        // group's parsed status wins over the 0.
                        groupChatBean.setStatus(0);
                        getCache().put(groupChatBean.getId(),groupChatBean);
                    }
                    // If parsing throws, the status resets above have already been written and no
                    // new groups are added.
                    List<GroupChatBean> newList = XmlParser.parseGroupChatList(unparsedIQ.getContent().toString());
                    for (GroupChatBean groupChatBean:newList){
                        getCache().put(groupChatBean.getId(),groupChatBean);
                    }
                    // With an empty cache every listed group would look new, so nothing is
                    // reported as joined offline.
                    if(oldList.size() == 0){
                        return;
                    }
                    // 离线期间加入的群聊：新列表中有而旧缓存中没有
                    final ArrayList<String> offlineJoined = new ArrayList<>();
                    // Compares ids by nested scan with no early break, so it costs old size times
                    // new size. Example: old ids {a, b} and new ids {b, c} give offlineJoined =
                    // [c].
                    for(GroupChatBean newBean:newList){
                        boolean find = false;
                        for(GroupChatBean oldBean:oldList){
                            if(TextUtils.equals(oldBean.getId(),newBean.getId())){
                                find = true;
                            }
                        }
                        if (!find) {
                            offlineJoined.add(newBean.getId());
                            // Each new group gets a GROUP_CHAT conversation stamped with the
                            // current time. An existing conversation for that group id is reused
                            // and updated, and one is created only if none is found.
                            ConversationManager conversationManager = JMClient.SINGLETON.getConversationManager();
                            ConversationBean conversationBean = conversationManager
                                    .getByTypeAndToUserId(MessageType.GROUP_CHAT.getValue(), newBean.getId());
                            if (conversationBean == null) {
                                conversationBean = new ConversationBean();
                            }
                            conversationBean.setLastMsgTimestamp(System.currentTimeMillis());
                            conversationBean.setToUserId(newBean.getId());
                            conversationBean.setType(MessageType.GROUP_CHAT.getValue());
                            conversationManager.insertOrUpdate(conversationBean);
                        }
                    }
                    // The login name is read before posting so that every listener gets the same
                    // value as the joining participant.
                    final String currentLoginName = JMClient.SINGLETON.getUserBean().getLoginName();
                    // Listeners run through the handler, one join call per new group per listener,
                    // with null for the last two arguments.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            for (String groupChatJid:offlineJoined){
                                for(GroupChatStatusListener listener:mGroupChatStatusListeners){
                                    listener.join(groupChatJid,currentLoginName,null,null);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any parse or conversation failure is only logged, and the listeners are not
                    // notified.
                    Log.e(TAG,"解析群聊列表失败：",e);
                }
            }
        }).onError(new ExceptionCallback<Exception>() {
            @Override
            public void processException(Exception e) {
                // On a failed request the cache and listeners are left untouched.
                Log.e(TAG,"获取群聊列表失败：",e);
            }
        });
    }


    /**
     * 获取群聊列表
     */
    public void getMyGroupList(final JMCallback<List<GroupChatBean>> jmCallback){
        // Reads the cache on the executor and posts the result through the handler, so the
        // callback never runs on the caller's stack.
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Collection<GroupChatBean> collection = getCache().getValues();
                    // Copies the cached values into a new list, so changing the delivered list
                    // does not change the cache's collection.
                    List<GroupChatBean> myGroupChats = new ArrayList<>(collection);
                    getHandler().post(new SuccessRunnable<>(jmCallback,myGroupChats));
                } catch (Exception e) {
                    getHandler().post(new FailureRunnable<List<GroupChatBean>>(jmCallback,e));
                }
            }
        });
    }

    /**
     *  从缓存中取出群聊信息
     * @param id 群聊id
     */
    public GroupChatBean getGroupChatById(String id){
        // Synchronous cache-only lookup that returns null when the id is not cached. getGroupChat
        // falls back to the server instead.
        return getCache().get(id);
    }

    /**
     * 获取群聊服务地址
     */
     String getGroupChatService(){
        // The configured service until the constructor's discovery task has finished.
        return mGroupChatService;
    }

    /**
     * 设置群内是否显示成员昵称
     * @param groupChatId 要操作的id地址
     * @param show 是否显示
     * @param jmCallback 回调
     */
    public void setDisplayOccupantName(final String groupChatId,final int show, final JMCallback<Integer> jmCallback){
        // Sends the setting and matches the reply by stanza id. On a result it loads the bean,
        // from the cache or the server, to record show locally. If that load fails, the callback
        // still gets success with show, because the server's reply alone decides success.
        try {
            final GroupChatDisplayOccupantNameIQ groupChatDisplayOccupantNameIQ = new GroupChatDisplayOccupantNameIQ(getGroupChatJidByLocalPart(groupChatId),show);
            mConnection.sendAsync(groupChatDisplayOccupantNameIQ, new StanzaIdFilter(groupChatDisplayOccupantNameIQ.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ unparsedIQ) {
                    if (unparsedIQ.getType() == IQ.Type.result) {
                        getGroupChat(groupChatId, new JMCallback<GroupChatBean>() {
                            @Override
                            public void onSuccess(GroupChatBean groupChatBean) {
                                groupChatBean.setShowGroupChatMemberNickname(show);
                                getCache().put(groupChatBean.getId(),groupChatBean);
                                getHandler().post(new SuccessRunnable<>(jmCallback,show));
                            }

                            @Override
                            public void onFailure(Exception e) {
                                getHandler().post(new SuccessRunnable<>(jmCallback,show));
                            }
                        });
                    } else {
                        // Any non-result reply is reported as a failure with a null exception.
                        getHandler().post(new FailureRunnable<Integer>(jmCallback, null));
                    }
                }
            });
        } catch (XmppStringprepException e) {
            // Reached when the group id is not a valid JID localpart or the current service domain
            // is not a valid domain part.
            e.printStackTrace();
            getHandler().post(new FailureRunnable<Integer>(jmCallback, e));
        }
    }

    /**
     * 根据群id获取群Jid
     * @param groupId 要查找的群id
     * @return the entity bare jid
     */
    private EntityBareJid getGroupChatJidByLocalPart(String groupId) throws XmppStringprepException {
        return JidCreate.entityBareFrom(Localpart.from(groupId),Domainpart.from(mGroupChatService));
    }


    /**
     * 本地获取群聊   先从缓存中拿   没有就去服务端查询
     * @param groupChatId 群聊id
     * @param jmCallback 回调
     */
    public void getGroupChat(final String groupChatId, final JMCallback<GroupChatBean> jmCallback){
        // A cache hit is still delivered by posting to the handler, so the callback runs the same
        // way whether the bean was cached or fetched.
        GroupChatBean groupChatBean = getCache().get(groupChatId);
        if (groupChatBean != null) {
            getHandler().post(new SuccessRunnable<>(jmCallback,groupChatBean));
            return;
        }
        // On a miss it queries the server, which also stores the fetched bean in the cache.
        getGroupChatFromServerAsync(groupChatId,jmCallback);
    }


    /**
     * 去服务端查询群聊信息   然后更新到缓存中
     *
     * @param groupChatId 群聊id
     * @param jmCallback 回调
     */
    public void getGroupChatFromServerAsync(final String groupChatId, final JMCallback<GroupChatBean> jmCallback){
        try {
            // Builds the same groupId@service JID as getGroupChatJidByLocalPart, reading
            // mGroupChatService at call time.
            getXMPPTCPConnection().sendIqRequestAsync(new QueryGroupChatInfoIQ(JidCreate
                            .entityBareFrom(Localpart.from(groupChatId), Domainpart.from(mGroupChatService))))
                    .onSuccess(new SuccessCallback<IQ>() {
                        @Override
                        public void onSuccess(IQ iq) {
                            UnparsedIQ unparsedIQ = (UnparsedIQ) iq;
                            try {
                                List<GroupChatBean> groupChats = XmlParser.parseGroupChatList(unparsedIQ.getContent().toString());
                                // The reply must hold exactly one group. Zero groups, several
                                // groups or a null list are reported as "server error".
                                if(groupChats != null && groupChats.size() == 1){
                                    GroupChatBean groupChatBean = groupChats.get(0);
                                    getCache().put(groupChatBean.getId(),groupChatBean);
                                    getHandler().post(new SuccessRunnable<>(jmCallback,groupChatBean));
                                }else {
                                    getHandler().post(new FailureRunnable<GroupChatBean>(jmCallback, new Exception("server error")));
                                }

                            } catch (DocumentException e) {
                                // Only DocumentException is caught around parsing. Other failures
                                // there do not reach this callback.
                                getHandler().post(new FailureRunnable<GroupChatBean>(jmCallback, e));
                            }
                        }
                    }).onError(new ExceptionCallback<Exception>() {
                @Override
                public void processException(Exception e) {
                    getHandler().post(new FailureRunnable<GroupChatBean>(jmCallback, e));
                }
            });
        } catch (Exception e) {
            // Catches JID building failures and exceptions thrown while sending the request.
            e.printStackTrace();
            getHandler().post(new FailureRunnable<GroupChatBean>(jmCallback, e));
        }

    }

    /**
     * Blocking form of getGroupChatFromServerAsync that waits on the calling thread for the reply.
     * It returns null on any exception, on a non-result or non-UnparsedIQ reply, or when the reply
     * does not hold exactly one group. It caches and returns the bean otherwise.
     */
    public GroupChatBean getGroupChatFromServer(String groupChatId){
        try {
            IQ iq = getXMPPTCPConnection().sendIqRequestAndWaitForResponse(new QueryGroupChatInfoIQ(JidCreate
                    .entityBareFrom(Localpart.from(groupChatId), Domainpart.from(mGroupChatService))));
            if(iq.getType() == IQ.Type.result && iq instanceof UnparsedIQ){
                UnparsedIQ unparsedIQ = (UnparsedIQ) iq;
                List<GroupChatBean> groupChats = XmlParser.parseGroupChatList(unparsedIQ.getContent().toString());
                if(groupChats.size() == 1 ) {
                    GroupChatBean groupChatBean = groupChats.get(0);
                    getCache().put(groupChatBean.getId(),groupChatBean);
                    return groupChatBean;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 设置群勿扰
     *
     * @param groupChatId 群聊id
     * @param disturbStatus 群聊勿扰状态
     * @param jmCallback 回调
     */
    public void setDoNotDisturb(final String groupChatId, final int disturbStatus, final JMCallback<Integer> jmCallback) {
        // Same flow as setDisplayOccupantName: the server's result decides success, and the cached
        // bean's do-not-disturb value is updated only if the bean can be loaded.
        try {
            final GroupChatDoNotDisturbIQ groupChatDoNotDisturbIQ = new GroupChatDoNotDisturbIQ(getGroupChatJidByLocalPart(groupChatId),disturbStatus);
            mConnection.sendAsync(groupChatDoNotDisturbIQ, new StanzaIdFilter(groupChatDoNotDisturbIQ.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ unparsedIQ) {
                    if (unparsedIQ.getType() == IQ.Type.result) {
                        getGroupChat(groupChatId, new JMCallback<GroupChatBean>() {
                            @Override
                            public void onSuccess(GroupChatBean groupChatBean) {
                                groupChatBean.setDoNotDisturb(disturbStatus);
                                // Stores under the requested groupChatId rather than the bean's
                                // own id.
                                getCache().put(groupChatId,groupChatBean);
                                getHandler().post(new SuccessRunnable<>(jmCallback,disturbStatus));
                            }

                            @Override
                            public void onFailure(Exception e) {
                                getHandler().post(new SuccessRunnable<>(jmCallback,disturbStatus));
                            }
                        });
                    } else {
                        // Non-result replies fail with a fixed "set Disturb failed" message, not a
                        // null exception.
                        getHandler().post(new FailureRunnable<Integer>(jmCallback, new Exception("set Disturb failed")));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getHandler().post(new FailureRunnable<Integer>(jmCallback, e));
        }
    }


    /**
     * 设置置顶
     *
     * @param groupChatId 群聊id
     * @param isTop 群是否置顶
     * @param jmCallback 回调
     */
    public void setTop(final String groupChatId, final int isTop, final JMCallback<Integer> jmCallback) {
        // Same flow as setDoNotDisturb, setting the cached bean's top flag to isTop only after a
        // result reply.
        try {
            final GroupChatTopIQ groupChatTopIQ = new GroupChatTopIQ(getGroupChatJidByLocalPart(groupChatId),isTop);
            mConnection.sendAsync(groupChatTopIQ, new StanzaIdFilter(groupChatTopIQ.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ unparsedIQ) {
                    if (unparsedIQ.getType() == IQ.Type.result) {
                        getGroupChat(groupChatId, new JMCallback<GroupChatBean>() {

                            @Override
                            public void onSuccess(GroupChatBean groupChatBean) {
                                groupChatBean.setTop(isTop);
                                getCache().put(groupChatId,groupChatBean);
                                getHandler().post(new SuccessRunnable<>(jmCallback,isTop));
                            }

                            @Override
                            public void onFailure(Exception e) {
                                getHandler().post(new SuccessRunnable<>(jmCallback,isTop));
                            }
                        });
                    } else {
                        getHandler().post(new FailureRunnable<Integer>(jmCallback, new Exception("set Top failed")));
                    }

                }
            });
        } catch (Exception e) {
            // Covers JID building and send failures, reported through the handler like the other
            // setters.
            getHandler().post(new FailureRunnable<Integer>(jmCallback, e));
        }
    }


    /**
     * 群主转让群聊
     *
     * @param jidNickname 群聊id
     * @param newOwner     新的群主
     */
    public void transferOwner(final String jidNickname, final String newOwner) {
        // Fire and forget. sendStanza does not wait for a reply, there is no callback, and
        // exceptions are dropped. The new owner is addressed as a full JID on Constant.XMPP_DOMAIN
        // with the ANDROID resource and passed as a string.
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    mConnection.sendStanza(new TransferGroupChatOwnerIQ(getGroupChatJidByLocalPart(jidNickname),JidCreate.entityFullFrom(newOwner, Constant.XMPP_DOMAIN, Resource.ANDROID.getValue()).toString()));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 添加群聊状态监听
     */
    public void addGroupChatStatusListener(GroupChatStatusListener groupChatStatusListener){
       // Duplicates are not checked, so a listener added twice receives each join twice.
       mGroupChatStatusListeners.add(groupChatStatusListener);
    }

    /**
     * 添加群聊状态监听
     */
    public void addGroupChatStatusListener(List<GroupChatStatusListener> groupChatStatusListeners){
        // Appends every listener in the given list, in order.
        mGroupChatStatusListeners.addAll(groupChatStatusListeners);
    }

    /**
     * 移除群聊状态监听
     */
    public void removeGroupChatStatusListener(GroupChatStatusListener groupChatStatusListener) {
        // List.remove drops only the first matching entry.
        mGroupChatStatusListeners.remove(groupChatStatusListener);
    }

    /**
     * 创建群聊
     *
     * @param name      群聊名称
     * @param friendIds 群聊好友列表
     * @param jmCallback 回调
     */
    public void createGroupChat(String name, List<String> friendIds, JMCallback<NonFriendsBean> jmCallback){
        // Creates the group with a null description.
        createGroupChat(name,friendIds,null,jmCallback);
    }
    /**
     * 创建群聊
     *
     * @param name      群聊名称
     * @param friendIds 群聊好友列表
     * @param desc      群聊描述
     * @param jmCallback 回调
     */
    public void createGroupChat(String name, List<String> friendIds, String desc, JMCallback<NonFriendsBean> jmCallback) {
        try {
            final List<EntityBareJid> entityBareJidList = new ArrayList<>();
            // Each friend id becomes id@XMPP_DOMAIN. A null friendIds throws NullPointerException
            // here, which the catch at 479 reports as a failure.
            for(String friendId : friendIds){
                entityBareJidList.add(JidCreate.entityBareFrom(Localpart.from(friendId),Domainpart.from(Constant.XMPP_DOMAIN)));
            }
            // The request goes to the service domain itself, not to a group JID, because the
            // server picks the new group's id.
            final GroupChatCreateIQ groupChatCreateIQ = new GroupChatCreateIQ(JidCreate.domainBareFrom(mGroupChatService),entityBareJidList,name,desc);
            mConnection.sendAsync(groupChatCreateIQ, new StanzaIdFilter(groupChatCreateIQ.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ iq) {
                    try {
                        // Non-friends are parsed from the reply whenever its content is non-empty,
                        // and are null when it is empty.
                        List<String> nonFriends = !TextUtils.isEmpty(iq.getContent().toString())?XmlParser.parseNonFriends(iq.getContent().toString()):null;
                        if(iq.getType() == IQ.Type.result){
                            // The new group id is the localpart of the reply's sender. A sender
                            // with no localpart throws here, and the catch at 473 turns that into
                            // a failure.
                            String groupId = iq.getFrom().getLocalpartOrNull().asUnescapedString();
                            NonFriendsBean nonFriendsBean = new NonFriendsBean(groupId, nonFriends);
                            getHandler().post(new SuccessRunnable<>(jmCallback,nonFriendsBean));
                        }else {
                            // A non-result reply fails with a null exception, and any parsed
                            // non-friends list is dropped.
                            getHandler().post(new FailureRunnable<NonFriendsBean>(jmCallback, null));
                        }
                    } catch (Exception e) {
                        getHandler().post(new FailureRunnable<NonFriendsBean>(jmCallback, e));
                    }

                }
            });
        } catch (Exception e) {
            getHandler().post(new FailureRunnable<NonFriendsBean>(jmCallback, e));
        }
    }

    /**
     * 邀请群聊成员
     *
     * @param groupChatId 群聊id
     * @param friendIds   需要邀请的好友id列表
     * @param jmCallback 回调
     */
    public void sendGroupChatInvitation(final String groupChatId, final List<String> friendIds, final JMCallback<Object> jmCallback) {
        try {
            final List<EntityBareJid> entityBareJidList = new ArrayList<>();
            // A null or empty list still sends the invitation, carrying an empty JID list.
            if (friendIds != null && friendIds.size() > 0) {
                for(String friendId : friendIds){
                    entityBareJidList.add(JidCreate.entityBareFrom(Localpart.from(friendId),Domainpart.from(Constant.XMPP_DOMAIN)));
                }
            }
            GroupChatInvitationIQ groupChatInvitationIQ = new GroupChatInvitationIQ(getGroupChatJidByLocalPart(groupChatId), entityBareJidList);
            mConnection.sendAsync(groupChatInvitationIQ, new StanzaIdFilter(groupChatInvitationIQ.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ unparsedIQ) {
                    if (IQ.Type.result == unparsedIQ.getType()) {
                        // Success carries Boolean true, and the cache and member count are not
                        // touched here.
                        getHandler().post(new SuccessRunnable<>(jmCallback, true));
                    } else {
                        getHandler().post(new FailureRunnable<Object>(jmCallback, null));
                    }
                }
            });
        } catch (Exception e) {
            getHandler().post(new FailureRunnable<Object>(jmCallback, e));
        }
    }


    /**
     * 踢出群聊
     *
     * @param groupId 群聊id
     * @param friendIds 踢出人员id列表
     * @param reason 原因
     * @param jmCallback 回调
     */
    public void kick(String groupId, List<String> friendIds,String reason, final JMCallback<Boolean> jmCallback) {
        try {
            final List<EntityBareJid> entityBareJids = new ArrayList<>();
            // Same conversion as the invitation: a null or empty list sends a kick with no
            // members.
            if (friendIds != null && friendIds.size() > 0) {
                for(String friendId : friendIds){
                    entityBareJids.add(JidCreate.entityBareFrom(Localpart.from(friendId),Domainpart.from(Constant.XMPP_DOMAIN)));
                }
            }
            GroupChatOccupantsKickIQ groupChatOccupantsKickIQ = new GroupChatOccupantsKickIQ(getGroupChatJidByLocalPart(groupId),entityBareJids,reason);
            mConnection.sendAsync(groupChatOccupantsKickIQ, new StanzaIdFilter(groupChatOccupantsKickIQ.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ unparsedIQ) {
                    if (IQ.Type.result == unparsedIQ.getType()) {
                        getHandler().post(new SuccessRunnable<>(jmCallback, true));
                    } else {
                        getHandler().post(new FailureRunnable<Boolean>(jmCallback, null));
                    }
                }
            });
        } catch (Exception e) {
            getHandler().post(new FailureRunnable<Boolean>(jmCallback, e));
        }
    }

    /**
     * Delegates with no reason and no callback.
     */
    public void kick(String groupId, List<String> friendIds){
        kick(groupId,friendIds,null,null);
    }

    /**
     * Delegates with the given reason and no callback.
     */
    public void kick(String groupId, List<String> friendIds,String reason){
        kick(groupId,friendIds,reason,null);
    }

    /**
     * 更新群聊名称
     *
     * @param groupId 群聊id
     * @param groupName 群聊名称
     * @param jmCallback 回调
     */
    public void updateGroupChatName(String groupId, String groupName, final JMCallback<Object> jmCallback) {
        try {
            // Unlike the other setters, this uses sendIqRequestAsync, so a failed send or missing
            // reply reaches onError. The cached bean's name is not changed here.
            GroupChatInfoIQ iq = new GroupChatInfoIQ(getGroupChatJidByLocalPart(groupId)).setRoomName(groupName);
            mConnection.sendIqRequestAsync(iq).onSuccess(new SuccessCallback<IQ>() {
                @Override
                public void onSuccess(IQ iq) {
                    // A reply that is not a result fails with a null exception. A result gives
                    // success with a null value.
                    if(iq.getType() != IQ.Type.result){
                        getHandler().post(new FailureRunnable<Object>(jmCallback, null));
                        return;
                    }
                    getHandler().post(new SuccessRunnable<Object>(jmCallback, null));
                }
            }).onError(new ExceptionCallback<Exception>() {
                @Override
                public void processException(Exception e) {
                    getHandler().post(new FailureRunnable<Object>(jmCallback, e));
                }
            });
        } catch (Exception e) {
            getHandler().post(new FailureRunnable<Object>(jmCallback, e));
        }
    }

    public void updateGroupChatName(String groupId, String groupName){
        // Delegates with no callback.
        updateGroupChatName(groupId,groupName,null);
    }

    /**
     * 更新群聊头像
     *
     * @param groupChatId 群聊id
     * @param avatar 群聊头像地址
     * @param jmCallback 回调
     */
    public void updateGroupChatImage(String groupChatId, String avatar, final JMCallback<Object> jmCallback) {
        try {
            // setRoomImg returns the IQ, so the builder result is what gets sent. The cached bean
            // is not updated.
            GroupChatInfoIQ iq = new GroupChatInfoIQ(getGroupChatJidByLocalPart(groupChatId)).setRoomImg(avatar);
            mConnection.sendAsync(iq, new StanzaIdFilter(iq.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ unparsedIQ) {
                    if(unparsedIQ.getType() == IQ.Type.result){
                        getHandler().post(new SuccessRunnable<Object>(jmCallback, null));
                    }else {
                        getHandler().post(new FailureRunnable<Object>(jmCallback, new Exception("server error")));
                    }
                }
            });
        } catch (Exception e) {
            getHandler().post(new FailureRunnable<Object>(jmCallback, e));
        }
    }

    public void updateGroupChatImage(String groupChatId, String image){
        // Delegates with no callback.
        updateGroupChatImage(groupChatId,image,null);
    }

    /**
     * 更新群聊成员昵称
     *
     * @param groupChatId 群聊id
     * @param nickname 群聊成员昵称
     * @param jmCallback 回调
     */
    public void updateOccupantName(String groupChatId, String nickname, final JMCallback<Object> jmCallback) {
        try {
            // Sends the user's new nickname for this group. Success carries null, and the cache is
            // not touched.
            GroupChatOccupantNameIQ iq = new GroupChatOccupantNameIQ(getGroupChatJidByLocalPart(groupChatId),nickname);
            mConnection.sendAsync(iq, new StanzaIdFilter(iq.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ unparsedIQ) {
                    if(unparsedIQ.getType() == IQ.Type.result){
                        getHandler().post(new SuccessRunnable<Object>(jmCallback, null));
                    }else {
                        getHandler().post(new FailureRunnable<Object>(jmCallback, new Exception("server error")));
                    }
                }
            });
        } catch (Exception e) {
            getHandler().post(new FailureRunnable<Object>(jmCallback, e));
        }
    }

    public void updateOccupantName(String groupChatId, String nickname){
        // Delegates with no callback.
        updateOccupantName(groupChatId,nickname,null);
    }

    /**
     * 离开群聊
     *
     * @param groupChatId 群聊id
     * @param jmCallback 回调
     */
    public void leave(final String groupChatId, final JMCallback<Object> jmCallback) {
        try {
            // The cached bean is left as is after leaving. Only a later getList marks it with
            // status 0, when the server no longer lists it.
            GroupChatLeaveIQ iq = new GroupChatLeaveIQ(getGroupChatJidByLocalPart(groupChatId));
            mConnection.sendAsync(iq,new StanzaIdFilter(iq.getStanzaId()) {
                @Override
                public void processStanza(UnparsedIQ unparsedIQ) {
                    if (unparsedIQ.getType() == IQ.Type.result) {
                        getHandler().post(new SuccessRunnable<Object>(jmCallback, null));
                    } else {
                        getHandler().post(new FailureRunnable<Object>(jmCallback, new Exception("server error")));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getHandler().post(new FailureRunnable<Object>(jmCallback, e));
        }
    }

    public void leave(String groupChatId){
        // Delegates with no callback.
        leave(groupChatId,null);
    }

    /**
     * 更新群聊集合中的群聊成员数
     *
     * @param groupChatId 群聊id
     * @param state 1 成员数加一，其他值成员数减一
     */
    public void updateCacheWithOccupantsCount(String groupChatId,int state){
        // Returns without change when the group is not cached.
        GroupChatBean groupChatBean = getCache().get(groupChatId);
        if(groupChatBean == null){
            return;
        }
        // Only state 1 adds a member, and every other value removes one. For example, a count of 5
        // becomes 6 for state 1 and 4 for state 0 or 2.
        if(state == 1){
            groupChatBean.setMemberCount(groupChatBean.getMemberCount() + 1);
        }else {
            groupChatBean.setMemberCount(groupChatBean.getMemberCount() - 1);
        }
        // The changed bean is written back so that both cache levels hold the new count.
        getCache().put(groupChatId,groupChatBean);
    }

    /**
     * 判断用户是否已经加入到群聊中
     *
     * @param groupChatId 群聊id
     */
    public boolean isJoined(String groupChatId){
        // An uncached group counts as not joined. Otherwise the answer comes from the bean's own
        // joined().
        GroupChatBean groupChatBean = getCache().get(groupChatId);
        return groupChatBean != null && groupChatBean.joined();
    }

}
