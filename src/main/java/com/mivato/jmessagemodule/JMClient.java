/*
 * Serves as the single entry point of an XMPP messaging client on Android: one enum instance is
 * initialised with a context, logs in through one of several credential schemes, and routes
 * incoming stanzas to ordered handler chains. Each login queues a logout of the previous
 * connection and then builds a fresh TCP connection on the same single-thread executor. Once
 * connected it authenticates; once authenticated it opens a per-user database, builds the feature
 * managers, starts keep-alive pings and posts the result to the main thread. Command-handler
 * classes are scanned by reflection at init into keyword-indexed maps, and the connection,
 * managers and user bean are shared state replaced on each login.
 */
package com.mivato.jmessagemodule;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.bean.UserStatisticsParameter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.command.Command;
import com.mivato.jmessagemodule.command.Param;
import com.mivato.jmessagemodule.command.SystemCommandHandler;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.DaoHelperManager;
import com.mivato.jmessagemodule.db.bean.AppBean;
import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.ConversationMessageRelBean;
import com.mivato.jmessagemodule.db.bean.FriendBean;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.GroupChatMemberBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.dbmodule.DatabaseManager;
import com.mivato.jmessagemodule.enums.Resource;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.jmessagemodule.listener.IChatListener;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.jmessagemodule.manager.ConversationManager;
import com.mivato.jmessagemodule.manager.FriendManager;
import com.mivato.jmessagemodule.manager.GroupChatManager;
import com.mivato.jmessagemodule.manager.GroupChatMemberManager;
import com.mivato.jmessagemodule.manager.MessageManager;
import com.mivato.jmessagemodule.manager.ReconnectManager;
import com.mivato.jmessagemodule.packethandler.IIQHandler;
import com.mivato.jmessagemodule.packethandler.IMessageHandler;
import com.mivato.jmessagemodule.packethandler.IPresenceHandler;
import com.mivato.jmessagemodule.packethandler.impl.ChatMessageHandler;
import com.mivato.jmessagemodule.packethandler.impl.GroupChatMessageHandler;
import com.mivato.jmessagemodule.packethandler.impl.GroupChatStatusHandler;
import com.mivato.jmessagemodule.packethandler.impl.LoginInfoIQHandler;
import com.mivato.jmessagemodule.packethandler.impl.OfflinePresenceHandler;
import com.mivato.jmessagemodule.packethandler.impl.OnlinePresenceHandler;
import com.mivato.jmessagemodule.packethandler.impl.SubscribePresenceHandler;
import com.mivato.jmessagemodule.packethandler.impl.SubscribedPresenceHandler;
import com.mivato.jmessagemodule.packethandler.impl.UnsubscribePresenceHandler;
import com.mivato.jmessagemodule.packethandler.impl.UnsubscribedPresenceHandler;
import com.mivato.jmessagemodule.util.JMUtils;
import com.mivato.jmessagemodule.util.XmlParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mivato.auth.JMAuthorize;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.bean.AuthType;
import org.jivesoftware.smack.bean.LoginParameter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;
import org.jivesoftware.smack.util.stringencoder.AndroidBase64Encoder;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.offline.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * JMessage 客户端,所有操作的入口
 */
@SuppressWarnings("ALL")
public enum JMClient {
    /**
     * The sole enum constant, so the process holds one client whose constructor registers the
     * stanza handler chains once.
     */
    SINGLETON;
    private static final String TAG = "JMClient";
    /**
     * 心跳间距  单位_s
     */
    private final int HEART_BEAT_INTERVAL = 10;

