package com.mivato.message.login;

import com.mivato.message.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.RSA;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.login.view.activity.GuideActivity;
import com.mivato.message.login.view.activity.SplashActivity;
import com.mivato.message.login.view.fragment.LoginFragment;
import com.mivato.message.mine.view.dialog.VersionInfoDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Jobs 1-3 from the launcher: version check and routing, the guide, the silent login by the stored loginKey. */
@RunWith(AppTestRunner.class)
public class SplashJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void reset() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void firstStartShowsTheGuideAfterTheVersionCheckAndTwoSeconds() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // the 2 s timer is set once the stand-in has answered the version check
        TestEnv.waitFor("version answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
            }
        });
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(GuideActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedNewerVersionShowsTheUpdateDialogOnceStorageIsGranted() throws Exception {
        TestEnv.server().setOfferedVersion("2.0", 2, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestEnv.waitFor("update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.getSupportFragmentManager().findFragmentByTag("VersionInfoDialog") != null;
            }
        });
        VersionInfoDialog dialog = (VersionInfoDialog) splash.getSupportFragmentManager().findFragmentByTag("VersionInfoDialog");
        assertFalse(dialog.isCancelable());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.tv_version)).getText().toString().contains("2.0"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull("no screen after the splash", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // storage refused: the splash closes without going on
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestEnv.waitFor("permission request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(refused).getLastRequestedPermission() != null;
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertNull(refused.getSupportFragmentManager().findFragmentByTag("VersionInfoDialog"));
    }

    @Test
    public void guideHasThreePagesAndItsEnterButtonLeadsToLoginForGood() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, TestEnv.waitForStart("guide")).setup().get();
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        View enter = guide.findViewById(R.id.tv_enter);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.rl_circle_root).getVisibility());

        enter.performClick();
        assertTrue(SharedPreferencesHelper.SINGLETON.getBoolean("guide"));
        assertTrue(guide.isFinishing());
        assertLoginScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a later start goes straight to the login screen
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertLoginScreen(TestEnv.waitForStart("login screen"));
    }

    @Test
    public void storedLoginKeyLogsInSilentlyAndARefusedOneGoesBackToLogin() throws Exception {
        TestEnv.login("alice", "alice123");
        String key = JMClient.SINGLETON.getUserBean().getLoginKey();
        SharedPreferencesHelper.SINGLETON.putBoolean("guide", true);
        SharedPreferencesHelper.SINGLETON.putString("loginKey", key);
        // the system closes the main screen (it logs out, the key stays), the process lives on; the launcher starts again
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        logout();

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main screen").getComponent().getClassName());
        assertTrue("logged in", JMClient.SINGLETON.getMessageManager() != null);
        assertEquals("u10001", JMClient.SINGLETON.getUserBean().getSysAccount());
        String saved = SharedPreferencesHelper.SINGLETON.getString("loginKey");
        assertNotEquals("the key of this login is saved", key, saved);
        assertEquals("u10001", RSA.getKey(saved)[0]);

        // the server forgets the key's secret when it restarts from its data
        logout();
        TestEnv.server().reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertLoginScreen(TestEnv.waitForStart("login screen"));
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferencesHelper.SINGLETON.contains("loginKey"));
    }

    private static void logout() throws Exception {
        JMClient.SINGLETON.logout();
        TestEnv.waitFor("logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JMClient.SINGLETON.getMessageManager() == null;
            }
        });
    }

    /** The intent opens the ContainerActivity that shows the login screen. */
    private static void assertLoginScreen(Intent intent) {
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(String.valueOf(fragment), fragment instanceof LoginFragment);
    }
}
