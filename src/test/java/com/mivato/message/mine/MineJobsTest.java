package com.mivato.message.mine;

import com.mivato.message.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mivato.message.TestEnv.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.chat.view.widget.SwitchButton;
import com.mivato.message.contact.view.dialog.ExceptionDialog;
import com.mivato.message.mine.view.fragment.DataSettingFragment;
import com.mivato.message.mine.view.fragment.MineFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Jobs 57-61 and 63-65: the Mine tab and the screens it opens, logged in as alice, against the stand-ins. */
@RunWith(AppTestRunner.class)
public class MineJobsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    private MainActivity mMain;
    /** The intent of the screen the last open() started. */
    private Intent mLastIntent;
    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void reset() throws Exception {
        Collections.reverse(mControllers);
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        TestEnv.reset();
    }

    // 57
    @Test
    public void profileHeaderShowsTheUserAndOpensDataSetting() throws Exception {
        View mine = mine();
        assertEquals("爱丽丝", text(mine, R.id.tv_nickname));
        assertEquals("u10001", text(mine, R.id.tv_system_account));
        FragmentActivity dataSetting = open(mine, R.id.ll_head_view);
        assertTrue(dataSetting.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DataSettingFragment);
    }

    // 59
    @Test
    public void aboutUsShowsTheVersionAndOffersTheNewerOne() throws Exception {
        TestEnv.server().setOfferedVersion("1.1", 2, false);
        View about = open(mine(), R.id.ll_about_us).findViewById(android.R.id.content);
        assertEquals("V1.0", text(about, R.id.tv_version));
        assertEquals("当前版本 1.0", text(about, R.id.tv_top_version));
        DialogFragment dialog = versionDialog(about);
        assertTrue(text(dialog.getDialog().getWindow().getDecorView(), R.id.tv_version).contains("1.1"));
        click(dialog.getDialog().findViewById(R.id.btn_cancel));
        assertNull(dialog.getFragmentManager());
        assertEquals(0, downloads().getRequestCount());
    }

    // 58
    @Test
    public void upgradeDownloadsTheOfferedApkAndStartsTheInstaller() throws Exception {
        TestEnv.server().setOfferedVersion("1.1", 2, false);
        View about = open(mine(), R.id.ll_about_us).findViewById(android.R.id.content);
        click(versionDialog(about).getDialog().findViewById(R.id.btn_upgrade));
        assertEquals(1, downloads().getRequestCount());
        DownloadManager manager = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor row = manager.query(new DownloadManager.Query());
        assertTrue(row.moveToFirst());
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads().getRequest(id));
        assertEquals("https://oss.example/im-files/apk/message-1.1.apk", request.getUri().toString());
        // The system's part: fetch the offered file from the stand-in into the request's destination, mark it done.
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = TestEnv.waitForStart("installer");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = mApp.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), readAll(in));
        }
    }

    @Test
    public void versionCheckOffersOnlyANewerVersionAndAForcedOneCannotBeCancelled() throws Exception {
        View mine = mine();
        View about = open(mine, R.id.ll_about_us).findViewById(android.R.id.content);
        click(about.findViewById(R.id.rl_check_version));
        assertEquals(mApp.getString(R.string.about_us_version_is_latest_text), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, about.findViewById(R.id.iv_red_circle).getVisibility());

        TestEnv.server().setOfferedVersion("2.0", 3, true);
        DialogFragment dialog = versionDialog(open(mine, R.id.ll_about_us).findViewById(android.R.id.content));
        assertFalse(dialog.isCancelable());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.btn_cancel).getVisibility());
    }

    // 60
    @Test
    public void nicknameChangeReachesTheServerAndTheProfile() throws Exception {
        FragmentActivity dataSetting = open(mine(), R.id.ll_head_view);
        View setName = open(dataSetting.findViewById(android.R.id.content), R.id.ll_nickname).findViewById(android.R.id.content);
        Intent setNameIntent = mLastIntent;
        ((EditText) setName.findViewById(R.id.et_input)).setText("小爱");
        click(setName.findViewById(R.id.btn_finish));
        final Activity setNameActivity = (Activity) setName.getContext();
        waitFor("name saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setNameActivity.isFinishing();
            }
        });
        assertEquals(mApp.getString(R.string.views_set_name_toast_success_text), ShadowToast.getTextOfLatestToast());
        assertEquals("小爱", serverDetail().getNickname());
        shadowOf(dataSetting).receiveResult(setNameIntent, shadowOf(setNameActivity).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        View data = dataSetting.findViewById(android.R.id.content);
        assertEquals("小爱", text(data, R.id.tv_nickname) + text(data, R.id.tv_nickname_2));
    }

    @Test
    public void nicknameNeedsANewNonBlankNameOfAtMostTwentyCharacters() throws Exception {
        View setName = open(open(mine(), R.id.ll_head_view).findViewById(android.R.id.content), R.id.ll_nickname)
                .findViewById(android.R.id.content);
        EditText input = setName.findViewById(R.id.et_input);
        View finish = setName.findViewById(R.id.btn_finish);
        assertEquals("爱丽丝", input.getText().toString());
        assertFalse(finish.isEnabled());
        input.setText("   ");
        assertFalse(finish.isEnabled());
        input.setText("一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(20, input.getText().length());
        assertTrue(finish.isEnabled());
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(finish);
        ShadowLooper.idleMainLooper();
        FragmentActivity activity = (FragmentActivity) setName.getContext();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ExceptionDialog") instanceof ExceptionDialog);
        assertTrue(finish.isEnabled());
        assertEquals("爱丽丝", serverDetail().getNickname());
    }

    // 61
    @Test
    public void headImagePickedIsUploadedAndSetOnTheProfile() throws Exception {
        View head = open(open(mine(), R.id.ll_head_view).findViewById(android.R.id.content), R.id.ll_head_img)
                .findViewById(android.R.id.content);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = pickIntent(head);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = picture();
        FragmentActivity activity = (FragmentActivity) head.getContext();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final String saved = mApp.getString(R.string.views_personal_head_img_toast_success_text);
        waitFor("head image saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String url = JMClient.SINGLETON.getUserBean().getImgUrl();
        assertTrue(url.startsWith("https://oss.example/im-files/IMUserIcon/"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(url, serverDetail().getHeadImg());
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), readAll(in));
        }
    }

    @Test
    public void headImageNeedsThePermissionAndAReadablePicture() throws Exception {
        View head = open(open(mine(), R.id.ll_head_view).findViewById(android.R.id.content), R.id.ll_head_img)
                .findViewById(android.R.id.content);
        FragmentActivity activity = (FragmentActivity) head.getContext();
        click(head.findViewById(R.id.tv_right));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(mApp.getString(R.string.views_personal_head_img_toast_no_permission_text), ShadowToast.getTextOfLatestToast());

        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(pickIntent(head), Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(pickIntent(head), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(mApp.getString(R.string.views_personal_head_img_toast_choose_failure_text), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("http://files.example/head/u10001.png", JMClient.SINGLETON.getUserBean().getImgUrl());
    }

    // 63
    @Test
    public void feedbackReachesTheServer() throws Exception {
        View feedback = open(mine(), R.id.ll_feedback).findViewById(android.R.id.content);
        ((EditText) feedback.findViewById(R.id.edt_content)).setText("消息列表偶尔不刷新，请看一下");
        ((EditText) feedback.findViewById(R.id.edt_phone_number)).setText("13800000001");
        click(feedback.findViewById(R.id.iv_feedback));
        click(feedback.findViewById(R.id.btn_commit));
        finished(feedback);
        assertEquals(mApp.getString(R.string.feedback_success_text), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestEnv.server().feedbacks().size());
        JsonObject sent = new JsonParser().parse(TestEnv.server().feedbacks().get(0)).getAsJsonObject();
        assertEquals("10001", sent.get("userId").getAsString());
        assertEquals("2", sent.get("feedbackType").getAsString());
        assertEquals("3", sent.get("source").getAsString());
        assertEquals("消息列表偶尔不刷新，请看一下", sent.get("feedbackDetail").getAsString());
        assertEquals("13800000001", sent.get("telPhone").getAsString());
    }

    @Test
    public void feedbackNeedsATypeAndMoreThanTenCharactersAndReportsARefusal() throws Exception {
        View feedback = open(mine(), R.id.ll_feedback).findViewById(android.R.id.content);
        EditText content = feedback.findViewById(R.id.edt_content);
        EditText phone = feedback.findViewById(R.id.edt_phone_number);
        View commit = feedback.findViewById(R.id.btn_commit);
        content.setText("0123456789");
        click(feedback.findViewById(R.id.iv_product));
        assertFalse(commit.isEnabled());
        content.append("a");
        assertTrue(commit.isEnabled());
        click(feedback.findViewById(R.id.iv_product));
        assertFalse(commit.isEnabled());
        click(feedback.findViewById(R.id.iv_feedback));
        click(feedback.findViewById(R.id.iv_product));
        assertTrue(commit.isEnabled());
        content.setText(new String(new char[600]).replace('\0', '长'));
        phone.setText("138000000019999");
        assertEquals(500, content.getText().length());
        assertEquals("13800000001", phone.getText().toString());

        // The token has run out and cannot be renewed (no stored login key): the server refuses.
        TestEnv.server().expireToken("u10001");
        SharedPreferencesHelper.SINGLETON.remove("loginKey");
        click(commit);
        finished(feedback);
        assertEquals(mApp.getString(R.string.feedback_failure_text), ShadowToast.getTextOfLatestToast());
        assertTrue(TestEnv.server().feedbacks().isEmpty());
    }

    // 64
    @Test
    public void notificationSwitchesAreKept() throws Exception {
        View mine = mine();
        View settings = open(mine, R.id.ll_message_notification).findViewById(android.R.id.content);
        int[] ids = {R.id.sb_new_message_notification, R.id.sb_notification_show_detail, R.id.sb_voice_prompt, R.id.sb_vibration_prompt};
        String[] keys = {"newMessageNotification", "notificationShowDetail", "voicePrompt", "vibrationPrompt"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(((SwitchButton) settings.findViewById(ids[i])).isChecked());
            if (i % 2 == 1) {
                click(settings.findViewById(ids[i]));
            }
        }
        View again = open(mine, R.id.ll_message_notification).findViewById(android.R.id.content);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(i % 2 == 0, SharedPreferencesHelper.SINGLETON.getBoolean(keys[i]));
            assertEquals(i % 2 == 0, ((SwitchButton) again.findViewById(ids[i])).isChecked());
        }
    }

    // 65
    @Test
    public void clearAllChatHistoryEmptiesTheConversationList() throws Exception {
        TestEnv.login("alice", "alice123");
        JMClient.SINGLETON.getMessageManager().sendMessage(MessageBean.createTextMessage("u10002", "晚上见"));
        View mine = mine();
        final RecyclerView conversations = (RecyclerView) mMain.findViewById(R.id.rcv_conversation);
        assertEquals(1, conversations.getAdapter().getItemCount());
        clearAll(mine);
        assertEquals(mApp.getString(R.string.common_toast_clearing_all_chat_history_text), ShadowToast.getTextOfLatestToast());
        waitWithClock("list emptied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return conversations.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals(mApp.getString(R.string.common_toast_clear_all_chat_history_success_text), ShadowToast.getTextOfLatestToast());
        assertTrue(JMClient.SINGLETON.getConversationManager().getList().isEmpty());
    }

    @Test
    public void clearAllChatHistoryReportsNothingToClearAndAFailure() throws Exception {
        View mine = mine();
        clearAll(mine);
        toastAfterClock(R.string.common_toast_clear_all_chat_history_failure_text);
        // Storage that cannot be written: the conversation table is gone.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("u10001").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE conversation");
        db.close();
        ShadowToast.reset();
        clearAll(mine);
        toastAfterClock(R.string.common_toast_clear_all_chat_history_failure_text);
    }

    // ---------------------------------------------------------------- helpers

    /** Logged in as alice, MainActivity started as after a login, its Mine tab shown; returns the tab's view. */
    private View mine() throws Exception {
        if (JMClient.SINGLETON.getMessageManager() == null) {
            TestEnv.login("alice", "alice123");
        }
        SharedPreferencesHelper.SINGLETON.putString("loginKey", JMClient.SINGLETON.getUserBean().getLoginKey());
        mMain = start(Robolectric.buildActivity(MainActivity.class));
        ((TabLayout) mMain.findViewById(R.id.tl_navigation)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        shadowOf(mApp).clearNextStartedActivities();
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** Taps a row and opens the screen it starts (a ContainerActivity intent the app built). */
    private FragmentActivity open(View root, int id) throws Exception {
        click(root.findViewById(id));
        mLastIntent = TestEnv.waitForStart("screen after a tap");
        return start(Robolectric.buildActivity(ContainerActivity.class, mLastIntent));
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        T activity = controller.setup().get();
        mControllers.add(controller);
        return activity;
    }

    /** A tap at a tester's pace: PreventRepeatOnClickListener drops taps that come within 500 ms of the last one. */
    private static void click(View view) throws Exception {
        TestEnv.tap(view);
        ShadowLooper.idleMainLooper();
    }

    private DialogFragment versionDialog(final View about) throws Exception {
        waitFor("red dot", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return about.findViewById(R.id.iv_red_circle).getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(about.findViewById(R.id.rl_check_version));
        Fragment aboutUs = ((FragmentActivity) about.getContext()).getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (DialogFragment) aboutUs.getChildFragmentManager().findFragmentByTag("VersionInfoDialog");
    }

    private ShadowDownloadManager downloads() {
        return Shadow.extract(mApp.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Taps "更换" on the head image screen and returns the album intent it starts. */
    private Intent pickIntent(View head) throws Exception {
        click(head.findViewById(R.id.tv_right));
        return TestEnv.waitForStart("album");
    }

    /** A real PNG picture in the album folder. */
    private static File picture() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/head.png");
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillOval(8, 8, 48, 48);
        ImageIO.write(image, "png", file);
        return file;
    }

    private void clearAll(View mine) throws Exception {
        View common = open(mine, R.id.ll_common).findViewById(android.R.id.content);
        click(common.findViewById(R.id.ll_clear_chat_history));
        Fragment fragment = ((FragmentActivity) common.getContext()).getSupportFragmentManager().findFragmentById(android.R.id.content);
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("ClearAllChatHistoryDialog");
        click(dialog.getDialog().findViewById(R.id.tv_clear_chat_history));
    }

    private void toastAfterClock(final int text) throws Exception {
        waitWithClock("toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mApp.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A user detail as the server now answers it. */
    private static UserDetailBean serverDetail() throws Exception {
        final UserDetailBean[] detail = new UserDetailBean[1];
        JMClient.SINGLETON.getUserManager().getUserDetail("u10001", new JMCallback<UserDetailBean>() {
            @Override
            public void onSuccess(UserDetailBean bean) {
                detail[0] = bean;
            }

            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor("user detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail[0] != null;
            }
        });
        return detail[0];
    }

    private static void finished(View screen) throws Exception {
        final Activity activity = (Activity) screen.getContext();
        waitFor("screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Like waitFor, with the main looper's clock running (for delayed posts). */
    private static void waitWithClock(String what, final Callable<Boolean> condition) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return condition.call();
            }
        });
    }
}
