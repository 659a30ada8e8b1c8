/*
 * Fetches a group chat's member list from the XMPP server, caches each member's details under a
 * key built from the room localpart and the login name, and reads or patches those cached entries.
 * Server fetches run on the base class executor, send an IQ asynchronously, and report results or
 * errors to the callback by posting to the handler. Lookups check the memory tier before the
 * database tier of the double cache, and updates change only members that are already cached.
 */
package com.mivato.jmessagemodule.manager;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.cache.GroupChatMemberDatabaseCache;
import com.mivato.jmessagemodule.cache.GroupChatMemberDoubleCache;
import com.mivato.jmessagemodule.cache.MemoryCache;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.packet.GroupChatOccupantsIQ;
import com.mivato.jmessagemodule.packet.StanzaIdFilter;
import com.mivato.jmessagemodule.util.FailureRunnable;
import com.mivato.jmessagemodule.util.SuccessRunnable;
import com.mivato.jmessagemodule.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;

/**
 * 群聊成员管理器
 */
public class GroupChatMemberManager extends AbsManager<String, UserDetailBean> {
    /**
     * Kept alongside the base class copy because it is used here to send the occupants IQ.
     */
    private final XMPPTCPConnection mConnection;

    public GroupChatMemberManager(XMPPTCPConnection connection) {
        super(connection, new GroupChatMemberDoubleCache(
                new MemoryCache<>(),
                new GroupChatMemberDatabaseCache()));
        this.mConnection = connection;
    }

    public void getOccupantsFromServer(final String localpart,
                                       final JMCallback<List<UserDetailBean>> callback) {
        // Passes save as false, so the members reach only the callback and nothing is cached.
        getOccupantsFromServer(localpart, callback, false);
    }

    public void getOccupantsFromServer(final String localpart,
                                       final JMCallback<List<UserDetailBean>> callback,
                                       final boolean save) {
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds the room JID from the localpart and the group chat service domain. A
                    // malformed part throws here, and the outer catch turns that into a failure
                    // callback.
                    GroupChatOccupantsIQ request = new GroupChatOccupantsIQ(
                            JidCreate.entityBareFrom(Localpart.from(localpart),
                                    Domainpart.from(JMClient.SINGLETON.getGroupChatManager().getGroupChatService())));
                    // The filter matches on this request's stanza id, so only the reply to this
                    // request is parsed.
                    mConnection.sendAsync(request, new StanzaIdFilter(request.getStanzaId()) {
                        @Override
                        public void processStanza(UnparsedIQ unparsedIQ) {
                            try {
                                List<UserDetailBean> userBean = XmlParser.parseGroupChatOccupants(localpart, unparsedIQ.getContent().toString());
                                // The callback gets a new list, so changes the caller makes to it
                                // do not touch the list iterated below. Success is posted before
                                // saving, so the callback can run before the cache is filled.
                                getHandler().post(new SuccessRunnable<>(callback, new ArrayList<UserDetailBean>(userBean)));
                                if (save) {
                                    for (UserDetailBean bean : userBean) {
                                        // Null entries from the parser are skipped rather than
                                        // cached.
                                        if (bean == null) {
                                            continue;
                                        }
                                        getCache().put(GroupChatMemberDoubleCache.getKey(localpart, bean.getLoginName()),
                                                bean);
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure or a cache failure inside the reply handler also
                                // ends as a failure callback.
                                e.printStackTrace();
                                getHandler().post(new FailureRunnable<>(callback, e));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    getHandler().post(new FailureRunnable<>(callback, e));
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and reads the two tiers directly. It returns null
     * when neither tier has the key.
     */
    public UserDetailBean getOccupant(String localPart, String loginName) {
        GroupChatMemberDoubleCache cache = ((GroupChatMemberDoubleCache) getCache());
        String key = GroupChatMemberDoubleCache.getKey(localPart, loginName);
        UserDetailBean userDetailBean = cache.getMemoryCache().get(key);
        if (userDetailBean != null) {
            return userDetailBean;
        }
        userDetailBean = cache.getDatabaseCache().get(key);
        if (userDetailBean != null) {
            return userDetailBean;
        }
        return null;
    }

    /**
     * 将userBean的头像、备注、昵称更新到缓存中已有的群聊成员数据
     */
    public void updateCache(final String localPart, final UserDetailBean userBean) {
        // Invalid input is ignored silently. No callback exists to report it.
        if (userBean == null || TextUtils.isEmpty(localPart)) {
            return;
        }
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                String loginName = userBean.getLoginName();
                String key = GroupChatMemberDoubleCache.getKey(localPart, loginName);
                // Only an existing entry is changed, so a member not yet cached is not inserted.
                // Head image, remark and nickname are copied over even when they are null in
                // userBean.
                UserDetailBean bean = getCache().get(key);
                if (bean != null) {
                    bean.setHeadImg(userBean.getHeadImg());
                    bean.setRemark(userBean.getRemark());
                    bean.setNickname(userBean.getNickname());
                    // Writes the modified bean back so both tiers receive the change.
                    getCache().put(key,bean);
                }
            }
        });
    }

    /**
     * 外部添加群聊单个成员数据到缓存
     */

    public void insertToCache(String localPart, String loginName, UserDetailBean bean) {
        // Unlike updateCache, this writes synchronously, and it does not check localPart or
        // loginName.
        if (bean == null) {
            return;
        }
        getCache().put(GroupChatMemberDoubleCache.getKey(localPart, loginName),
                bean);
    }
}
