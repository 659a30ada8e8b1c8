// Stand-in for the maker's modified Smack library (org.jivesoftware.smackx.ping.PingManager, with the fork's
// ping(SuccessCallback, ExceptionCallback)).
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackFuture;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Pings the server ({@code <ping xmlns='urn:xmpp:ping'/>} to the service domain): on demand, and
 * every interval while the connection is logged in. A periodic ping left unanswered for the reply
 * timeout fires the ping-failed listeners.
 */
public final class PingManager {

    private static final Map<XMPPConnection, PingManager> INSTANCES = new WeakHashMap<>();
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Smack Ping");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final WeakReference<XMPPConnection> mConnection;
    private final Set<PingFailedListener> mPingFailedListeners = new CopyOnWriteArraySet<>();
    private ScheduledFuture<?> mPeriodicPing;

    private PingManager(XMPPConnection connection) {
        mConnection = new WeakReference<>(connection);
    }

    public static synchronized PingManager getInstanceFor(XMPPConnection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /** Seconds between periodic pings; 0 or less stops them. */
    public synchronized void setPingInterval(int seconds) {
        if (mPeriodicPing != null) {
            mPeriodicPing.cancel(false);
            mPeriodicPing = null;
        }
        if (seconds > 0) {
            mPeriodicPing = TIMER.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    periodicPing();
                }
            }, seconds, seconds, TimeUnit.SECONDS);
        }
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        mPingFailedListeners.add(listener);
    }

    /** Pings the server once; success gets the result IQ, failure the exception (error reply, timeout, not connected). */
    public void ping(SuccessCallback<IQ> successCallback, ExceptionCallback<Exception> exceptionCallback) {
        XMPPConnection connection = mConnection.get();
        SmackFuture<IQ, Exception> future;
        if (connection == null) {
            future = new SmackFuture<>();
            future.setException(new SmackException.NotConnectedException());
        } else {
            future = connection.sendIqRequestAsync(pingRequest(connection));
        }
        if (successCallback != null) {
            future.onSuccess(successCallback);
        }
        if (exceptionCallback != null) {
            future.onError(exceptionCallback);
        }
    }

    private void periodicPing() {
        XMPPConnection connection = mConnection.get();
        if (connection == null) {
            setPingInterval(0);
            return;
        }
        if (!connection.isAuthenticated()) {
            return;
        }
        try {
            connection.sendIqRequestAndWaitForResponse(pingRequest(connection));
        } catch (SmackException.NoResponseException e) {
            if (connection.isAuthenticated()) {
                for (PingFailedListener listener : mPingFailedListeners) {
                    listener.pingFailed();
                }
            }
        } catch (Exception e) {
            // an error reply still shows the server is there; a lost connection is reported by the connection
        }
    }

    private static IQ pingRequest(XMPPConnection connection) {
        IQ ping = new UnparsedIQ("ping", "urn:xmpp:ping", "<ping xmlns='urn:xmpp:ping'/>");
        ping.setTo(connection.getXMPPServiceDomain());
        return ping;
    }
}
