package com.mivato.message;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The stand-in server, started once per test JVM on free loopback ports, with the settings that point the app at it;
 * and bounded waits that keep the main looper running.
 */
public final class TestEnv {
    private static StandInServer sServer;

    private TestEnv() {
    }

    /** Call from @BeforeClass: the settings must stand before App.onCreate reads them. */
    public static synchronized StandInServer server() throws Exception {
        if (sServer == null) {
            sServer = StandInServer.start();
            for (Map.Entry<String, String> e : sServer.clientSettings().entrySet()) {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        return sServer;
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
