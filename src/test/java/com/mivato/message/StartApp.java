package com.mivato.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start (README "Start", not a test: its name is outside surefire's patterns): the server stand-in, then the app
 * under Robolectric from the launcher activity of its manifest; it follows the screens the app opens while the user
 * waits and prints the one it reached. {@code -Dstart.user=alice:alice123} makes it a later start of that user: the
 * guide seen and the loginKey of an earlier login stored, as the app keeps them.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String user = System.getProperty("start.user");
        if (user != null) {
            TestEnv.login(user.split(":", 2)[0], user.split(":", 2)[1]);
            SharedPreferencesHelper.SINGLETON.putBoolean("guide", true);
            SharedPreferencesHelper.SINGLETON.putString("loginKey", JMClient.SINGLETON.getUserBean().getLoginKey());
            JMClient.SINGLETON.logout();
            TestEnv.waitFor("logout", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return JMClient.SINGLETON.getMessageManager() == null;
                }
            });
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("StartApp: opened " + name(screen));
            intent = nextStart(app);
        }
        System.out.println("StartApp: reached " + name(screen));
    }

    /** Runs the main looper, its clock a second at a time, until the app starts an activity or 5 s pass. */
    private static Intent nextStart(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static String name(Activity screen) {
        String name = screen.getClass().getSimpleName();
        if (screen instanceof ContainerActivity) {
            Fragment fragment = ((ContainerActivity) screen).getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            name += " (" + (fragment == null ? "no fragment" : fragment.getClass().getSimpleName()) + ")";
        }
        return name + (screen.isFinishing() ? ", finishing" : "");
    }
}
