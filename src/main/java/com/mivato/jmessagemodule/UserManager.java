/*
 * Resolves user profiles by combining local tables for users, apps, friends and group-chat
 * members. When no local user row exists, it falls back to XMPP IQ requests over the shared
 * connection. Server replies are parsed into a UserDetailBean and written back to the user and app
 * tables. They are also pushed into the friend and group-member caches held by JMClient, and
 * delivered to a JMCallback posted onto the main thread through mHandler. Profile edits and the
 * login-info lookup also travel as IQ stanzas on the same connection; edits run on a cached thread
 * pool, while the login lookup blocks the caller.
 */
package com.mivato.jmessagemodule;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.AppBean;
import com.mivato.jmessagemodule.db.bean.FriendBean;
import com.mivato.jmessagemodule.db.bean.GroupChatMemberBean;
import com.mivato.jmessagemodule.db.bean.UserBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.db.dbmodule.condition.Where;
import com.mivato.jmessagemodule.db.dbmodule.dao.IBaseDao;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.jmessagemodule.packet.GetLoginInfoIQ;
import com.mivato.jmessagemodule.packet.GetUserInfoIQ;
import com.mivato.jmessagemodule.packet.QueryFriendIQ;
import com.mivato.jmessagemodule.packet.QueryUserInfoIQ;
import com.mivato.jmessagemodule.packet.StanzaIdFilter;
import com.mivato.jmessagemodule.packet.UploadUserIconIQ;
import com.mivato.jmessagemodule.util.FailureRunnable;
import com.mivato.jmessagemodule.util.SuccessRunnable;
import com.mivato.jmessagemodule.util.XmlParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dom4j.DocumentException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;

public class UserManager {
    private static final String TAG = "UserManager";
    /**
     * Network-thread results are posted through this main-looper handler, so the asynchronous
     * paths deliver JMCallback results on the UI thread.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    private XMPPTCPConnection mXMPPTCPConnection;
    /**
     * Unbounded cached pool used only by updateUserInfo, to build and send the edit stanza off the
     * caller's thread.
     */
    private ExecutorService mExecutorService= Executors.newCachedThreadPool();
    private final IBaseDao<UserBean> mUserDao;
    private final IBaseDao<AppBean> mAppDao;
    private final IBaseDao<FriendBean> mFriendDao;
    private final IBaseDao<GroupChatMemberBean> mGroupChatMemberBeanDao;

    /**
     * All four DAOs are fetched once from the DatabaseManager singleton, so the database must
     * already be available when this package-private constructor runs.
     */
    UserManager(XMPPTCPConnection connection) {
        mXMPPTCPConnection = connection;
        mUserDao = DatabaseManager.getInstance().getDaoByClass(UserBean.class);
        mAppDao = DatabaseManager.getInstance().getDaoByClass(AppBean.class);
        mFriendDao = DatabaseManager.getInstance().getDaoByClass(FriendBean.class);
        mGroupChatMemberBeanDao = DatabaseManager.getInstance().getDaoByClass(GroupChatMemberBean.class);
    }

    /**
     * Sends an UploadUserIconIQ carrying content and index for the logged-in account; on a result
     * stanza that XmlParser accepts, the in-memory JMClient user bean is changed to match before
     * success is posted.
     */
    public void updateUserInfo(final String content, int index, final JMCallback jmCallback){
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadUserIconIQ iQ=new UploadUserIconIQ(
                            JMClient.SINGLETON.getUserBean().getSysAccount(), content, index);
                    // The StanzaIdFilter subclass both matches the reply by stanza id and handles
                    // it, so only the reply to this request reaches processStanza.
                    mXMPPTCPConnection.sendAsync(iQ, new StanzaIdFilter(iQ.getStanzaId()) {
                        @Override
                        public void processStanza(final UnparsedIQ stanza) {
                            if (stanza.getType() == IQ.Type.result
                                    && XmlParser.parseChangeUserInfoResult(stanza.getContent().toString())){
                                // index picks the field: 1 is the user name, 2 the image URL, 3
                                // the signature; any other value leaves the local bean as it is
                                // but still posts success.
                                if (index == 1) {
                                    JMClient.SINGLETON.getUserBean().setUserName(content);
                                }else if (index == 2){
                                    JMClient.SINGLETON.getUserBean().setImgUrl(content);
                                }else if (index==3){
                                    JMClient.SINGLETON.getUserBean().setSignature(content);
                                }
                                mHandler.post(new SuccessRunnable(jmCallback, null));
                            }else {
                                // Reached both for a non-result reply type and for a result that
                                // the parser rejects.
                                mHandler.post(new FailureRunnable(jmCallback, new Exception("update userInfo failed")));
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception while building or sending is printed and reported to
                    // jmCallback as a failure.
                    e.printStackTrace();
                    mHandler.post(new FailureRunnable(jmCallback, e));
                }
            }
        });
    }

