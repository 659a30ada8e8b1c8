/*
 * Serves as a base for managers that share one XMPP TCP connection and an optional cache. Each
 * instance creates its own thread pool, where subclasses run slow work off the caller's thread. It
 * also creates a main-looper handler, which subclasses use to post results back to the Android
 * main thread.
 */
package com.mivato.jmessagemodule.manager;

import android.os.Handler;
import android.os.Looper;

import com.mivato.jmessagemodule.cache.ICache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 抽象的 Manager，用“子线程辅助此 Manager”来完成相应的操作，并且统一管理线程
 *
 */
public abstract class AbsManager<K, V> {

    private XMPPTCPConnection mXMPPTCPConnection;
    // 子线程，切换到主线程
    private ExecutorService mExecutorService;
    private Handler mHandler;

    /**
     * Optional cache, which may be null, since ConversationManager passes null here.
     */
    private ICache<K, V> mCache;

    public AbsManager(XMPPTCPConnection xmppTCPConnection, ICache<K, V> cache) {
        // A cached pool creates threads on demand and reuses idle ones, so each manager instance
        // has its own unbounded pool.
        mExecutorService = Executors.newCachedThreadPool();
        // Binding to the main looper makes every runnable posted through getHandler run on the
        // Android main thread, whichever thread posts it.
        mHandler = new Handler(Looper.getMainLooper());
        mXMPPTCPConnection = xmppTCPConnection;
        mCache = cache;
    }

    public XMPPTCPConnection getXMPPTCPConnection() {
        return mXMPPTCPConnection;
    }

    public ICache<K, V> getCache() {
        return mCache;
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
