package com.mivato.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.packet.GroupChatCreateIQ;
import com.mivato.jmessagemodule.packet.GroupChatInfoIQ;
import com.mivato.jmessagemodule.packet.GroupChatInvitationIQ;
import com.mivato.jmessagemodule.packet.GroupChatLeaveIQ;
import com.mivato.jmessagemodule.packet.GroupChatOccupantNameIQ;
import com.mivato.jmessagemodule.packet.GroupChatOccupantsKickIQ;
import com.mivato.jmessagemodule.packet.TransferGroupChatOwnerIQ;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.chat.view.adapter.RcvMessageAdapter;
import com.mivato.message.chat.view.widget.MivatoTextView;
import com.mivato.message.contact.bean.GroupChatInfo;
import com.mivato.message.contact.view.adapter.RcvGroupChatAdapter;
import com.mivato.message.listener.PreventRepeatOnClickListener;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Jobs 30-32: opening a group chat, sending to it, the live group events; helpers shared with GroupSettingJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    static final String G = "g40001";
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void reset() throws Exception {
        closeScreens();
        TestEnv.reset();
    }

    @Test
    public void openGroupChat() throws Exception {
        Peer carol = new Peer("carol", "carol123");
        TestEnv.login("alice", "alice123");
        List<MessageBean> received = new CopyOnWriteArrayList<>();
        JMClient.SINGLETON.getMessageManager().addChatListener(received::add);
        carol.say(G, "早");
        TestEnv.waitFor("message", () -> received.size() == 1);
        assertEquals(1, unread());
        GroupChatActivity chat = open(G);
        assertEquals("产品讨论组", text(chat, R.id.tv_groupchat_name));
        assertEquals("（4）", text(chat, R.id.tv_members_count));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_right).getVisibility());
        waitCells(chat, R.id.rcv_message, R.id.tv_content, "早");
        assertEquals(0, unread());
        carol.say(G, "大家早");
        waitCells(chat, R.id.rcv_message, R.id.tv_content, "早", "大家早");
    }

    @Test
    public void reopeningWithAnotherGroupOrLoggedOut() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        TestEnv.login("alice", "alice123");
        String other = create(bob, "周末活动");
        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class, intent(G)).setup();
        SCREENS.add(controller);
        waitText(controller.get(), R.id.tv_groupchat_name, "产品讨论组");
        controller.newIntent(intent(other));
        waitText(controller.get(), R.id.tv_groupchat_name, "周末活动");
        assertEquals("（3）", text(controller.get(), R.id.tv_members_count));
        closeScreens();
        TestEnv.reset();
        Activity loggedOut = show(intent(G));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(loggedOut.isFinishing());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void sendTextVoiceAndCommand() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        TestEnv.login("alice", "alice123");
        GroupChatActivity chat = open(G);
        ((EditText) chat.findViewById(R.id.et_content)).setText("大家好");
        click(chat.findViewById(R.id.btn_send));
        bob.await("<body>", "大家好", "from='g40001@" + Constant.GROUP_CHAT_SERVICE + "/u10001'");
        waitSent(chat, 0);
        click(chat.findViewById(R.id.iv_command));
        ((EditText) chat.findViewById(R.id.et_content)).setText("app list -l");
        click(chat.findViewById(R.id.btn_send));
        bob.await("2005", "app list -l");
        waitSent(chat, 1);
        click(chat.findViewById(R.id.iv_content_type));
        View speak = chat.findViewById(R.id.btn_press_to_speech);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 2000, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 2000, 0));
        bob.await("2003", "objectKey", "Voice/");
        waitSent(chat, 2);
    }

    @Test
    public void groupEventsReachTheChatAndItsSettings() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        Peer carol = new Peer("carol", "carol123");
        TestEnv.login("alice", "alice123");
        GroupChatActivity chat = open(G);
        click(chat.findViewById(R.id.iv_right));
        Activity settings = next();
        waitCells(settings, R.id.rcv_member, R.id.tv_nickname, "爱丽丝", "老鲍", "卡罗尔", "客厅主机", null, null);
        bob.ask(new GroupChatInfoIQ(room(G)).setRoomName("新品讨论组"));
        waitText(chat, R.id.tv_groupchat_name, "新品讨论组");
        waitText(settings, R.id.tv_groupchat_name, "新品讨论组");
        carol.ask(new GroupChatOccupantNameIQ(room(G), "小卡"));
        waitCells(settings, R.id.rcv_member, R.id.tv_nickname, "爱丽丝", "老鲍", "小卡", "客厅主机", null, null);
        bob.ask(new GroupChatInvitationIQ(room(G), Arrays.asList(jid("a30001"))));
        waitText(chat, R.id.tv_members_count, "（5）");
        waitCells(settings, R.id.rcv_member, R.id.tv_nickname, "爱丽丝", "老鲍", "小卡", "客厅主机", "便签", null, null);
        carol.ask(new GroupChatLeaveIQ(room(G)));
        waitText(chat, R.id.tv_members_count, "（4）");
        waitCells(settings, R.id.rcv_member, R.id.tv_nickname, "爱丽丝", "老鲍", "客厅主机", "便签", null, null);
    }

    @Test
    public void groupEventsReachTheContactsAndTheChat() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        TestEnv.login("alice", "alice123");
        // kept as the login screen keeps it: the main screen takes its absence for a logout
        SharedPreferencesHelper.SINGLETON.putString("loginKey", JMClient.SINGLETON.getUserBean().getLoginKey());
        Activity main = show(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(1).select();
        waitRow(main, "产品讨论组", true);
        String weekend = create(bob, "周末活动");
        View row = waitRow(main, "周末活动", true);
        bob.ask(new GroupChatInfoIQ(room(weekend)).setRoomImg("http://files.example/weekend.png"));
        RcvGroupChatAdapter groups = (RcvGroupChatAdapter) ((RecyclerView) row.getParent()).getAdapter();
        TestEnv.waitFor("new group image", () -> {
            for (GroupChatInfo group : groups.getDataList()) {
                if (group.getId().equals(weekend)) {
                    return "http://files.example/weekend.png".equals(group.getHeadImg());
                }
            }
            return false;
        });
        GroupChatActivity chat = open(weekend);
        bob.ask(new TransferGroupChatOwnerIQ(room(weekend), jid("u10001") + "/android"));
        waitToast("你已成为群主");
        TestEnv.server().destroyGroup(weekend);
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
        assertTrue(chat.isFinishing());
        waitRow(main, "周末活动", false);
        String club = create(bob, "读书会");
        open(club);
        waitRow(main, "读书会", true);
        bob.ask(new GroupChatOccupantsKickIQ(room(club), Arrays.asList(jid("u10001"))));
        waitToast("你已被移出群聊");
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
        waitRow(main, "读书会", false);
    }

    /** The microphone: Robolectric's recorder writes nothing, this one leaves some sound in its file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[4096]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static int unread() {
        return JMClient.SINGLETON.getConversationManager().getByTypeAndToLoginName(MessageType.GROUP_CHAT.getValue(), G).getUnreadCount();
    }

    private static void waitSent(GroupChatActivity chat, int position) throws Exception {
        List<MessageBean> list = ((RcvMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rcv_message)).getAdapter()).getDataList();
        TestEnv.waitFor("sent", () -> list.size() > position && list.get(position).getStatus() == MessageStatus.SENDED.getValue());
    }

    /** The intent the app's own starters build (extra GroupChatLocalpart); the microphone is allowed. */
    static Intent intent(String group) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra(GroupChatActivity.GROUP_CHAT_LOCALPART, group);
    }

    static GroupChatActivity open(String group) throws Exception {
        GroupChatActivity chat = show(intent(group));
        TestEnv.waitFor("group header", () -> !text(chat, R.id.tv_members_count).isEmpty());
        return chat;
    }

    /** Builds the screen the app started last (a ContainerActivity intent carries its fragment). */
    static <A extends Activity> A next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return show(intent);
    }

    @SuppressWarnings("unchecked")
    static <A extends Activity> A show(Intent intent) throws Exception {
        ActivityController<A> controller = Robolectric.buildActivity(
                (Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        SCREENS.add(controller);
        frame();
        return controller.get();
    }

    /** Closes what the test left open, so no window of it outlives the test. */
    static void closeScreens() {
        for (ActivityController<?> controller : SCREENS) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        SCREENS.clear();
        frame();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitText(Activity activity, int id, String expected) throws Exception {
        TestEnv.waitFor(expected, () -> expected.equals(text(activity, id)));
    }

    /** The texts the rows of a list show under the given view id, in order (null: none shown). */
    static List<String> cells(Activity activity, int list, int id) {
        frame();
        RecyclerView rcv = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View v = rcv.getChildAt(i).findViewById(id);
            texts.add(v == null || !v.isShown() ? null : String.valueOf(v instanceof MivatoTextView
                    ? ((MivatoTextView) v).getText() : ((TextView) v).getText()));
        }
        return texts;
    }

    static void waitCells(Activity activity, int list, int id, String... expected) throws Exception {
        TestEnv.waitFor(Arrays.toString(expected), () -> Arrays.asList(expected).equals(cells(activity, list, id)));
    }

    /** Taps the row (of any list or tab strip on screen) that shows this text. */
    static void tap(Activity activity, String shown) throws Exception {
        click(waitRow(activity, shown, true));
    }

    /** Waits until a row showing this text is on screen (or, present false, none is); returns it. */
    static View waitRow(Activity activity, String shown, boolean present) throws Exception {
        View[] row = new View[1];
        TestEnv.waitFor((present ? "a row " : "no row ") + shown, () -> {
            frame();
            row[0] = row(activity.getWindow().getDecorView(), shown);
            return (row[0] != null) == present;
        });
        return row[0];
    }

    private static View row(View view, String shown) {
        boolean list = view instanceof RecyclerView || view.getParent() instanceof TabLayout;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View row = list ? (shows(child, shown) ? child : null) : row(child, shown);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static boolean shows(View view, String shown) {
        if (view instanceof TextView && view.isShown() && shown.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), shown)) {
                return true;
            }
        }
        return false;
    }

    static void waitToast(String text) throws Exception {
        TestEnv.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap as a user makes it (the app drops taps less than 500 ms after the previous one). */
    static void click(View view) throws Exception {
        Field last = PreventRepeatOnClickListener.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        view.performClick();
        frame();
    }

    static void frame() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static EntityBareJid room(String group) throws Exception {
        return JidCreate.entityBareFrom(group + "@" + Constant.GROUP_CHAT_SERVICE);
    }

    static EntityBareJid jid(String user) throws Exception {
        return JidCreate.entityBareFrom(user + "@" + Constant.XMPP_DOMAIN);
    }

    /** The peer creates a group with alice and the living-room device; returns its id. */
    static String create(Peer owner, String name) throws Exception {
        String id = owner.ask(new GroupChatCreateIQ(JidCreate.domainBareFrom(Constant.GROUP_CHAT_SERVICE),
                Arrays.asList(jid("u10001"), jid("d20001")), name)).getFrom().getLocalpartOrNull().toString();
        owner.await("306 " + id);
        return id;
    }

    /** Another member on a raw connection, keeping what it receives (a group event as "status group by executor on target name name"). */
    static final class Peer {
        final XMPPTCPConnection connection;
        final List<String> got = new CopyOnWriteArrayList<>();

        Peer(String user, String password) throws Exception {
            connection = TestEnv.peer(user, password);
            connection.addAsyncStanzaListener(stanza -> {
                Presence p = stanza instanceof Presence ? (Presence) stanza : null;
                got.add(p == null ? stanza.toString() : p.getStatus() + " " + p.getLocalpart() + " by " + p.getExecutor()
                        + " on " + p.getTarget() + " name " + p.getName());
            }, null);
        }

        /** Sends a text to the group as the app does. */
        void say(String group, String text) throws Exception {
            MessageBean bean = MessageBean.createTextMessage(group, MessageType.GROUP_CHAT, text);
            bean.setFromLoginName(connection.getUser().getLocalpart().toString());
            bean.setSendTimestamp(System.currentTimeMillis());
            Message message = new Message();
            message.setType(Message.Type.groupchat);
            message.setTo(room(group));
            message.setBody(new Gson().toJson(bean));
            connection.sendStanza(message);
        }

        IQ ask(IQ iq) throws Exception {
            return connection.sendIqRequestAndWaitForResponse(iq);
        }

        /** Waits for a received stanza containing all the parts. */
        void await(String... parts) throws Exception {
            TestEnv.waitFor(Arrays.toString(parts), () -> {
                for (String s : got) {
                    boolean all = true;
                    for (String part : parts) {
                        all &= s.contains(part);
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            });
        }
    }
}