    /**
     * 获取用户详细信息
     *
     * @param loginName   用户登录名
     * @param jmCallback 返回用户详细信息
     */
    public void getUser(@NonNull String loginName, JMCallback<UserDetailBean> jmCallback) {
        // Each shorter getUser overload funnels into the four-argument form, passing null for the
        // omitted group id or user type.
        getUser(loginName, null, null, jmCallback);
    }

    /**
     * 获取用户详细信息
     *
     * @param loginName      用户登录名
     * @param groupChatId 群聊id
     * @param jmCallback    返回用户详细信息
     */
    public void getUser(@NonNull String loginName, @NonNull String groupChatId, JMCallback<UserDetailBean> jmCallback) {
        getUser(loginName, groupChatId, null, jmCallback);
    }

    /**
     * 获取用户详细信息
     *
     * @param loginName 用户登录名
     * @param userType 用户类型
     * @param jmCallback    返回用户详细信息
     */
    public void getUser(@NonNull String loginName, @Nullable UserType userType, JMCallback<UserDetailBean> jmCallback) {
        getUser(loginName, null, userType, jmCallback);
    }

    /**
     * 获取用户详细信息
     *
     * @param loginName      用户登录名
     * @param userType 用户类型
     * @param groupChatId 群聊id
     * @param jmCallback    返回用户详细信息
     */
    public void getUser(@NonNull String loginName, @Nullable String groupChatId, @Nullable UserType userType, JMCallback<UserDetailBean> jmCallback) {
        // When a UserBean row exists, the detail is built purely from local tables and userType is
        // ignored; otherwise the whole request goes to getUserDetail. On the local path the
        // callback runs synchronously on the calling thread, not through mHandler.
        UserDetailBean userDetailBean = new UserDetailBean();
        //查询userBean，若userBean为null，则进一步从服务器查询
        UserBean userBean = mUserDao.selectById(loginName);
        if (userBean == null) {
            getUserDetail(loginName, groupChatId, userType, jmCallback);
            return;
        }
        userDetailBean.setLoginName(userBean.getLoginName());
        userDetailBean.setNickname(userBean.getNickname());
        userDetailBean.setHeadImg(userBean.getHeadImg());
        userDetailBean.setType(userBean.getType());
        userDetailBean.setPhoneNumber(userBean.getPhoneNumber());
        userDetailBean.setEmail(userBean.getEmail());
        //查询app类，存在则设置机器登录名字段
        AppBean appBean = mAppDao.selectById(loginName);
        // App, friend and group rows are optional; a missing row leaves those fields at their
        // UserDetailBean defaults.
        if (appBean != null) {
            userDetailBean.setMachineLoginName(appBean.getMachineLoginName());
        }
        //查询好友类，设置好友备注，置顶和免打扰字段
        FriendBean friendBean = mFriendDao.selectById(loginName);
        if (friendBean != null) {
            userDetailBean.setRemark(friendBean.getRemark());
            userDetailBean.setTop(friendBean.getTop());
            userDetailBean.setDoNotDisturb(friendBean.getDoNotDisturb());
        }
        //群聊id不为空，则查询群聊成员类，设置群聊内昵称字段
        if (!TextUtils.isEmpty(groupChatId)) {
            // Matching on both groupChatId and userId means a user in several groups gets the
            // nickname for this group only.
            GroupChatMemberBean groupChatMemberBean = mGroupChatMemberBeanDao.select(new Where.Builder().equal("groupChatId", groupChatId)
                    .and()
                    .equal("userId", loginName).build());
            if (groupChatMemberBean != null) {
                userDetailBean.setNicknameInGroupChat(groupChatMemberBean.getNicknameInGroupChat());
            }
        }
        jmCallback.onSuccess(userDetailBean);
    }

