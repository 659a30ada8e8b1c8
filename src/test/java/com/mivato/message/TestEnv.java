package com.mivato.message;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.listener.PreventRepeatOnClickListener;

import org.jivesoftware.smack.bean.AuthType;
import org.jivesoftware.smack.bean.LoginParameter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The stand-in server, started once per test JVM on free loopback ports, with the settings that point the app at it;
 * a login through the app's JMClient; a raw XMPP connection for the other party; bounded waits that keep the main
 * looper running.
 */
public final class TestEnv {
    private TestEnv() {
    }

    /**
     * Call from @BeforeClass: the settings must stand before App.onCreate and Constant read them. The server is one
     * for the JVM (AppTestRunner leaves its classes outside the sandboxes).
     */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.shared();
        for (Map.Entry<String, String> e : server.clientSettings().entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        return server;
    }

    /** Call from @After: logs the app out and puts the server back to its data file. */
    public static void reset() throws Exception {
        // Without the key an open main screen takes the logout for what it is, not for a lost connection.
        SharedPreferencesHelper.SINGLETON.remove("loginKey");
        JMClient.SINGLETON.logout();
        waitFor("logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JMClient.SINGLETON.getMessageManager() == null;
            }
        });
        server().reset();
        tap(null);
    }

    /** A tap as a user makes it: the app drops taps less than 500 ms (wall clock) after the one before. */
    public static boolean tap(View view) throws Exception {
        Field last = PreventRepeatOnClickListener.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        return view != null && view.performClick();
    }

    /** Logs the app in through JMClient (user name, phone or e-mail and password) and waits for the managers. */
    public static void login(String user, String password) throws Exception {
        Login login = new Login();
        JMClient.SINGLETON.login(user, password, login);
        login.await("login of " + user);
    }

    /** A login listener a test waits on: await returns on success and throws the login's failure. */
    public static final class Login implements ILoginListener {
        private volatile Object mOutcome;

        @Override
        public void onSuccess() {
            mOutcome = Boolean.TRUE;
        }

        @Override
        public void onFailure(Exception e) {
            mOutcome = e;
        }

        public void await(String what) throws Exception {
            waitFor(what, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mOutcome != null;
                }
            });
            if (mOutcome instanceof Exception) {
                throw (Exception) mOutcome;
            }
        }
    }

    /** A second party: a raw connection of the Smack stand-in, logged in with user name and password. */
    public static XMPPTCPConnection peer(String user, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(
                new XMPPTCPConnectionConfiguration.Builder(Constant.OPEN_FIRE_HOST, Constant.XMPP_DOMAIN)
                        .setPort(Constant.OPEN_FIRE_PORT).build());
        connection.connect();
        LoginParameter parameter = new LoginParameter();
        parameter.setUsername(user);
        parameter.setPassword(password);
        parameter.setAuthType(AuthType.USERNAME_AND_PASSWORD);
        parameter.setResourcepart(Resourcepart.from("peer"));
        connection.login(parameter);
        return connection;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Lets the main looper's clock run (a second at a time) until the app starts an activity; returns its intent. */
    public static Intent waitForStart(String what) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
