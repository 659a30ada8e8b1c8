/*
 * Reconnects an XMPP TCP connection after it drops, retrying on a schedule until the connection
 * authenticates again. Each reconnect() first calls release() to cancel any pending attempt, then
 * computes a delay and schedules one task on a single background thread. That task refreshes the
 * login credentials, attaches a shared ConnectionListener and calls connect(); logging in then
 * happens in connected(). A failed login, a closed connection or a caught error calls reconnect()
 * again, which builds up the delay. A successful authentication resets the retry counters.
 */
package com.mivato.jmessagemodule.manager;

import android.content.Context;
import android.util.Log;

import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.util.RSA;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import mivato.auth.JMAuthorize;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.bean.AuthType;
import org.jivesoftware.smack.bean.LoginParameter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * @Description 重连管理类
 */
public class ReconnectManager {
    private final String TAG = ReconnectManager.class.getSimpleName();
    /**
     * Read each time reconnect() computes a delay, so changing it through setStrategy only affects
     * attempts scheduled after the change.
     */
    private Strategy mStrategy = Strategy.SMART; //默认采用智能策略重连
    /**
     * Counts SMART attempts since the last successful authentication and picks which delay band
     * applies; FIXED attempts leave it unchanged.
     */
    private int mCount = 0;
    /**
     * The delay in seconds. Under SMART it grows by adding to the previous value, so it must start
     * at 0 after each success.
     */
    private long mDelay = 0L;
    private ScheduledFuture<?> mReconnectSchedule;//保存已安排的重连任务,以便取消
    /**
     * One worker thread runs the attempts one at a time. It is a daemon thread, so a pending retry
     * does not keep the process alive.
     */
    private ScheduledExecutorService mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("Reconnect");
            //设置守护线程
            thread.setDaemon(true);
            return thread;
        }
    });
    private XMPPTCPConnection mXMPPTCPConnection;
    private ConnectionListener mConnectionListener;
    private Context mContext;
    private UserBean mUserBean;

    public ReconnectManager(XMPPTCPConnection xmppTCPConnection, Context context, UserBean userBean) {
        mXMPPTCPConnection = xmppTCPConnection;
        mContext = context;
        mUserBean = userBean;
    }

    /**
     * Worked example for SMART, starting from mCount 0 and mDelay 0: calls 1 to 10 wait 1, 2, ...
     * 10 seconds; calls 11 to 20 wait 30 seconds; every later call waits 60 seconds. FIXED always
     * waits 10 seconds.
     */
    public void reconnect(final IReconnectListener reconnectListener) {
        release();
        if (mStrategy == Strategy.FIXED) {
            mDelay = 10L;
        } else {
            if (mCount < 10) {
                //10次之内，每次延迟增加1秒
                mDelay += 1L;
            } else if (mCount < 20) {
                //20次之内，延迟30秒
                mDelay = 30L;
            } else {
                //其他情况，延迟60秒
                mDelay = 60L;
            }
            mCount++;
        }
        mReconnectSchedule = mScheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                //没有连接对象时取消重连
                if (mXMPPTCPConnection == null) {
                    return;
                }
                final LoginParameter usedLoginParameter = mXMPPTCPConnection.getUsedLoginParameter();
                // Token-based auth types get a new password from JMAuthorize. Every other type
                // decodes the stored loginKey into a username and password and switches to
                // PUBLIC_TEXT_AND_LOGIN_KEY. A null key ends the task with no further retry.
                try {
                    /*--- 获取重连需要的参数start ---*/
                    if (usedLoginParameter.getAuthType() == AuthType.MACHINE_CODE_AND_TOKEN ||
                            usedLoginParameter.getAuthType() == AuthType.MACHINE_CODE_PACKAGE_NAME_AND_TOKEN) {
                        // 重新获取token
                        usedLoginParameter.setPassword(JMAuthorize.getInstance(mContext).login());
                    } else {
                        // 其他方式，使用loginKey解析出的用户名和密码
                        String[] key = RSA.getKey(mUserBean.getLoginKey());
                        if (key == null) {
                            return;
                        }
                        usedLoginParameter.setAuthType(AuthType.PUBLIC_TEXT_AND_LOGIN_KEY);
                        usedLoginParameter.setUsername((key)[0]);
                        usedLoginParameter.setPassword((key)[1]);
                    }
                    /*--- 获取重连需要的参数end ---*/

                    /*--- 调用login()进行重连start ---*/
                    if (mConnectionListener == null) {
                        // Built only on the first run and reused afterwards. The captured
                        // usedLoginParameter and reconnectListener are the ones from that first
                        // run.
                        mConnectionListener = new ConnectionListener() {
                            @Override
                            public void connected(XMPPConnection connection) {
                                try {
                                    mXMPPTCPConnection.login(usedLoginParameter);
                                } catch (Exception e) {
                                    reconnect(reconnectListener);
                                }
                            }

                            @Override
                            public void authenticated(XMPPConnection connection, boolean resumed) {
                                if (reconnectListener != null) {
                                    reconnectListener.onSuccess();
                                }
                                // Detaching here and zeroing the counters makes the next outage
                                // start again at a 1-second delay.
                                mXMPPTCPConnection.removeConnectionListener(this);
                                mCount = 0;
                                mDelay = 0L;
                            }

                            @Override
                            public void connectionClosed() {
                                reconnect(reconnectListener);
                            }

                            @Override
                            public void connectionClosedOnError(Exception e) {
                                reconnect(reconnectListener);
                            }

                            @Override
                            public void loginConflictError(Exception e) {
                                reconnect(reconnectListener);
                            }
                        };
                    }
                    // Re-added on every run because release() detached it at the start of
                    // reconnect().
                    mXMPPTCPConnection.addConnectionListener(mConnectionListener);
                    try {
                        /*--- 建立连接,连接成功后在connected()中登录 ---*/
                        mXMPPTCPConnection.connect();
                    } catch (SmackException.AlreadyConnectedException e) {
                        // connect() refused because the socket is already up, so the login is done
                        // here instead of in connected().
                        mXMPPTCPConnection.login(usedLoginParameter);
                    }
                    /*--- 调用login()进行重连end ---*/
                } catch (SmackException | IOException | XMPPException | IllegalAccessException e) {
                    // These failures schedule the next attempt. An InterruptedException, which
                    // cancel(true) in release() can cause, ends the task without scheduling
                    // another.
                    Log.e(TAG, "e--->" + e);
                    reconnect(reconnectListener);
                } catch (InterruptedException e) {
                    // 任务被取消时忽略
                }
            }
        }, mDelay, TimeUnit.SECONDS);
    }

    /**
     * Cancels the pending attempt, interrupting it if it is running, and detaches the listener.
     * Because reconnect() calls this first, at most one attempt is ever scheduled.
     */
    public void release() {
        if (mReconnectSchedule != null) {
            //连接之前,取消下个连接操作
            mReconnectSchedule.cancel(true);
            mReconnectSchedule = null;
        }
        if (mXMPPTCPConnection != null) {
            mXMPPTCPConnection.removeConnectionListener(mConnectionListener);
        }
    }

    public enum Strategy {
        FIXED, //固定
        SMART, //智能
    }

    public void setStrategy(Strategy strategy) {
        mStrategy = strategy;
    }

    public interface IReconnectListener {
        void onSuccess();
    }
}