    /**
     * Like the getUser overloads, these shorter forms pass null for the omitted arguments.
     */
    public void getUserDetail(@NonNull String searchId, JMCallback<UserDetailBean> jmCallback) {
        getUserDetail(searchId, null, null, jmCallback);
    }

    public void getUserDetail(@NonNull String searchId, @Nullable UserType type, JMCallback<UserDetailBean> jmCallback) {
        getUserDetail(searchId, null, type, jmCallback);
    }

    /**
     * Picks the request from local friendship and type. With no friend row, HUMAN sends
     * GetUserInfoIQ and any other or null type sends QueryUserInfoIQ. With a friend row, a null
     * type sends QueryUserInfoIQ and any type sends QueryFriendIQ, which also marks the answer as
     * a friend. Example: a stored friend queried with UserType.HUMAN takes the QueryFriendIQ
     * branch.
     */
    public void getUserDetail(@NonNull String searchId, @Nullable String groupChatId, @Nullable UserType type, JMCallback<UserDetailBean> jmCallback) {
        boolean mFindRosterItem = false;
        IQ iQ;
        //查询好友信息
        FriendBean friendBean = mFriendDao.selectById(searchId);
        if (null == friendBean) {
            if (type == UserType.HUMAN) {
                iQ = new GetUserInfoIQ(searchId);
            } else {
                iQ = new QueryUserInfoIQ(groupChatId, searchId);
            }
        } else {
            if (null == type) {
                iQ = new QueryUserInfoIQ(groupChatId, searchId);
            } else {
                iQ = new QueryFriendIQ(
                        type.getValue(),
                        searchId,
                        JMClient.SINGLETON.getUserBean().getLoginName()
                );
                mFindRosterItem = true;
            }
        }

        // Copied into a final local because the anonymous callback can only capture effectively
        // final variables, and mFindRosterItem is reassigned above.
        final boolean finalMFindRosterItem = mFindRosterItem;
        mXMPPTCPConnection.sendIqRequestAsync(iQ).onSuccess(new SuccessCallback<IQ>() {
            @Override
            public void onSuccess(IQ response) {
                try {
                    // A non-result reply, such as an error IQ, is reported as a failure with a
                    // null cause.
                    if (IQ.Type.result != response.getType()) {
                        mHandler.post(new FailureRunnable(jmCallback, null));
                        return;
                    }
                    // The reply is cast to UnparsedIQ before parsing; the parsed bean is then
                    // stored as a UserBean row, so a later getUser call for this login name is
                    // answered locally.
                    UserDetailBean userDetailBean=XmlParser.parseUserInfo(((UnparsedIQ) response).getContent().toString());
                    mUserDao.save(new UserBean(userDetailBean.getLoginName(),
                            userDetailBean.getType(), userDetailBean.getNickname(),
                            userDetailBean.getHeadImg(), userDetailBean.getGender(),
                            userDetailBean.getPhoneNumber(), userDetailBean.getEmail()));
                    // Only applications get an AppBean row, which keeps the machine login name for
                    // later getUser lookups.
                    if (UserType.getByValue(userDetailBean.getType()) == UserType.APPLICATION){
                        mAppDao.save(new AppBean(userDetailBean.getLoginName(),
                                userDetailBean.getMachineLoginName()));
                    }
                    if (finalMFindRosterItem) {
                        userDetailBean.setIsFriend(1);
                    }
                    // isFriend can be 1 either from the QueryFriendIQ branch or from the parsed
                    // reply itself; only then is the friend cache refreshed.
                    if (userDetailBean.getIsFriend() == 1) {
                        JMClient.SINGLETON.getFriendManager().getCache().put(userDetailBean.getLoginName(), userDetailBean);
                    }
                    // groupChatId is passed through unchanged and is null when a shorter overload
                    // was used.
                    JMClient.SINGLETON.getGroupChatMemberManager().updateCache(groupChatId, userDetailBean);
                    mHandler.post(new SuccessRunnable(jmCallback,  userDetailBean));
                } catch (DocumentException e) {
                    mHandler.post(new FailureRunnable(jmCallback, e));
                }
            }
        }).onError(new ExceptionCallback<Exception>() {
            // Errors of the asynchronous request itself are forwarded as failures on the main
            // thread.
            @Override
            public void processException(Exception exception) {
                mHandler.post(new FailureRunnable(jmCallback, exception));
            }
        });
    }