    /**
     * Set by init and used for the device id, package info, database setup and settings lookups,
     * so init must run before any login method.
     */
    private Context mContext;
    /**
     * The live connection; each login replaces it and release sets it to null, which is why
     * several public methods check it for null first.
     */
    private XMPPTCPConnection mXMPPTCPConnection;
    /**
     * A single worker thread runs connection setup and logout in submission order, so the logout
     * that login queues finishes before the new connection is built.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Mirrors the listeners added through addConnectionListener so that release can detach each of
     * them from the connection before dropping it.
     */
    private List<ConnectionListener> mConnectionListenerList = new ArrayList<>();
    /**
     * Bound to the main looper so login results and failures reach listeners on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced wholesale when the login-info IQ arrives; its type is then set after authentication
     * from the auth scheme used.
     */
    private UserBean mUserBean = new UserBean();
    /**
     * Filled by initCommandHandler with one bean per annotated command method, describing its
     * keyword, aliases, description and parameters.
     */
    public List<CommandBean> mCommandList = new ArrayList<>();
    /**
     * Per keyword, the handler instance and the method to invoke on it; a keyword declared twice
     * keeps only the last instance and method here, while both beans stay in mCommandList.
     */
    public Map<String, Object> mCommandHandlerMap = new HashMap<>();
    public Map<String, Method> mCommandHandleMethodMap = new HashMap<>();
    /**
     * Ordered handler chains; dispatch stops at the first handler whose handle returns true, so
     * the add order in the constructor decides precedence.
     */
    private List<IMessageHandler> mIMessageHandlerList = new ArrayList<>();
    private List<IPresenceHandler> mPresenceHandlerList = new ArrayList<>();
    private List<IIQHandler> mIQHandlerList = new ArrayList<>();
    /**
     * Application listener lists exposed through getters; this class only adds and removes
     * entries.
     */
    private List<IChatListener> mChatListenerList = new ArrayList<>();
    private List<IFriendListener> mFriendListenerList = new ArrayList<>();
    
    /**
     * 管理类
     */
    private GroupChatManager mGroupChatManager;
    /**
     * Managers are built around the current connection after authentication and stay null until
     * the first successful login.
     */
    private ReconnectManager mReconnectManager;
    private GroupChatMemberManager mGroupChatMemberManager;
    private FriendManager mFriendManager;
    private MessageManager mMessageManager;
    private ConversationManager mConversationManager;
    private UserManager mUserManager;

