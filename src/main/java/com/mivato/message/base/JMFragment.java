/*
 * Fragment counterpart of the base activity. It joins EventBus and the JMClient connection
 * listener, but ties both to the view lifecycle, registering in onCreateView and removing in
 * onDestroyView. Connection events reach the overridable JMListener methods, most of them posted
 * to the main thread through mHandler, and EventBusEntity events flow through receiveEvent to
 * handleEvent. A fragment whose view is destroyed, such as one kept on the back stack, gets
 * neither kind of event until its view is created again.
 */
package com.mivato.message.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivato.commonmodule.base.AbsMVPFragment;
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

public abstract class JMFragment<P extends AbsPresenter> extends AbsMVPFragment<P> implements JMListener {

    /**
     * Built when the fragment is constructed, normally on the main thread, so posted callbacks run
     * on that thread's Looper.
     */
    private Handler mHandler = new Handler();

    private ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            // Not posted, so connected() runs on the listener's calling thread rather than the
            // main thread.
            JMFragment.this.connected();
        }

        @Override
        public void authenticated(final XMPPConnection connection, final boolean resumed) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMFragment.this.authenticated(resumed);
                }
            });
        }

        @Override
        public void connectionClosed() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMFragment.this.connectionClosed();
                }
            });
        }

        @Override
        public void connectionClosedOnError(final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMFragment.this.connectionClosedOnError(e);
                }
            });
        }

        @Override
        public void loginConflictError(final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMFragment.this.loginConflickError(e);
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered without an isRegistered check, so each onCreateView must be followed by
        // onDestroyView before the next one, because EventBus throws on a second registration of
        // the same subscriber.
        EventBus.getDefault().register(this);
        JMClient.SINGLETON.addConnectionListener(mConnectionListener);
        // Both listeners are attached before the base class builds the view, so the unposted
        // connected() can arrive before that view exists.
        return super.onCreateView(inflater, container, savedInstanceState);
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
    public void onDestroyView() {
        super.onDestroyView();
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
    public void loginConflickError(Exception e) {
        // Logs only a fixed label, not the exception's class and message as
        // connectionClosedOnError does.
        ShowLogUtil.logi(TAG, "loginConflickError");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        ShowLogUtil.logi(TAG, "connectionClosedOnError: ,e--->" + e.getClass().getSimpleName() + ",e--->" + e.getMessage());
    }

    @Override
    public void toastShort(String text) {
        ToastUtils.showShort(text);
    }

    @Override
    public void toastLong(String text) {
        ToastUtils.showLong(text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(EventBusEntity<Object> eventBusEntity) {
        // Receives on the main thread each EventBusEntity posted while the view exists, and leaves
        // the work to handleEvent.
        handleEvent(eventBusEntity);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void handleEvent(EventBusEntity<Object> eventBusEntity) {

    }

    public void onNetworkError() {
        // getFragmentManager is the manager this fragment belongs to, and it hosts the
        // network-error dialog; confirming just dismisses it.
        ExceptionDialog.start(getFragmentManager(), getString(R.string.network_exception_text), new ExceptionDialog.onClickConfirmlistener() {
            @Override
            public void onClickConfirm(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });
    }
}