    /**
     * Always issues a QueryFriendIQ for searchId as seen by the logged-in user and skips the local
     * lookup; userType must be non-null, because its value is read at once. The reply is stored as
     * in getUserDetail.
     */
    public void getUserFriend(String searchId, UserType userType, JMCallback<UserDetailBean> jmCallback){
        QueryFriendIQ iQ = new QueryFriendIQ(
                userType.getValue(),
                searchId,
                JMClient.SINGLETON.getUserBean().getLoginName()
        );
        mXMPPTCPConnection.sendIqRequestAsync(iQ).onSuccess(new SuccessCallback<IQ>() {
            @Override
            public void onSuccess(IQ response) {
                try {
                    if (IQ.Type.result != response.getType()) {
                        mHandler.post(new FailureRunnable(jmCallback, null));
                        return;
                    }
                    UserDetailBean userDetailBean=XmlParser.parseUserInfo(((UnparsedIQ) response).getContent().toString());
                    mUserDao.save(new UserBean(userDetailBean.getLoginName(),
                            userDetailBean.getType(), userDetailBean.getNickname(),
                            userDetailBean.getHeadImg(), userDetailBean.getGender(),
                            userDetailBean.getPhoneNumber(), userDetailBean.getEmail()));
                    if (UserType.getByValue(userDetailBean.getType()) == UserType.APPLICATION){
                        mAppDao.save(new AppBean(userDetailBean.getLoginName(),
                                userDetailBean.getMachineLoginName()));
                    }
                    // Unlike getUserDetail, the result is flagged as a friend unconditionally, and
                    // the group member cache is not touched.
                    userDetailBean.setIsFriend(1);
                    JMClient.SINGLETON.getFriendManager().getCache().put(userDetailBean.getLoginName(), userDetailBean);
                    mHandler.post(new SuccessRunnable(jmCallback,  userDetailBean));
                } catch (DocumentException e) {
                    mHandler.post(new FailureRunnable(jmCallback, e));
                }
            }
        }).onError(new ExceptionCallback<Exception>() {
            @Override
            public void processException(Exception exception) {
                mHandler.post(new FailureRunnable(jmCallback, exception));
            }
        });
    }

    /**
     * Blocks the calling thread on a GetLoginInfoIQ built from params[0] and params[1], so params
     * needs at least two entries. Returns the parsed login data, or null for a non-result reply, a
     * reply that is not an UnparsedIQ, a parse error, or any exception while sending.
     */
    public com.mivato.jmessagemodule.bean.UserBean getLoginInfo(String [] params){
        try {
            GetLoginInfoIQ iQ = new GetLoginInfoIQ(params[0], params[1]);
            IQ response = mXMPPTCPConnection.sendIqRequestAndWaitForResponse(iQ);
            if (IQ.Type.result == response.getType()){
                if (response instanceof UnparsedIQ) {
                    UnparsedIQ newMsgIQ = (UnparsedIQ) response;
                    try {
                        return XmlParser.parseLoginData(newMsgIQ.getContent().toString());
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