    /**
     * 处理Stanza的监听器
     */
    private StanzaListener mStanzaListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza packet) {
            if (packet instanceof Message) {
                handleMessage((Message) packet);
            } else if (packet instanceof Presence) {
                handlePresence((Presence) packet);
            } else if (packet instanceof IQ) {
                handleIQ((IQ) packet);
            }
        }
    };

    /**
     * Offers the message to each handler in registration order, chat before group chat, until one
     * reports it handled; if none does, the message is dropped without notice.
     */
    private void handleMessage(Message message) {
        for (IMessageHandler iMessageHandler : mIMessageHandlerList) {
            if (iMessageHandler.handle(message)) {
                break;
            }
        }
    }

    /**
     * Same first-match dispatch as handleMessage, over the presence handlers in the order the
     * constructor added them, with the group status handler last.
     */
    private void handlePresence(Presence presence) {
        for (IPresenceHandler iPresenceHandler : mPresenceHandlerList) {
            if (iPresenceHandler.handle(presence)) {
                break;
            }
        }
    }

    /**
     * Same first-match dispatch for IQ stanzas; the constructor registers only the login-info
     * handler here.
     */
    private void handleIQ(IQ iq) {
        for (IIQHandler iiqHandler : mIQHandlerList) {
            if (iiqHandler.handle(iq)) {
                break;
            }
        }
    }

    /**
     * 获取到用户登录响应时，通过stanza监听器获取用户信息
     */
    private StanzaListener mUserBeanStanzaListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
            // The cast relies on mUserBeanStanzaFilter admitting only UnparsedIQ stanzas. A
            // non-zero type on the current bean is carried into the new one, since zero means not
            // yet set; a parse failure is only printed and leaves the previous bean in place.
            try {
                UserBean userBean = XmlParser.parseLoginInfo(((UnparsedIQ) packet).getContent().toString());
                if (mUserBean.getType()!=0){
                    userBean.setType(mUserBean.getType());
                }
                mUserBean = userBean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Admits only unparsed IQ results whose child namespace is exactly logininfo, so
     * mUserBeanStanzaListener never sees other stanzas; TextUtils.equals treats a null namespace
     * as no match.
     */
    private StanzaFilter mUserBeanStanzaFilter = new StanzaFilter() {
        @Override
        public boolean accept(Stanza stanza) {
            if (!(stanza instanceof UnparsedIQ)) {
                return false;
            }
            if (((IQ) stanza).getType() != IQ.Type.result) {
                return false;
            }
            if (!TextUtils.equals("logininfo", ((UnparsedIQ) stanza).getChildElementNamespace())) {
                return false;
            }
            return true;
        }
    };

    /**
     * Installs the Android Base64 encoder for Smack before any connection exists, then fills the
     * handler chains; the add order below is the dispatch order.
     */
    JMClient() {
        /**
         * 指定 安卓环境下 使用的Base64编码器
         */
        Base64.setEncoder(AndroidBase64Encoder.getInstance());
        //添加消息处理器
        mIMessageHandlerList.add(new ChatMessageHandler());
        mIMessageHandlerList.add(new GroupChatMessageHandler());
        //添加在线状态处理器
        mPresenceHandlerList.add(new OnlinePresenceHandler());
        mPresenceHandlerList.add(new OfflinePresenceHandler());
        //添加订阅及取消订阅状态处理器
        mPresenceHandlerList.add(new SubscribePresenceHandler());
        mPresenceHandlerList.add(new SubscribedPresenceHandler());
        mPresenceHandlerList.add(new UnsubscribedPresenceHandler());
        mPresenceHandlerList.add(new UnsubscribePresenceHandler());
        //添加群状态事件处理器
        mPresenceHandlerList.add(new GroupChatStatusHandler());
        //处理登录信息
        mIQHandlerList.add(new LoginInfoIQHandler());
    }

    /**
     * Shared path for every login method: it fills the resource and device id, queues a logout of
     * any current connection, then queues connection work on the same single thread so it runs
     * after that logout. Results reach loginListener through mHandler on the main thread. The
     * connection listener added below drives the rest: connected starts authentication,
     * authenticated triggers post-login setup, and close-on-error or conflict reports failure.
     */
    private void login(LoginParameter loginParameter, final ILoginListener loginListener) {
        try {
            loginParameter.setResourcepart(Resourcepart.from(Resource.ANDROID.getValue()));
        } catch (XmppStringprepException e) {
            mHandler.post(new FailureRunnable(loginListener, e));
        }

        loginParameter.setDeviceId(JMUtils.getDeviceId(mContext));
        // Queued ahead of the connect task on the same executor, so the old connection is
        // disconnected and released before the new one exists.
        logout();
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new connection every login, so listeners attached to the previous
                    // connection are not carried over.
                    mXMPPTCPConnection = newXmppTcpConnection();
                    // Attached before connecting so the login-info response cannot arrive before
                    // its listener is in place.
                    mXMPPTCPConnection.addAsyncStanzaListener(mUserBeanStanzaListener, mUserBeanStanzaFilter);
                } catch (Exception e) {
                    Log.e(TAG, "e--->" + e.getMessage());
                    mHandler.post(new FailureRunnable(loginListener, e));
                    return;
                }
                if (mXMPPTCPConnection == null) {
                    Log.e(TAG, "XMPPTCPConnection is null,please check the network status");
                    mHandler.post(new FailureRunnable(loginListener, new Exception("XMPPTCPConnection is null,please check the network status")));
                    return;
                }
                // Per-login listener; loginOpenFireSuccess removes it after authentication, so
                // later errors or conflicts on this connection no longer reach this loginListener.
                mXMPPTCPConnection.addConnectionListener(new ConnectionListener() {
                    @Override
                    public void connected(XMPPConnection connection) {
                        // Authentication starts as soon as the connection reports it is connected.
                        connectOpenFireSuccess(loginParameter, loginListener);
                    }

                    @Override
                    public void authenticated(XMPPConnection connection, boolean resumed) {
                        // Passes this listener so post-login setup can detach it from the
                        // connection.
                        loginOpenFireSuccess(this, loginParameter.getAuthType(), loginListener);
                    }

                    @Override
                    public void connectionClosed() {
                    }

                    @Override
                    public void connectionClosedOnError(Exception e) {
                        mHandler.post(new FailureRunnable(loginListener, e));
                    }

                    @Override
                    public void loginConflictError(Exception e) {
                        mHandler.post(new FailureRunnable(loginListener, e));
                    }
                });
                // Null filter: every stanza on this connection goes to the dispatcher.
                mXMPPTCPConnection.addAsyncStanzaListener(mStanzaListener, null);
                try {
                    // Only failures while connecting are reported here; failures after connecting
                    // arrive through the connection listener.
                    mXMPPTCPConnection.connect();
                } catch (Exception e) {
                    Log.e(TAG, "XMPPException--->" + e.getMessage());
                    mHandler.post(new FailureRunnable(loginListener, e));
                }
            }
        });
    }

    /**
     * Sets Smack's global reply timeout to 15000 ms, then builds a configuration that requires
     * TLS, disables compression and the debugger, and uses a 15000 ms connect timeout against the
     * host, domain and port constants.
     */
    private XMPPTCPConnection newXmppTcpConnection() throws XmppStringprepException, UnknownHostException {
        SmackConfiguration.setDefaultReplyTimeout(15000);
        return new XMPPTCPConnection(new XMPPTCPConnectionConfiguration.Builder(Constant.OPEN_FIRE_HOST, Constant.XMPP_DOMAIN)
                .setCompressionEnabled(false)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setDebuggerFactory(null)
                .setConnectTimeout(15000)
                .setPort(Constant.OPEN_FIRE_PORT)
                .build());
    }

    /**
     * On authentication failure the connection is torn down through logout before the failure is
     * posted, so no half-open connection remains.
     */
    private void connectOpenFireSuccess(LoginParameter loginParameter, final ILoginListener loginListener) {
        try {
            mXMPPTCPConnection.login(loginParameter);
        } catch (Exception e) {
            Log.e(TAG, "connectOpenFireSuccess: e--->" + e.getMessage());
            logout();
            mHandler.post(new FailureRunnable(loginListener, e));
        }
    }

    /**
     * Opens the per-user database named after the login name held in mUserBean, which the
     * login-info listener fills, at version 1 with the listed entity classes, then initialises
     * DaoHelperManager and builds each manager around the new connection. Order matters: the
     * managers are created after the database is initialised.
     */
    private void loginOpenFireSuccess(ConnectionListener connectionListener, AuthType authType, final ILoginListener loginListener) {
        //初始化数据库
        DatabaseManager.getInstance().init(mContext, getUserBean().getLoginName(), 1, com.mivato.jmessagemodule.db.bean.UserBean.class, AppBean.class, FriendBean.class, GroupChatMemberBean.class, GroupChatBean.class, ConversationBean.class, MessageBean.class, ConversationMessageRelBean.class);
        //初始化管理类
        DaoHelperManager.getInstance().init();
        mFriendManager = new FriendManager(mXMPPTCPConnection);
        mGroupChatManager = new GroupChatManager(mXMPPTCPConnection);
        mGroupChatMemberManager = new GroupChatMemberManager(mXMPPTCPConnection);
        mConversationManager = new ConversationManager(mXMPPTCPConnection);
        mMessageManager = new MessageManager(mXMPPTCPConnection);
        mUserManager = new UserManager(mXMPPTCPConnection);
        //初始化重连管理类
        mReconnectManager = new ReconnectManager(mXMPPTCPConnection,mContext,mUserBean);
        //登录成功后移除之前的登录监听器
        mXMPPTCPConnection.removeConnectionListener(connectionListener);
        // Success is posted once the managers exist, before pinging, the offline request, the user
        // type and statistics are set up below.
        mHandler.post(new SuccessRunnable(loginListener));
        //心跳设置
        PingManager.getInstanceFor(mXMPPTCPConnection).setPingInterval(HEART_BEAT_INTERVAL);
        // Pings every 10 seconds; when a ping fails and the connection still reports connected, it
        // is disconnected.
        PingManager.getInstanceFor(mXMPPTCPConnection).registerPingFailedListener(new PingFailedListener() {
            @Override
            public void pingFailed() {
                if (mXMPPTCPConnection.isConnected()) {
                    mXMPPTCPConnection.disconnect();
                }
            }
        });
        //设备和应用登录后发送离线消息请求
        if (authType == AuthType.MACHINE_CODE_AND_TOKEN || authType == AuthType.MACHINE_CODE_PACKAGE_NAME_AND_TOKEN) {
            // Only device and application logins send this request, with prohibit set; the reply
            // or error is only logged.
            OfflineMessageRequest offlineMessageRequest = new OfflineMessageRequest();
            offlineMessageRequest.setProhibit(true);
            mXMPPTCPConnection.sendIqRequestAsync(offlineMessageRequest, mXMPPTCPConnection.getReplyTimeout()).onSuccess(new SuccessCallback<IQ>() {
                @Override
                public void onSuccess(IQ result) {
                    Log.i(TAG, "onSuccess: result--->" + result);
                }
            }).onError(new ExceptionCallback<Exception>() {
                @Override
                public void processException(Exception exception) {
                    Log.i(TAG, "processException: exception--->" + exception.getMessage());
                }
            });
        }
        //设置userBean type
        switch (authType) {
            // Human schemes map to HUMAN and the two machine schemes to DEVICE and APPLICATION;
            // USER_ID_AND_TOKEN has no case, so the type is left as it was.
            case USERNAME_AND_PASSWORD:
            case PHONE_NUMBER_AND_CHECK_CODE:
            case PUBLIC_TEXT_AND_LOGIN_KEY:
                mUserBean.setType(UserType.HUMAN.getValue());
                break;
            case MACHINE_CODE_AND_TOKEN:
                mUserBean.setType(UserType.DEVICE.getValue());
                break;
            case MACHINE_CODE_PACKAGE_NAME_AND_TOKEN:
                mUserBean.setType(UserType.APPLICATION.getValue());
                break;

        }
        // Runs after the type is set; only the three human schemes produce a report.
        statistics(authType);
    }

    /**
     * 用户登录成功后统计
     */
    private void statistics(final AuthType authType) {
        // Maps the auth scheme to a report login type; any other scheme, including device and
        // application logins, returns without sending anything.
        final UserStatisticsParameter.LoginType loginType;
        if (authType == AuthType.USERNAME_AND_PASSWORD) {
            loginType = UserStatisticsParameter.LoginType.USERNAME_AND_PASSWORD;
        } else if (authType == AuthType.PHONE_NUMBER_AND_CHECK_CODE) {
            loginType = UserStatisticsParameter.LoginType.PHONE_NUMBER_AND_CHECK_CODE;
        } else if (authType == AuthType.PUBLIC_TEXT_AND_LOGIN_KEY) {
            loginType = UserStatisticsParameter.LoginType.SLIENT_LOGIN;
        } else {
            loginType = null;
        }
        if (loginType == null) {
            return;
        }
        // The version stays empty when the app's own package cannot be found.
        String version = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 1);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Built from the user id, Android release, app version and device manufacturer, plus fixed
        // codes for device type, login platform and login type.
        UserStatisticsParameter userStatisticsParameter = new UserStatisticsParameter(
                mUserBean.getId()
                , UserStatisticsParameter.DeviceType.ANDROID.getValue()
                , Build.VERSION.RELEASE
                , UserStatisticsParameter.LoginPlatform.JM.getValue()
                , loginType.getValue()
                , ""
                , version
                , Build.MANUFACTURER
        );
        // The Gson policy writes long fields as JSON strings rather than numbers.
        Request request = new Request.Builder()
                .addHeader("Accept-Language", "zh_CN")
                .url("https://statistics.example/statistics/userLogin")
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                        new GsonBuilder()
                                .setLongSerializationPolicy(LongSerializationPolicy.STRING)
                                .create()
                                .toJson(userStatisticsParameter))
                )
                .build();

        // Fire-and-forget: a client is built for this one call, failures are ignored, and the
        // response body is closed to release the connection.
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
            }
        });
    }

    /**
     * Clears per-connection state: listeners registered through addConnectionListener, the
     * login-info listener, the connection, several managers and the reconnect manager. It
     * dereferences the connection, so it needs a non-null connection; logout checks this before
     * calling.
     */
    private void release() {
        // Iterates a copy because removeConnectionListener removes entries from the list being
        // walked.
        for (ConnectionListener connectionListener : new ArrayList<>(mConnectionListenerList)) {
            removeConnectionListener(connectionListener);
        }
        mXMPPTCPConnection.removeAsyncStanzaListener(mUserBeanStanzaListener);
        // Must come after the listener removals above, since removeConnectionListener returns
        // early once this field is null.
        mXMPPTCPConnection = null;
        mConversationManager = null;
        mMessageManager = null;
        mGroupChatManager = null;
        mUserManager = null;
        if (mReconnectManager != null) {
            mReconnectManager.release();
        }
        mReconnectManager = null;
    }

    /**
     * 初始化命令解析
     *
     * @param commandHandler
     */
    private void initCommandHandler(Class<?>... commandHandler) throws InstantiationException, IllegalAccessException {
        // Resets the list on each init; the two maps are not reset here, so keywords from an
        // earlier init stay mapped unless re-registered.
        mCommandList = new ArrayList<>();
        // No handler classes, or an empty array, leaves the command list empty.
        if (commandHandler == null || commandHandler.length == 0) {
            return;
        }
        // Each class needs an accessible no-argument constructor, and newInstance failures
        // propagate out of init; one instance per class is shared by all its command methods.
        for (Class<?> handler : commandHandler) {
            //反射创建命令执行类
            Object o = handler.newInstance();
            // getDeclaredMethods scans only methods declared on the class itself, not inherited
            // ones, and does not guarantee any order.
            for (Method method : handler.getDeclaredMethods()) {
                Command command = method.getAnnotation(Command.class);
                if (command != null) {
                    CommandBean commandBean = new CommandBean();
                    commandBean.setKeyword(command.keyword());
                    commandBean.setEnglishAlias(command.englishAlias());
                    commandBean.setChineseAlias(command.chineseAlias());
                    commandBean.setLetterAlias(command.letterAlias());
                    commandBean.setDesc(command.desc());
                    Class<?>[] classes = method.getParameterTypes();
                    for (Class<?> aClass : classes) {
                        // A primitive parameter aborts init with a RuntimeException; for example a
                        // parameter declared int fails here while Integer passes.
                        if (aClass == byte.class ||
                                aClass == short.class ||
                                aClass == int.class ||
                                aClass == long.class ||
                                aClass == float.class ||
                                aClass == double.class ||
                                aClass == char.class ||
                                aClass == boolean.class
                        ) {
                            throw new RuntimeException("参数类型必须为基础类型的包装类");
                        }
                    }
                    // Collects every Param annotation in parameter declaration order; a parameter
                    // without Param adds no entry, so the list can be shorter than the method's
                    // parameter count.
                    Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                    List<CommandBean.ParameterBean> parameterList = new ArrayList<>();
                    for (Annotation[] annotations : parameterAnnotations) {
                        for (Annotation annotation : annotations) {
                            if (annotation instanceof Param) {
                                CommandBean.ParameterBean parameterBean = new CommandBean.ParameterBean();
                                String name = ((Param) annotation).name();
                                String fullName = ((Param) annotation).fullName();
                                boolean requireValue = ((Param) annotation).requireValue();
                                String defaultValue = ((Param) annotation).defaultValue();
                                String desc = ((Param) annotation).desc();
                                parameterBean.setName(name);
                                parameterBean.setFullName(fullName);
                                parameterBean.setRequireValue(requireValue);
                                parameterBean.setDefaultValue(defaultValue);
                                parameterBean.setDesc(desc);
                                parameterList.add(parameterBean);
                            }
                        }
                    }
                    commandBean.setParameterList(parameterList);
                    mCommandList.add(commandBean);
                    // A repeated keyword overwrites the earlier instance and method in both maps.
                    mCommandHandlerMap.put(command.keyword(), o);
                    mCommandHandleMethodMap.put(command.keyword(), method);
                }
            }
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Manager getters return null before the first successful authentication, and for the managers
     * cleared in release, after logout.
     */
    public GroupChatManager getGroupChatManager() {
        return mGroupChatManager;
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    public FriendManager getFriendManager() {
        return mFriendManager;
    }

    public MessageManager getMessageManager() {
        return mMessageManager;
    }

    public ConversationManager getConversationManager() {
        return mConversationManager;
    }

    public GroupChatMemberManager getGroupChatMemberManager() {
        return mGroupChatMemberManager;
    }

    /**
     * Returns the live bean; the login-info listener replaces it rather than changing it, so a
     * held reference can go stale after the next login.
     */
    public UserBean getUserBean() {
        return mUserBean;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the backing list itself, so callers see later additions and removals.
     */
    public List<IChatListener> getChatListenerList() {
        return mChatListenerList;
    }

    public List<IFriendListener> getFriendListenerList() {
        return mFriendListenerList;
    }

    /**
     * 添加聊天消息监听器
     *
     * @param chatListener
     */
    public void addChatListener(IChatListener chatListener) {
        // ArrayList allows duplicates: a listener added twice is kept twice, and one remove drops
        // only one occurrence.
        mChatListenerList.add(chatListener);
    }

    /**
     * 移除聊天消息监听器
     *
     * @param chatListener
     */
    public void removeChatListener(IChatListener chatListener) {
        mChatListenerList.remove(chatListener);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(android.content.Context context) throws InstantiationException, IllegalAccessException {
        // Registers only the commands of SystemCommandHandler.
        init(context, SystemCommandHandler.class);
    }

    /**
     * 初始化
     *
     * @param context
     * @param commandHandler
     */
    public void init(android.content.Context context, Class<?>... commandHandler) throws IllegalAccessException, InstantiationException {
        // A null context is rejected before any field changes.
        if (context == null) {
            throw new InvalidParameterException("context is null");
        }
        mContext = context;
        initCommandHandler(commandHandler);
    }

    /**
     * 用户名密码登录
     *
     * @param username
     * @param loginListener
     */
    public void login(String username, String password, ILoginListener loginListener) {
        // Each public login variant only fills a LoginParameter with a scheme and hands it to the
        // private login.
        LoginParameter loginParameter = new LoginParameter();
        loginParameter.setUsername(username);
        loginParameter.setPassword(password);
        loginParameter.setAuthType(AuthType.USERNAME_AND_PASSWORD);
        login(loginParameter, loginListener);
    }

    /**
     * 短信验证码登录
     *
     * @param username
     * @param password         短信验证码
     * @param checkCodeListener
     */
    public void checkCodeLogin(String username, String password, ILoginListener checkCodeListener) {
        LoginParameter loginParameter = new LoginParameter();
        loginParameter.setUsername(username);
        loginParameter.setPassword(password);
        // This scheme also sends a login report after authentication.
        loginParameter.setAuthType(AuthType.PHONE_NUMBER_AND_CHECK_CODE);
        login(loginParameter, checkCodeListener);
    }

    /**
     *  用户id和token登录（不建议）
     * @param username
     * @param password token
     * @param userIdAndTokenListener
     */
    @Deprecated
    public void userIdAndTokenLogin(String username, String password, ILoginListener userIdAndTokenListener) {
        LoginParameter loginParameter = new LoginParameter();
        loginParameter.setUsername(username);
        loginParameter.setPassword(password);
        // This scheme sets no user type after authentication and sends no login report.
        loginParameter.setAuthType(AuthType.USER_ID_AND_TOKEN);
        login(loginParameter, userIdAndTokenListener);
    }

    /**
     *  静默登录
     * @param username
     * @param password 服务端生成的token
     * @param silentListener
     */
    public void publicTextAndLoginKeyLogin(String username, String password, ILoginListener silentListener) {
        LoginParameter loginParameter = new LoginParameter();
        loginParameter.setUsername(username);
        loginParameter.setPassword(password);
        // Reported to statistics under the silent login type.
        loginParameter.setAuthType(AuthType.PUBLIC_TEXT_AND_LOGIN_KEY);
        login(loginParameter, silentListener);
    }

    /**
     * 设备登录
     * @param loginListener
     */
    public void machineLogin(final ILoginListener loginListener){
        // Runs off the caller's thread; the device id comes from the global setting deviceid and
        // the token from JMAuthorize, and any exception from those steps is posted as a failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String machineCode = Settings.Global.getString(mContext.getContentResolver(), "deviceid");
                    String token = JMAuthorize.getInstance(mContext).login();
                    LoginParameter loginParameter = new LoginParameter();
                    loginParameter.setUsername(machineCode);
                    loginParameter.setPassword(token);
                    loginParameter.setAuthType(AuthType.MACHINE_CODE_AND_TOKEN);
                    login(loginParameter, loginListener);
                } catch (Exception e) {
                    mHandler.post(new FailureRunnable(loginListener, e));
                }
            }
        }).start();
    }

    /**
     * 应用登录
     * @param loginListener
     */
    public void applicationLogin(final ILoginListener loginListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String machineCode = Settings.Global.getString(mContext.getContentResolver(), "deviceid");
                    String packageName = mContext.getApplicationInfo().packageName;
                    String token = JMAuthorize.getInstance(mContext).login();
                    LoginParameter loginParameter = new LoginParameter();
                    // Joins the device id and package name with an underscore, e.g. id abc with
                    // package com.x.y gives abc_com.x.y; a null id yields the text null before the
                    // underscore.
                    loginParameter.setUsername(machineCode + "_" + packageName);
                    loginParameter.setPassword(token);
                    loginParameter.setAuthType(AuthType.MACHINE_CODE_PACKAGE_NAME_AND_TOKEN);
                    login(loginParameter, loginListener);
                } catch (Exception e) {
                    mHandler.post(new FailureRunnable(loginListener, e));
                }
            }
        }).start();
    }

    /**
     * 登出
     */
    public void logout() {
        // Queued on the connection executor, so it runs after any setup already queued and never
        // at the same time as it; with no connection it does nothing, and release runs in finally
        // so state is cleared even if disconnect throws.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (mXMPPTCPConnection == null) {
                    return;
                }
                try {
                    mXMPPTCPConnection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "e--->" + e.getMessage());
                } finally {
                    release();
                }

            }
        });
    }

    /**
     * 重连
     */
    public void reconnect(){
        // Does nothing before the first login or after logout, since release clears the reconnect
        // manager.
        if (mReconnectManager == null) {
            return;
        }
        // On success the friend and group managers are rebuilt around the current connection, and
        // group status listeners from the old group manager are handed to the new one; with no old
        // manager a null list is passed.
        mReconnectManager.reconnect(new ReconnectManager.IReconnectListener() {
            @Override
            public void onSuccess() {
                //更新好友管理类
                mFriendManager = new FriendManager(mXMPPTCPConnection);
                //取出原群监听器
                List iGroupChatStatusListenerList = null;
                if (mGroupChatManager!=null){
                    iGroupChatStatusListenerList = mGroupChatManager.getGroupChatStatusListeners();
                }
                //更新群管理类
                mGroupChatManager = new GroupChatManager(mXMPPTCPConnection);
                //设置群监听器
                mGroupChatManager.addGroupChatStatusListener(iGroupChatStatusListenerList);
            }
        });
    }

    /**
     * 添加连接状监听器
     *
     * @param connectionListener
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        // Ignored when no connection exists, so listeners can only be added once a connection has
        // been created, and release removes them all at logout.
        if (mXMPPTCPConnection == null) {
            return;
        }
        mConnectionListenerList.add(connectionListener);
        mXMPPTCPConnection.addConnectionListener(connectionListener);
    }

    /**
     * 移除连接状态监听器
     *
     * @param connectionListener
     */
    public void removeConnectionListener(ConnectionListener connectionListener) {
        // Ignored with no connection; release depends on calling this while the connection is
        // still set.
        if (mXMPPTCPConnection == null) {
            return;
        }
        mConnectionListenerList.remove(connectionListener);
        mXMPPTCPConnection.removeConnectionListener(connectionListener);
    }

    /**
     * 添加好友状态监听器
     *
     * @param friendListener
     */
    public void addFriendListener(IFriendListener friendListener) {
        mFriendListenerList.add(friendListener);
    }

    /**
     * 移除好友状态监听器
     *
     * @param friendListener
     */
    public void removeFriendListener(IFriendListener friendListener) {
        mFriendListenerList.remove(friendListener);
    }

    /**
     * 获取当前登陆的用户名
     *
     * @return
     */
    public String getCurrentUsername() {
        try {
            // The NullPointerException catch covers a missing connection or a missing user,
            // returning null in both cases.
            return mXMPPTCPConnection.getUser().getLocalpart().asUnescapedString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 校验连接是否正常
     * @param jmCallback
     */
    public void ping(final JMCallback<IQ> jmCallback){
        // With no callback nothing is sent; with no connection the callback fails at once.
        // Otherwise one ping is sent and its outcome forwarded directly, not through mHandler.
        if (jmCallback == null){
            return;
        }
        if (mXMPPTCPConnection == null){
            jmCallback.onFailure(new Exception("XMPPConnection is null"));
            return;
        }
        PingManager.getInstanceFor(mXMPPTCPConnection).ping(new SuccessCallback<IQ>() {
            @Override
            public void onSuccess(IQ result) {
                jmCallback.onSuccess(result);
            }
        }, new ExceptionCallback<Exception>() {
            @Override
            public void processException(Exception exception) {
                jmCallback.onFailure(exception);
            }
        });
    }

    /**
     * Carries a login success to the main thread; run calls the listener without a null check.
     */
    private class SuccessRunnable implements Runnable {
        private ILoginListener mLoginListener;

        public SuccessRunnable(ILoginListener loginListener) {
            mLoginListener = loginListener;
        }

        @Override
        public void run() {
            mLoginListener.onSuccess();
        }
    }

    /**
     * Carries a login failure and its exception to the main thread; run calls the listener without
     * a null check.
     */
    private class FailureRunnable implements Runnable {
        private ILoginListener mLoginListener;
        private Exception mException;

        public FailureRunnable(ILoginListener loginListener, Exception e) {
            mLoginListener = loginListener;
            mException = e;
        }

        @Override
        public void run() {
            mLoginListener.onFailure(mException);
        }
    }
}
