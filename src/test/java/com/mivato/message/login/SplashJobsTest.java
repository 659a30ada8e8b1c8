package com.mivato.message.login;

import static org.junit.Assert.assertEquals;

import com.mivato.message.TestEnv;
import com.mivato.message.login.view.activity.GuideActivity;
import com.mivato.message.login.view.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @Test
    public void firstStartShowsTheGuide() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(GuideActivity.class.getName(), TestEnv.waitForStart("guide").getComponent().getClassName());
    }
}
