/*
 * Base activity that links each instance to two shared channels, EventBus and the JMClient
 * connection listener, both registered in onCreate and removed in onDestroy. Connection events go
 * to the overridable JMListener methods, which here only log, and most are posted to the main
 * thread first. EventBusEntity events reach handleEvent, which subclasses override. It also hides
 * the soft keyboard on pause and restart, and offers toast and network-error dialog helpers.
 */
package com.mivato.message.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.mivato.commonmodule.base.AbsMVPActivity;
import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.message.R;
import com.mivato.message.contact.view.dialog.ExceptionDialog;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.ShowLogUtil;
import com.mivato.message.util.SoftKeyboardUtil;
import com.mivato.message.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 描述：基类Activity
 */

public abstract class JMActivity<P extends AbsPresenter> extends AbsMVPActivity<P> implements JMListener {

    /**
     * Created during construction, so it is bound to the main thread's Looper, and posting through
     * it moves listener callbacks onto that thread.
     */
    private Handler mHandler = new Handler();
    private ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            // Unlike the other callbacks this one is not posted, so connected() runs on whichever
            // thread calls the listener.
            JMActivity.this.connected();
        }

        @Override
        public void authenticated(final XMPPConnection connection, final boolean resumed) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMActivity.this.authenticated(resumed);
                }
            });
        }

        @Override
        public void connectionClosed() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMActivity.this.connectionClosed();
                }
            });
        }

        @Override
        public void connectionClosedOnError(final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMActivity.this.connectionClosedOnError(e);
                }
            });
        }

        @Override
        public void loginConflictError(final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMActivity.this.loginConflickError(e);
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, and the check avoids that.
        // Registering works even when a subclass declares no handler, because receiveEvent carries
        // the @Subscribe annotation.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Paired with removeConnectionListener in onDestroy, which detaches this same
        // mConnectionListener instance.
        JMClient.SINGLETON.addConnectionListener(mConnectionListener);
    }

    @Override
    public boolean initStatusBarDark() {
        return true;
    }

    @Override
    public int initStatusBarColor() {
        return getResources().getColor(R.color.activity_background_color);
    }

    @Override
    public void onPause() {
        super.onPause();
        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new Handler delays this second hide by 100 ms, so it runs after onRestart returns and
        // the messages already queued have been handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardUtil.hideSoftKeyboard(getActivity());
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        JMClient.SINGLETON.removeConnectionListener(mConnectionListener);
    }

    @Override
    public void connected() {
        ShowLogUtil.logi(TAG, "connected");
    }

    @Override
    public void authenticated(boolean resumed) {
        ShowLogUtil.logi(TAG, "authenticated: resumed--->" + resumed);
    }

    @Override
    public void connectionClosed() {
        ShowLogUtil.logi(TAG, "connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        ShowLogUtil.logi(TAG, "connectionClosedOnError: ,e--->" + e.getClass().getSimpleName() + ",e--->" + e.getMessage());
    }

    @Override
    public void loginConflickError(Exception e) {
        ShowLogUtil.logi(TAG, "loginConflickError: ,e--->" + e.getClass().getSimpleName() + ",e--->" + e.getMessage());
    }

    @Override
    public void toastShort(String text){
        ToastUtils.showShort(text);
    }

    @Override
    public void toastLong(String text){
        ToastUtils.showLong(text);
    }

    /**
     * Delivered on the main thread whatever thread posted the event. It only forwards to
     * handleEvent, so subclasses can override that method without adding their own annotation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(EventBusEntity<Object> eventBusEntity) {
        handleEvent(eventBusEntity);
    }

    /**
     * Empty by default, so events are ignored unless a subclass overrides this.
     */
    public void handleEvent(EventBusEntity<Object> eventBusEntity) {

    }

    public void onNetworkError() {
        // Shows the network exception text in an ExceptionDialog on this activity's fragment
        // manager; confirming only dismisses the dialog.
        ExceptionDialog.start(getSupportFragmentManager(), getString(R.string.network_exception_text), new ExceptionDialog.onClickConfirmlistener() {
            @Override
            public void onClickConfirm(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });
    }
}
