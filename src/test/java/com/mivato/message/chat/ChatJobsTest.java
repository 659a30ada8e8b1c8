package com.mivato.message.chat;

import com.mivato.message.AppTestRunner;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.bean.VoiceBean;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.packet.AddFriendIQ;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.chat.view.activity.ChatActivity;
import com.mivato.message.chat.view.adapter.RcvMessageAdapter;
import com.mivato.message.chat.view.dialog.ClearChatHistoryDialog;
import com.mivato.message.chat.view.widget.MivatoTextView;
import com.mivato.message.chat.view.widget.SwitchButton;
import com.mivato.message.mine.view.dialog.VersionInfoDialog;
import com.mivato.message.util.MivatoUtil;

import org.jivesoftware.smack.bean.AuthType;
import org.jivesoftware.smack.bean.LoginParameter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Jobs 15-29: the main screen and one-to-one chat of alice (u10001), with bob or the device d20001 as the other party. */
@RunWith(AppTestRunner.class)
public class ChatJobsTest {
    private static final String BOB = "u10002";
    private static final String CAROL = "u10003";
    private static final String DEVICE = "d20001";
    private final List<XMPPTCPConnection> mPeers = new ArrayList<>();
    private final List<ActivityController<?>> mScreens = new ArrayList<>();
    private int mSaid;

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void tearDown() throws Exception {
        for (XMPPTCPConnection peer : mPeers) {
            peer.disconnect();
        }
        // As LogoutDialog does, so that open screens do not reconnect; then the screens close.
        SharedPreferencesHelper.SINGLETON.remove("loginKey");
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            mScreens.get(i).pause().stop().destroy();
        }
        TestEnv.reset();
    }

    // ---- jobs ----

    @Test
    public void job15And16MainTabsNewFriendBadgeBackKeyAndUpdatePrompt() throws Exception {
        TestEnv.server().setOfferedVersion("2.0", 2, false);
        MainActivity main = startMain();
        until("update prompt", () -> main.getSupportFragmentManager().findFragmentByTag("VersionInfoDialog") != null);
        assertTrue(((VersionInfoDialog) main.getSupportFragmentManager().findFragmentByTag("VersionInfoDialog")).isCancelable());
        TabLayout tabs = main.findViewById(R.id.tl_navigation);
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(main.findViewById(R.id.rcv_conversation).isShown());
        tabs.getTabAt(1).select();
        frame();
        assertTrue(main.findViewById(R.id.ll_new_friend).isShown());
        assertFalse(main.findViewById(R.id.rcv_conversation).isShown());

        peer("carol", "carol123");
        mPeers.get(0).sendIqRequestAndWaitForResponse(new AddFriendIQ("u10001", "", "1", "我是卡罗尔"));
        until("badge", () -> main.mTvTabNewFriendCount.getVisibility() == View.VISIBLE);
        assertEquals("1", main.mTvTabNewFriendCount.getText().toString());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void job17ConversationListNewestFirstUpdatesLiveAndOpensOnTap() throws Exception {
        loginAlice();
        JMClient.SINGLETON.getMessageManager().sendMessage(MessageBean.createTextMessage(DEVICE, "status"), null);
        until("sent", () -> conversation(DEVICE).getLastMsgStatus() == MessageStatus.SENDED.getValue());
        peer("bob", "bob123");
        say(BOB, text("晚上吃什么"));
        waitUnread(BOB, 1);
        MainActivity main = startMain();
        RecyclerView rcv = main.findViewById(R.id.rcv_conversation);
        assertEquals(2, rcv.getAdapter().getItemCount());
        assertEquals("status", text(rcv, 1, R.id.tv_last_msg_content));
        assertEquals("老鲍", text(rcv, 0, R.id.tv_name));
        assertEquals("晚上吃什么", text(rcv, 0, R.id.tv_last_msg_content));
        assertEquals("1", text(rcv, 0, R.id.tv_unread_count));
        say(BOB, text("火锅"));
        until("row updated live", () -> "火锅".equals(text(rcv, 0, R.id.tv_last_msg_content)));
        assertEquals("2", text(rcv, 0, R.id.tv_unread_count));

        click(row(rcv, 0));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra("ToLoginName"));
    }

    @Test
    public void job18OpenChatShowsTitleResetsUnreadAndPagesHistory() throws Exception {
        loginAlice();
        peer("bob", "bob123");
        for (int i = 1; i <= 25; i++) {
            say(BOB, text("m" + i));
        }
        waitUnread(BOB, 25);
        ChatActivity chat = openChat(BOB);
        assertEquals("老鲍", ((TextView) chat.findViewById(R.id.tv_chat_name)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_right).getVisibility());
        assertEquals(0, conversation(BOB).getUnreadCount());
        RecyclerView rcv = chat.findViewById(R.id.rcv_message);
        List<MessageBean> shown = ((RcvMessageAdapter) rcv.getAdapter()).getDataList();
        assertEquals(20, shown.size());
        assertEquals("m6", shown.get(0).getContent());
        assertEquals("m25", text(rcv, 19, R.id.tv_content));

        pullDown(chat);
        assertEquals(25, shown.size());
        assertEquals("m1", shown.get(0).getContent());
        pullDown(chat);
        assertEquals(25, shown.size());
    }

    @Test
    public void job19SendTextIsSentOrFailsByTheServersAcknowledgement() throws Exception {
        loginAlice();
        List<MessageBean> bobGot = peer("bob", "bob123");
        ChatActivity chat = openChat(BOB);
        RecyclerView rcv = chat.findViewById(R.id.rcv_message);
        type(chat, "你好，鲍勃");
        click(chat.findViewById(R.id.btn_send));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
        until("bob receives", () -> bobGot.size() == 1);
        assertEquals("你好，鲍勃", bobGot.get(0).getContent());
        waitStatus(rcv, MessageStatus.SENDED);
        assertFalse(shown(rcv, 0, R.id.iv_send_status));

        ChatActivity toStranger = openChat(CAROL);
        assertEquals(View.INVISIBLE, toStranger.findViewById(R.id.iv_right).getVisibility());
        type(toStranger, "hello");
        click(toStranger.findViewById(R.id.btn_send));
        RecyclerView rcv2 = toStranger.findViewById(R.id.rcv_message);
        waitStatus(rcv2, MessageStatus.FAILURE);
        assertTrue(shown(rcv2, 0, R.id.iv_send_status));
        RecyclerView rows = mScreens.get(0).get().findViewById(R.id.rcv_conversation);
        until("failed row", () -> rows.getAdapter().getItemCount() == 2);
        assertTrue(shown(rows, 0, R.id.iv_send_status));
        assertFalse(shown(rows, 1, R.id.iv_send_status));
    }

    @Test
    @Config(shadows = RecordingMediaRecorder.class)
    public void job20HoldToRecordSendsVoiceThroughTheStorage() throws Exception {
        loginAlice();
        List<MessageBean> bobGot = peer("bob", "bob123");
        ChatActivity chat = openChat(BOB);
        click(chat.findViewById(R.id.iv_content_type));
        View speak = chat.findViewById(R.id.btn_press_to_speech);
        assertTrue(speak.isShown());
        touch(speak, MotionEvent.ACTION_DOWN, 10000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(speak, MotionEvent.ACTION_UP, 10000);
        until("bob receives", () -> bobGot.size() == 1);
        assertEquals(MessageContentType.VOICE.getValue(), bobGot.get(0).getContentType());
        VoiceBean voice = new Gson().fromJson(bobGot.get(0).getExtend(), VoiceBean.class);
        assertTrue(voice.getTime() >= 2000);
        assertArrayEquals(RecordingMediaRecorder.AUDIO, storage(voice.getObjectKey(), null));
        RecyclerView rcv = chat.findViewById(R.id.rcv_message);
        waitStatus(rcv, MessageStatus.SENDED);
        assertEquals("2\"", text(rcv, 0, R.id.tv_voice_time));
        // replay: the key is the clip's path under its send folder, so the own file plays with no download
        File clip = new File(MivatoUtil.getVoicePathSend(RuntimeEnvironment.getApplication(), MessageType.CHAT.getValue(), BOB) + voice.getObjectKey());
        assertArrayEquals(RecordingMediaRecorder.AUDIO, Files.readAllBytes(clip.toPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(find(rcv, 0, R.id.ll_content));
        until("playing", () -> ((ImageView) find(rcv, 0, R.id.iv_voice_to)).getDrawable() instanceof AnimationDrawable);
        assertFalse(new File(MivatoUtil.getVoicePathReceive(RuntimeEnvironment.getApplication(), MessageType.CHAT.getValue(), "u10001") + voice.getObjectKey()).exists());
    }

    @Test
    public void job21TapVoiceBubbleDownloadsAndPlaysIt() throws Exception {
        loginAlice();
        peer("bob", "bob123");
        String key = "IMVoice/bob_voice.m4a";
        storage(key, new byte[]{1, 2, 3, 4});
        File local = new File(MivatoUtil.getVoicePathReceive(RuntimeEnvironment.getApplication(), MessageType.CHAT.getValue(), BOB) + key);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MessageBean voice = MessageBean.createVoiceMessage("u10001", "/bob/voice.m4a", 3000);
        voice.setExtend(voice.getExtend().replace("}", ",\"objectKey\":\"" + key + "\"}"));
        say(BOB, voice);
        waitUnread(BOB, 1);
        ChatActivity chat = openChat(BOB);
        RecyclerView rcv = chat.findViewById(R.id.rcv_message);
        assertTrue(shown(rcv, 0, R.id.iv_voice_unread));
        click(find(rcv, 0, R.id.ll_content));
        assertFalse(shown(rcv, 0, R.id.iv_voice_unread));
        until("playing", () -> ((ImageView) find(rcv, 0, R.id.iv_voice_from)).getDrawable() instanceof AnimationDrawable);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(local.toPath()));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(((ImageView) find(rcv, 0, R.id.iv_voice_from)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void job23SendTypedDeviceCommand() throws Exception {
        loginAlice();
        List<MessageBean> deviceGot = device();
        ChatActivity chat = openChat(DEVICE);
        click(chat.findViewById(R.id.iv_command));
        type(chat, "app list running -l");
        click(chat.findViewById(R.id.btn_send));
        until("device receives", () -> deviceGot.size() == 1);
        CommandBean command = new Gson().fromJson(deviceGot.get(0).getExtend(), CommandBean.class);
        assertEquals("app list running", command.getKeyword());
        assertEquals("l", command.getParameterList().get(0).getName());
        assertEquals("app list running -l", text(chat.findViewById(R.id.rcv_message), 0, R.id.tv_content));
    }

    @Test
    public void job24And22MessagesArriveLiveOnceFromTheirRealSenderAndLongPressCopiesThem() throws Exception {
        loginAlice();
        peer("bob", "bob123");
        ChatActivity chat = openChat(BOB);
        RecyclerView rcv = chat.findViewById(R.id.rcv_message);
        MessageBean first = text("在吗");
        say(BOB, first);
        send(first); // the same message again
        MessageBean spoofed = text("冒名");
        spoofed.setFromLoginName(CAROL);
        send(spoofed);
        say(BOB, text("二"));
        until("live bubbles", () -> rcv.getAdapter().getItemCount() == 2);
        assertEquals("在吗", text(rcv, 0, R.id.tv_content));
        assertEquals("二", text(rcv, 1, R.id.tv_content));
        assertEquals(0, conversation(BOB).getUnreadCount());
        assertNull(conversation(CAROL));
        assertTrue(find(rcv, 0, R.id.tv_content).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("在吗", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job25DeviceResultCardsSendTheirCommandsBack() throws Exception {
        loginAlice();
        List<MessageBean> deviceGot = device();
        StringBuilder apps = new StringBuilder("{\"pageNum\":1,\"resultList\":[");
        for (int i = 1; i <= 5; i++) {
            apps.append(i == 1 ? "" : ",").append("{\"appId\":\"a").append(i).append("\",\"appName\":\"应用").append(i).append("\"}");
        }
        say(DEVICE, MessageBean.createCommandMessage("u10001", "app list running -l"));
        say(DEVICE, MessageBean.createCommandMessage("u10001", "app list running -l -pagenum 1 -result " + apps + "]}"));
        say(DEVICE, MessageBean.createCommandMessage("u10001", "reboot -result confirmReboot"));
        waitUnread(DEVICE, 2);
        ChatActivity chat = openChat(DEVICE);
        RecyclerView rcv = chat.findViewById(R.id.rcv_message);
        assertEquals(2, rcv.getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) find(rcv, 0, R.id.rcv_app_list)).getAdapter().getItemCount());
        click(find(rcv, 0, R.id.tv_app_list_more));
        click(find(rcv, 1, R.id.tv_confirm));
        until("two commands back", () -> deviceGot.size() == 2);
        assertEquals("app list running -l -pagenum 2", deviceGot.get(0).getContent());
        assertEquals("reboot -confirm jreboot", deviceGot.get(1).getContent());
        assertEquals(2, rcv.getAdapter().getItemCount());
    }

    @Test
    public void job26And27PinAndDoNotDisturbFromChatSettings() throws Exception {
        loginAlice();
        peer("bob", "bob123");
        ChatActivity chat = openChat(BOB);
        RecyclerView rcv = mScreens.get(0).get().findViewById(R.id.rcv_conversation);
        Activity settings = openFrom(chat, R.id.iv_right);
        click(settings.findViewById(R.id.swt_top));
        click(settings.findViewById(R.id.swt_do_not_disturb));
        // pinning makes the conversation row; muting shows the icon in the chat's title
        until("pinned and muted", () -> conversation(BOB) != null && conversation(BOB).getTop() == 1
                && chat.findViewById(R.id.iv_do_not_disturb).getVisibility() == View.VISIBLE);
        mScreens.remove(1).pause().stop().destroy();
        say(BOB, text("静音中"));
        until("muted row", () -> "[1条] 静音中".equals(text(rcv, 0, R.id.tv_last_msg_content)));
        assertEquals("老鲍", text(rcv, 0, R.id.tv_name));
        assertTrue(row(rcv, 0).isSelected());
        assertTrue(shown(rcv, 0, R.id.iv_do_not_disturb));
        assertTrue(shown(rcv, 0, R.id.iv_do_not_disturb_unread));
        assertFalse(shown(rcv, 0, R.id.tv_unread_count));
        assertEquals(0, JMClient.SINGLETON.getConversationManager().getTotalUnreadCount());
        // without a network the switch goes back
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(settings.findViewById(R.id.swt_top));
        assertTrue(((SwitchButton) settings.findViewById(R.id.swt_top)).isChecked());
    }

    @Test
    public void job28ChatHistoryScreenAndClearingIt() throws Exception {
        loginAlice();
        peer("bob", "bob123");
        say(BOB, text("第一条"));
        waitUnread(BOB, 1);
        ChatActivity chat = openChat(BOB);
        FragmentActivity settings = (FragmentActivity) openFrom(chat, R.id.iv_right);
        RecyclerView history = openFrom(settings, R.id.ll_chat_history).findViewById(R.id.rcv_chat_history);
        assertEquals("第一条", text(history, 0, R.id.tv_content));
        click(settings.findViewById(R.id.ll_clear_chat_history));
        ClearChatHistoryDialog dialog = (ClearChatHistoryDialog) settings.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("ClearChatHistoryDialog");
        click(dialog.getDialog().findViewById(R.id.tv_clear_chat_history));
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rcv_message)).getAdapter().getItemCount());
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(0, JMClient.SINGLETON.getMessageManager().getList(MessageType.CHAT.getValue(), BOB, 1, 20).size());
    }

    @Test
    public void job29StartGroupFromChatWithTheFriendPicked() throws Exception {
        loginAlice();
        Activity settings = openFrom(openChat(BOB), R.id.iv_right);
        until("friend shown", () -> "老鲍".equals(((TextView) settings.findViewById(R.id.tv_nickname)).getText().toString()));
        Activity create = openFrom(settings, R.id.rl_join_group_chat);
        assertEquals(create.getString(R.string.create_group_chat_btn_add_group_chat_member_count_text, "1"),
                ((TextView) create.findViewById(R.id.btn_add_group_chat_member)).getText().toString());
    }

    // ---- rules the jobs rest on ----

    @Test
    @Config(shadows = RecordingMediaRecorder.class)
    public void voiceTooShortOrDraggedIntoTheCancelZoneIsNotSent() throws Exception {
        loginAlice();
        ChatActivity chat = openChat(BOB);
        click(chat.findViewById(R.id.iv_content_type));
        View speak = chat.findViewById(R.id.btn_press_to_speech);
        touch(speak, MotionEvent.ACTION_DOWN, 10000);
        touch(speak, MotionEvent.ACTION_UP, 10000);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_record_time_short).getVisibility());
        touch(speak, MotionEvent.ACTION_DOWN, 10000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(speak, MotionEvent.ACTION_MOVE, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_cancel_send).getVisibility());
        touch(speak, MotionEvent.ACTION_UP, 0);
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rcv_message)).getAdapter().getItemCount());
        assertNull(conversation(BOB));
    }

    // ---- helpers ----

    private void loginAlice() throws Exception {
        TestEnv.login("alice", "alice123");
        // What the login screen keeps after a successful login.
        SharedPreferencesHelper.SINGLETON.putString("loginKey", JMClient.SINGLETON.getUserBean().getLoginKey());
    }

    private MainActivity startMain() throws Exception {
        if (JMClient.SINGLETON.getMessageManager() == null) {
            loginAlice();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        return screen(Robolectric.buildActivity(MainActivity.class));
    }

    /** The chat screen, started from the main screen as the app starts it. */
    private ChatActivity openChat(String peer) throws Exception {
        MainActivity main = startMain();
        ChatActivity.start(main, peer);
        return screen(Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()));
    }

    /** Taps the view and opens the screen its tap starts. */
    private Activity openFrom(Activity from, int viewId) throws Exception {
        click(from.findViewById(viewId));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return screen(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
    }

    private <A extends Activity> A screen(ActivityController<A> controller) {
        mScreens.add(controller);
        A screen = controller.setup().get();
        frame();
        return screen;
    }

    /** A raw connection for another user; returns the chat messages it receives. */
    private List<MessageBean> peer(String user, String password) throws Exception {
        return listen(TestEnv.peer(user, password));
    }

    /** The device d20001, logged in as a device does with its machine code and token. */
    private List<MessageBean> device() throws Exception {
        XMPPTCPConnection device = new XMPPTCPConnection(new XMPPTCPConnectionConfiguration.Builder(
                Constant.OPEN_FIRE_HOST, Constant.XMPP_DOMAIN).setPort(Constant.OPEN_FIRE_PORT).build());
        device.connect();
        LoginParameter parameter = new LoginParameter();
        parameter.setUsername("JMD0001");
        parameter.setPassword("device-token-0001");
        parameter.setAuthType(AuthType.MACHINE_CODE_AND_TOKEN);
        parameter.setResourcepart(Resourcepart.from("device"));
        device.login(parameter);
        return listen(device);
    }

    private List<MessageBean> listen(XMPPTCPConnection connection) {
        mPeers.add(connection);
        List<MessageBean> got = new CopyOnWriteArrayList<>();
        connection.addAsyncStanzaListener(stanza -> got.add(new Gson().fromJson(((Message) stanza).getBody(), MessageBean.class)),
                stanza -> stanza instanceof Message && ((Message) stanza).getType() == Message.Type.chat);
        return got;
    }

    private static MessageBean text(String text) {
        return MessageBean.createTextMessage("u10001", text);
    }

    /** The peer sends as the app's MessageManager would; each message gets its own send time. */
    private void say(String from, MessageBean bean) throws Exception {
        bean.setFromLoginName(from);
        bean.setSendTimestamp(bean.getSendTimestamp() + mSaid++);
        send(bean);
    }

    /** A chat message to alice whose body is the bean's JSON, from the last peer connected. */
    private void send(MessageBean bean) throws Exception {
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setTo(JidCreate.from("u10001@" + Constant.XMPP_DOMAIN));
        message.setBody(new Gson().toJson(bean));
        mPeers.get(mPeers.size() - 1).sendStanza(message);
    }

    private static ConversationDetailBean conversation(String peer) {
        return JMClient.SINGLETON.getConversationManager().getByTypeAndToLoginName(MessageType.CHAT.getValue(), peer);
    }

    private static void waitUnread(String peer, int count) throws Exception {
        until(count + " unread", () -> conversation(peer) != null && conversation(peer).getUnreadCount() == count);
    }

    private static void waitStatus(RecyclerView rcv, MessageStatus status) throws Exception {
        until("status " + status, () -> ((RcvMessageAdapter) rcv.getAdapter()).getDataList().get(0).getStatus() == status.getValue());
    }

    /** Waits, letting the screens draw, until the condition holds. */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        TestEnv.waitFor(what, () -> {
            frame();
            return condition.call();
        });
    }

    /** Lets posted work and a layout pass run. */
    private static void frame() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static View row(RecyclerView rcv, int position) {
        rcv.scrollToPosition(position);
        frame();
        RecyclerView.ViewHolder holder = rcv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    private static View find(RecyclerView rcv, int position, int id) {
        return row(rcv, position).findViewById(id);
    }

    private static boolean shown(RecyclerView rcv, int position, int id) {
        return find(rcv, position, id).getVisibility() == View.VISIBLE;
    }

    private static String text(RecyclerView rcv, int position, int id) {
        View view = find(rcv, position, id);
        return (view instanceof MivatoTextView ? ((MivatoTextView) view).getText() : ((TextView) view).getText()).toString();
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
    }

    /** A tap, as a user makes it: the app ignores taps less than 500 ms after the previous one. */
    private static void click(View view) throws Exception {
        TestEnv.tap(view);
        frame();
    }

    private static void touch(View view, int action, float rawY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, rawY, 0));
        frame();
    }

    /** Drags the message list down from its top and lets go, as a user asks for older messages. */
    private static void pullDown(ChatActivity chat) {
        RecyclerView rcv = chat.findViewById(R.id.rcv_message);
        rcv.scrollToPosition(0);
        frame();
        View refresh = chat.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** GET, or PUT the bytes, an object of the storage behind OssHelper. */
    private static byte[] storage(String key, byte[] bytes) throws IOException {
        Request.Builder request = new Request.Builder().url(System.getProperty("mivato.oss.endpoint") + "/" + key);
        Response response = new OkHttpClient().newCall((bytes == null ? request : request.put(RequestBody.create(null, bytes))).build()).execute();
        assertTrue(response.isSuccessful());
        return response.body().bytes();
    }

    /** Robolectric's recorder writes no file: this one writes a few bytes where the real one writes the recording. */
    @Implements(MediaRecorder.class)
    public static class RecordingMediaRecorder extends ShadowMediaRecorder {
        static final byte[] AUDIO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), AUDIO);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
