package com.mivato.message.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.google.gson.Gson;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.*;
import com.mivato.jmessagemodule.packet.*;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.*;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.chat.view.adapter.RcvMessageAdapter;
import com.mivato.message.chat.view.widget.MivatoTextView;
import com.mivato.message.contact.bean.GroupChatInfo;
import com.mivato.message.contact.view.adapter.RcvGroupChatAdapter;
import org.jivesoftware.smack.packet.*;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.*;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.util.*;
import java.util.concurrent.*;

/** Jobs 30-32: opening a group chat, sending to it, the live group events; helpers shared with GroupSettingJobsTest. */
@RunWith(AppTestRunner.class)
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
        assertTrue(show(intent(G)).isFinishing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Peer carol = new Peer("carol");
        alice();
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
    @Config(shadows = Microphone.class)
    public void sendTextVoiceAndCommand() throws Exception {
        Peer bob = new Peer("bob");
        alice();
        GroupChatActivity chat = open(G);
        type(chat, R.id.et_content, "大家好");
        click(chat, R.id.btn_send);
        bob.await("<body>", "大家好", "from='g40001@" + Constant.GROUP_CHAT_SERVICE + "/u10001'");
        waitSent(chat, 0);
        click(chat, R.id.iv_command);
        type(chat, R.id.et_content, "app list -l");
        click(chat, R.id.btn_send);
        bob.await("2005", "app list -l");
        waitSent(chat, 1);
        click(chat, R.id.iv_content_type);
        View speak = chat.findViewById(R.id.btn_press_to_speech);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 2000, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 2000, 0));
        bob.await("2003", "objectKey", "Voice/");
        waitSent(chat, 2);
        // text typed before switching to voice keeps the send button, which sends it as text
        type(chat, R.id.et_content, "还在吗");
        click(chat, R.id.iv_content_type);
        assertEquals(View.VISIBLE, speak.getVisibility());
        click(chat, R.id.btn_send);
        bob.await("<body>", "还在吗");
        waitSent(chat, 3);
    }

    @Test
    public void groupEventsReachTheContactsAndTheChat() throws Exception {
        Peer bob = new Peer("bob");
        alice();
        // kept as the login screen keeps it: the main screen takes its absence for a logout
        SharedPreferencesHelper.SINGLETON.putString("loginKey", JMClient.SINGLETON.getUserBean().getLoginKey());
        Activity main = show(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(1).select();
        waitRow(main, "产品讨论组", true);
        String weekend = create(bob, "周末活动");
        View row = waitRow(main, "周末活动", true);
        String image = "http://files.example/weekend.png";
        bob.ask(new GroupChatInfoIQ(room(weekend)).setRoomImg(image));
        List<GroupChatInfo> groups = ((RcvGroupChatAdapter) ((RecyclerView) row.getParent()).getAdapter()).getDataList();
        TestEnv.waitFor("group image", () -> groups.stream().anyMatch(g -> g.getId().equals(weekend) && image.equals(g.getHeadImg())));
        ActivityController<GroupChatActivity> controller = Robolectric.buildActivity(GroupChatActivity.class, intent(G)).setup();
        SCREENS.add(controller);
        GroupChatActivity chat = controller.get();
        waitText(chat, R.id.tv_groupchat_name, "产品讨论组");
        controller.newIntent(intent(weekend));
        bob.ask(new GroupChatInfoIQ(room(weekend)).setRoomName("周末聚会"));
        waitText(chat, R.id.tv_groupchat_name, "周末聚会");
        waitRow(main, "周末聚会", true);
        bob.ask(new GroupChatInvitationIQ(room(weekend), Arrays.asList(jid("u10003"))));
        waitText(chat, R.id.tv_members_count, "（4）");
        bob.ask(new TransferGroupChatOwnerIQ(room(weekend), jid("u10001") + "/android"));
        waitToast("你已成为群主");
        bob.ask(new GroupChatLeaveIQ(room(weekend)));
        waitText(chat, R.id.tv_members_count, "（3）");
        TestEnv.server().destroyGroup(weekend);
        waitMain();
        assertTrue(chat.isFinishing());
        waitRow(main, "周末聚会", false);
        String club = create(bob, "读书会");
        open(club);
        waitRow(main, "读书会", true);
        bob.ask(new GroupChatOccupantsKickIQ(room(club), Arrays.asList(jid("u10001"))));
        waitToast("你已被移出群聊");
        waitMain();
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

    static void alice() throws Exception {
        TestEnv.login("alice", "alice123");
    }

    private static int unread() {
        return JMClient.SINGLETON.getConversationManager().getByTypeAndToLoginName(MessageType.GROUP_CHAT.getValue(), G).getUnreadCount();
    }

    private static void waitSent(GroupChatActivity chat, int position) throws Exception {
        List<MessageBean> list = ((RcvMessageAdapter) ((RecyclerView) chat.findViewById(R.id.rcv_message)).getAdapter()).getDataList();
        TestEnv.waitFor("sent", () -> list.size() > position && list.get(position).getStatus() == MessageStatus.SENDED.getValue());
    }

    static Intent intent(String group) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra(GroupChatActivity.GROUP_CHAT_LOCALPART, group);
    }

    static GroupChatActivity open(String group) throws Exception {
        GroupChatActivity chat = show(intent(group));
        TestEnv.waitFor("group header", () -> !text(chat, R.id.tv_members_count).isEmpty());
        return chat;
    }

    static <A extends Activity> A next() throws Exception {
        return show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <A extends Activity> A show(Intent intent) throws Exception {
        ActivityController<A> controller = Robolectric.buildActivity(
                (Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        SCREENS.add(controller);
        frame();
        return controller.get();
    }

    /** Closes the test's screens: no window of theirs may outlive it. */
    static void closeScreens() {
        for (ActivityController<?> controller : SCREENS) {
            try {
                controller.destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        SCREENS.clear();
        frame();
    }

    /** The start of the main screen (the clock runs until the app starts one). */
    static void waitMain() throws Exception {
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitText(Activity activity, int id, String expected) throws Exception {
        TestEnv.waitFor(expected, () -> expected.equals(text(activity, id)));
    }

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

    static void tap(Activity activity, String shown) throws Exception {
        click(waitRow(activity, shown, true));
    }

    /** Waits for a row (of a list or tab strip) showing this text, or, present false, for none. */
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
        boolean found = view instanceof TextView && view.isShown() && shown.equals(((TextView) view).getText().toString());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), shown);
        }
        return found;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void waitToast(String text) throws Exception {
        TestEnv.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    /** A tap as a user makes it (the app drops taps less than 500 ms after the previous one). */
    static void click(View view) throws Exception {
        TestEnv.tap(view);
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

    static String create(Peer owner, String name) throws Exception {
        String id = owner.ask(new GroupChatCreateIQ(JidCreate.domainBareFrom(Constant.GROUP_CHAT_SERVICE),
                Arrays.asList(jid("u10001"), jid("d20001")), name)).getFrom().getLocalpartOrNull().toString();
        owner.await("306 " + id);
        return id;
    }

    /** Another member (password: name + "123"); a group event it gets reads "status group by executor on target name name". */
    static final class Peer {
        final XMPPTCPConnection connection;
        final List<String> got = new CopyOnWriteArrayList<>();

        Peer(String user) throws Exception {
            connection = TestEnv.peer(user, user + "123");
            connection.addAsyncStanzaListener(stanza -> {
                Presence p = stanza instanceof Presence ? (Presence) stanza : null;
                got.add(p == null ? stanza.toString() : p.getStatus() + " " + p.getLocalpart() + " by " + p.getExecutor()
                        + " on " + p.getTarget() + " name " + p.getName());
            }, null);
        }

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

        void await(String... parts) throws Exception {
            TestEnv.waitFor(Arrays.toString(parts), () -> got.stream().anyMatch(s -> Arrays.stream(parts).allMatch(s::contains)));
        }
    }
}
