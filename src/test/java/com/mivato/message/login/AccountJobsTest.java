package com.mivato.message.login;

import com.mivato.message.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.manager.ReconnectManager;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.WebActivity;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.message.login.view.fragment.LoginFragment;
import com.mivato.message.login.view.fragment.RegisterFragment;
import com.mivato.message.login.view.fragment.RegisterInputCheckCodeFragment;
import com.mivato.message.login.view.fragment.RegisterSuccessFragment;
import com.mivato.message.login.view.fragment.UserExistFragment;
import com.mivato.message.mine.view.fragment.AboutUsFragment;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class AccountJobsTest {
    private static final String FRAGMENT = "com.mivato.commonmodule.ContainerActivity.FRAGMENT_CLASS";
    @BeforeClass
    public static void startServer() throws Exception {
        TestEnv.server();
    }

    @After
    public void reset() throws Exception {
        TestEnv.reset();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void job4PasswordLogin() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.et_username, "alice@mail.example");
        type(login, R.id.et_password, "alice123");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
        assertEquals("u10001", JMClient.SINGLETON.getCurrentUsername());
        assertTrue("the password went over TLS", TestEnv.server().secure("u10001"));
        assertEquals("alice@mail.example", text(loginScreen(), R.id.et_username));
    }

    @Test
    public void job5GetSmsCode() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.ll_change_login_mode);
        type(login, R.id.et_username, "13800000002");
        click(login, R.id.tv_send_check_code);
        waitFor("toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotNull(server().lastCode("13800000002"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("119 s", text(login, R.id.tv_send_check_code));
        assertTrue(!login.findViewById(R.id.tv_send_check_code).isEnabled());
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
        assertEquals("重新获取", text(login, R.id.tv_send_check_code));
        assertTrue(login.findViewById(R.id.tv_send_check_code).isEnabled());
    }

    @Test
    public void job6SmsCodeLogin() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.ll_change_login_mode);
        type(login, R.id.et_username, "13800000002");
        click(login, R.id.tv_send_check_code);
        waitFor("code", codeIssued("13800000002"));
        type(login, R.id.et_password, server().lastCode("13800000002"));
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
        assertEquals("u10002", JMClient.SINGLETON.getCurrentUsername());
    }

    @Test
    public void job7RegisterStep1() throws Exception {
        Activity register = registerScreen();
        type(register, R.id.et_username, "13900000009");
        type(register, R.id.et_picture_check_code, server().lastCaptchaCode());
        click(register, R.id.btn_register);
        Intent next = TestEnv.waitForStart("check code screen");
        assertEquals(RegisterInputCheckCodeFragment.class.getName(), next.getStringExtra(FRAGMENT));
        assertEquals("13900000009", next.getStringExtra("Username"));
    }

    @Test
    public void job8RegisterStep2ByMail() throws Exception {
        RegisterInputCheckCodeFragment.start(app(), "dora@mail.example", RegisterMode.EMAIL);
        Activity step2 = open(shadowOf(app()).getNextStartedActivity());
        waitFor("mail code", codeIssued("dora@mail.example"));
        type(step2, R.id.et_check_code, server().lastCode("dora@mail.example"));
        click(step2, R.id.btn_next);
        Intent next = TestEnv.waitForStart("success screen");
        assertEquals(RegisterSuccessFragment.class.getName(), next.getStringExtra(FRAGMENT));
        UserBean user = next.getParcelableExtra("UserBean");
        assertEquals("dora@mail.example", user.getUserEmail());
    }

    @Test
    public void job9RegisterSuccessLogin() throws Exception {
        RegisterInputCheckCodeFragment.start(app(), "13900000008", RegisterMode.PHONE_NUMBER);
        Activity step2 = open(shadowOf(app()).getNextStartedActivity());
        waitFor("sms code", codeIssued("13900000008"));
        type(step2, R.id.et_check_code, server().lastCode("13900000008"));
        click(step2, R.id.btn_next);
        Activity success = open(TestEnv.waitForStart("success screen"));
        // the start button logs in at once and stops the countdown, which would log in again at 0
        String countdown = text(success, R.id.tv_countdown);
        click(success, R.id.btn_start);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(countdown, text(success, R.id.tv_countdown));
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
        assertEquals("13900000008", JMClient.SINGLETON.getUserBean().getUserPhone());
        assertTrue(!SharedPreferencesHelper.SINGLETON.getString("loginKey").isEmpty());
    }

    @Test
    public void job10ExistingAccountLogin() throws Exception {
        Activity register = registerScreen();
        type(register, R.id.et_username, "13800000001");
        type(register, R.id.et_picture_check_code, server().lastCaptchaCode());
        click(register, R.id.btn_register);
        Intent next = TestEnv.waitForStart("user exists screen");
        assertEquals(UserExistFragment.class.getName(), next.getStringExtra(FRAGMENT));
        Activity exist = open(next);
        assertEquals("爱丽丝", text(exist, R.id.tv_nickname));
        assertEquals("13800000001", text(exist, R.id.tv_username));
        type(exist, R.id.et_password, "alice123");
        click(exist, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
        assertEquals("13800000001", SharedPreferencesHelper.SINGLETON.getString("lastLoginUsername"));
    }

    @Test
    public void job11AgreementPages() throws Exception {
        Activity register = registerScreen();
        TextView agreement = (TextView) register.findViewById(R.id.tv_agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agreement);
        Intent page = shadowOf(app()).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("https://agreement.example//userAgreement.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        links[1].onClick(agreement);
        assertEquals("https://agreement.example//userPrivacy.html", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
        Activity about = open(ContainerActivity.getJumpIntent(app(), AboutUsFragment.class));
        click(about, R.id.rl_contract);
        assertEquals("https://agreement.example//userAgreement.html", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void job12ForcedLogout() throws Exception {
        mainScreen("alice", "alice123");
        assertTrue(server().forceLogout("u10001"));
        Dialog dialog = waitForDialog();
        assertEquals("您的账号已在其他设备登录，请重新登录。", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("", SharedPreferencesHelper.SINGLETON.getString("loginKey"));
        click(dialog.findViewById(R.id.btn_confirm));
        assertLoginScreen(TestEnv.waitForStart("login screen"));
    }

    @Test
    public void job12LoginConflict() throws Exception {
        mainScreen("bob", "bob123");
        XMPPTCPConnection other = TestEnv.peer("bob", "bob123");
        try {
            Dialog dialog = waitForDialog();
            String info = ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString();
            assertTrue(info, info.matches("您的账号于\\d\\d:\\d\\d在其他设备登录。.*"));
            click(dialog.findViewById(R.id.btn_confirm));
            assertLoginScreen(TestEnv.waitForStart("login screen"));
        } finally {
            other.disconnect();
        }
    }

    /** The main screen logs in again (a new loginKey is saved), after each of two drops. */
    @Test
    public void job13ReconnectAfterDrop() throws Exception {
        mainScreen("alice", "alice123");
        for (int i = 0; i < 2; i++) {
            final String before = SharedPreferencesHelper.SINGLETON.getString("loginKey");
            assertTrue(server().dropConnection("u10001"));
            waitFor("reconnect", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !before.equals(SharedPreferencesHelper.SINGLETON.getString("loginKey"));
                }
            });
        }
        assertEquals("u10001", JMClient.SINGLETON.getCurrentUsername());
    }

    @Test
    public void job14LogoutFromMine() throws Exception {
        MainActivity main = mainScreen("alice", "alice123");
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(2).select();
        click(main, R.id.btn_logout);
        click(waitForDialog().findViewById(R.id.tv_logout));
        assertLoginScreen(TestEnv.waitForStart("login screen"));
        assertEquals("", SharedPreferencesHelper.SINGLETON.getString("loginKey"));
        waitFor("logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JMClient.SINGLETON.getMessageManager() == null;
            }
        });
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void loginErrorsShowUnderTheirFields() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.et_username, "nobody");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        waitForText(login, R.id.tv_username_failure_info, "账号不存在");
        assertEquals("", text(login, R.id.et_username));

        type(login, R.id.et_username, "alice");
        type(login, R.id.et_password, "wrong12");
        click(login, R.id.btn_login);
        waitForText(login, R.id.tv_password_failure_info, "密码错误");
        assertEquals("", text(login, R.id.et_password));

        click(login, R.id.ll_change_login_mode);
        type(login, R.id.et_username, "1380000");
        click(login, R.id.tv_send_check_code);
        waitForText(login, R.id.tv_username_failure_info, "手机号码格式错误");
        type(login, R.id.et_username, "13800000002");
        type(login, R.id.et_password, "000000");
        click(login, R.id.btn_login);
        waitForText(login, R.id.tv_password_failure_info, "验证码错误");
        assertEquals(null, JMClient.SINGLETON.getMessageManager());
    }

    @Test
    public void noNetworkShowsExceptionDialog() throws Exception {
        Activity register = registerScreen();
        Activity login = loginScreen();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        type(login, R.id.et_username, "alice");
        type(login, R.id.et_password, "alice123");
        click(login, R.id.btn_login);
        assertEquals("网络异常，请检查网络后重试", ((TextView) waitForDialog().findViewById(R.id.tv_exception_text)).getText().toString());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        type(register, R.id.et_username, "13900000009");
        type(register, R.id.et_picture_check_code, "ABCD");
        click(register, R.id.btn_register);
        assertEquals("网络异常，请检查网络后重试", ((TextView) waitForDialog().findViewById(R.id.tv_exception_text)).getText().toString());
        assertEquals(null, JMClient.SINGLETON.getMessageManager());
    }

    @Test
    public void registerChecksAccountAndCaptcha() throws Exception {
        Activity register = registerScreen();
        type(register, R.id.et_username, "1390000");
        type(register, R.id.et_picture_check_code, "ABCD");
        click(register, R.id.btn_register);
        assertEquals("请输入11位手机号", text(register, R.id.tv_username_failure_info));

        final String shown = server().lastCaptchaCode();
        type(register, R.id.et_username, "13900000009");
        type(register, R.id.et_picture_check_code, "11");
        click(register, R.id.btn_register);
        waitForText(register, R.id.tv_picture_check_code_failure_info, "图片验证码错误");
        assertEquals("", text(register, R.id.et_picture_check_code));
        waitFor("a new captcha", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !shown.equals(server().lastCaptchaCode());
            }
        });

        click(register, R.id.ll_change_register_mode);
        type(register, R.id.et_username, "dora");
        type(register, R.id.et_picture_check_code, "ABCD");
        click(register, R.id.btn_register);
        assertEquals("邮箱格式不正确", text(register, R.id.tv_username_failure_info));
    }

    @Test
    public void wrongRegisterCodeShowsUnderField() throws Exception {
        RegisterInputCheckCodeFragment.start(app(), "13900000007", RegisterMode.PHONE_NUMBER);
        Activity step2 = open(shadowOf(app()).getNextStartedActivity());
        waitFor("sms code", codeIssued("13900000007"));
        type(step2, R.id.et_check_code, "000000");
        click(step2, R.id.btn_next);
        waitForText(step2, R.id.tv_check_code_failure_info, "验证码错误");
        assertTrue(!step2.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void existingAccountByCodeOrMail() throws Exception {
        UserBean mail = new UserBean();
        mail.setUserEmail("alice@mail.example");
        UserExistFragment.start(app(), mail, RegisterMode.EMAIL);
        Activity byMail = open(shadowOf(app()).getNextStartedActivity());
        assertEquals("alice@mail.example", text(byMail, R.id.tv_username));
        assertEquals(View.INVISIBLE, byMail.findViewById(R.id.ll_change_login_mode).getVisibility());
        type(byMail, R.id.et_password, "wrong12");
        click(byMail, R.id.btn_login);
        waitForText(byMail, R.id.tv_password_failure_info, "密码错误");

        UserBean phone = new UserBean();
        phone.setUserPhone("13800000003");
        UserExistFragment.start(app(), phone, RegisterMode.PHONE_NUMBER);
        Activity byCode = open(shadowOf(app()).getNextStartedActivity());
        click(byCode, R.id.ll_change_login_mode);
        click(byCode, R.id.tv_send_check_code);
        waitFor("code", codeIssued("13800000003"));
        type(byCode, R.id.et_password, server().lastCode("13800000003"));
        click(byCode, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
        assertEquals("u10003", JMClient.SINGLETON.getCurrentUsername());
    }

    @Test
    public void webPageShowsErrorViewOnlyForMainPage() throws Exception {
        WebActivity.start(loginScreen(), "https://agreement.example//userAgreement.html");
        Activity web = Robolectric.buildActivity(WebActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        View error = web.findViewById(R.id.ll_web_error);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onReceivedHttpError(view, request("https://agreement.example/logo.png"), new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, view.getVisibility());
        client.onReceivedHttpError(view, request("https://agreement.example//userAgreement.html"), new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void reconnectDelaysGrowInSteps() throws Exception {
        ReconnectManager manager = new ReconnectManager(null, app(), new UserBean());
        Field delay = ReconnectManager.class.getDeclaredField("mDelay");
        delay.setAccessible(true);
        StringBuilder delays = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            manager.reconnect(null);
            delays.append(delay.getLong(manager)).append(' ');
        }
        manager.release();
        assertEquals("1 2 3 4 5 6 7 8 9 10 30 30 30 30 30 30 30 30 30 30 60 60 ", delays.toString());
    }

    // ---------------------------------------------------------------- helpers

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    private static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    private static StandInServer server() throws Exception {
        return TestEnv.server();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The login screen as the app opens it (LoginFragment.start). */
    private static Activity loginScreen() {
        LoginFragment.start(app());
        return open(shadowOf(app()).getNextStartedActivity());
    }

    /** The register screen, opened from the login screen's register link; waits for its captcha. */
    private static Activity registerScreen() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.tv_register);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(RegisterFragment.class.getName(), intent.getStringExtra(FRAGMENT));
        Activity register = open(intent);
        waitFor("captcha", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return server().lastCaptchaCode() != null;
            }
        });
        return register;
    }

    /** Logs in on the login screen and opens the main screen the app starts. */
    private static MainActivity mainScreen(String user, String password) throws Exception {
        Activity login = loginScreen();
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        Intent intent = TestEnv.waitForStart("main");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private static void assertLoginScreen(Intent intent) {
        assertEquals(LoginFragment.class.getName(), intent.getStringExtra(FRAGMENT));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static Dialog waitForDialog() throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor("dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != before && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static Callable<Boolean> codeIssued(final String key) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return server().lastCode(key) != null;
            }
        };
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        TestEnv.waitFor(what, condition);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    private static void click(View view) throws Exception {
        TestEnv.tap(view);
    }
}
