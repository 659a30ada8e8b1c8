package com.mivato.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.chat.view.adapter.RcvMessageAdapter;
import com.mivato.message.listener.PreventRepeatOnClickListener;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Jobs 30-32: opening a group chat, sending to it, the live group events. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    static final String G = "g40001";

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void reset() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void openGroupChat() throws Exception {
        TestEnv.login("alice", "alice123");
        GroupChatActivity chat = open(G);
        assertEquals("（4）", text(chat, R.id.tv_members_count));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_right).getVisibility());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void sendTextVoiceAndCommand() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        TestEnv.login("alice", "alice123");
        GroupChatActivity chat = open(G);
        ((EditText) chat.findViewById(R.id.et_content)).setText("大家好");
        click(chat.findViewById(R.id.btn_send));
        bob.await("<body>", "大家好");
        waitSent(chat, 0);
        click(chat.findViewById(R.id.iv_command));
        ((EditText) chat.findViewById(R.id.et_content)).setText("app list -l");
        click(chat.findViewById(R.id.btn_send));
        assertTrue(bob.await("2005").startsWith("<message"));
        waitSent(chat, 1);
        click(chat.findViewById(R.id.iv_content_type));
        View speak = chat.findViewById(R.id.btn_press_to_speech);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 2000, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 2000, 0));
        bob.await("2003", "objectKey", "Voice/");
        waitSent(chat, 2);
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

    /** Opens the group chat as the app's own starters do (extra GroupChatLocalpart). */
    static GroupChatActivity open(String group) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra(GroupChatActivity.GROUP_CHAT_LOCALPART, group);
        final GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        TestEnv.waitFor("group name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(chat, R.id.tv_members_count).isEmpty();
            }
        });
        return chat;
    }

    private static void waitSent(final GroupChatActivity chat, final int position) throws Exception {
        TestEnv.waitFor("sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rcv = chat.findViewById(R.id.rcv_message);
                List<MessageBean> list = ((RcvMessageAdapter) rcv.getAdapter()).getDataList();
                return list.size() > position && list.get(position).getStatus() == MessageStatus.SENDED.getValue();
            }
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitText(final Activity activity, final int id, final String expected) throws Exception {
        TestEnv.waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    /** Builds the screen the app started last (a ContainerActivity intent carries its fragment). */
    static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        frame();
        return activity;
    }

    /** The texts the cells of a list show under the given view id, in order. */
    static List<String> cells(Activity activity, int list, int id) {
        frame();
        RecyclerView rcv = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rcv.getChildCount(); i++) {
            TextView tv = rcv.getChildAt(i).findViewById(id);
            texts.add(tv == null || !tv.isShown() ? null : tv.getText().toString());
        }
        return texts;
    }

    /** Waits until the list's cells show exactly these texts (null: no such text shown). */
    static void waitCells(final Activity activity, final int list, final int id, final String... expected) throws Exception {
        TestEnv.waitFor(Arrays.toString(expected), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList(expected).equals(cells(activity, list, id));
            }
        });
    }

    /** Taps the list row (in any list on screen) that shows this text. */
    static void tap(Activity activity, String shown) throws Exception {
        frame();
        View row = row(activity.getWindow().getDecorView(), shown);
        assertNotNull("no row showing " + shown, row);
        click(row);
    }

    private static View row(View view, String shown) {
        // a list's rows, or a tab strip's tabs
        if (view instanceof RecyclerView || view.getParent() instanceof TabLayout) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), shown)) {
                    return list.getChildAt(i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = row(((ViewGroup) view).getChildAt(i), shown);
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

    static EntityBareJid room(String group) throws Exception {
        return JidCreate.entityBareFrom(group + "@" + Constant.GROUP_CHAT_SERVICE);
    }

    static void frame() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** A tap as a user makes it (the app drops taps less than 500 ms after the previous one). */
    static void click(View view) throws Exception {
        Field last = PreventRepeatOnClickListener.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        view.performClick();
        frame();
    }

    /** Another member on a raw connection, keeping what it receives. */
    static final class Peer {
        final XMPPTCPConnection connection;
        final List<String> got = new CopyOnWriteArrayList<>();

        Peer(String user, String password) throws Exception {
            connection = TestEnv.peer(user, password);
            connection.addAsyncStanzaListener(new StanzaListener() {
                @Override
                public void processStanza(Stanza stanza) {
                    // a group event: its status, then executor, target and name
                    Presence p = stanza instanceof Presence ? (Presence) stanza : null;
                    got.add(p == null ? stanza.toString() : p.getStatus() + " " + p.getLocalpart() + " by "
                            + p.getExecutor() + " on " + p.getTarget() + " name " + p.getName());
                }
            }, null);
        }

        /** Sends a text to the group as the app would. */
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

        /** Sends a request and waits for the server's answer. */
        IQ ask(IQ iq) throws Exception {
            return connection.sendIqRequestAndWaitForResponse(iq);
        }

        /** The first stanza received containing all the parts. */
        String await(final String... parts) throws Exception {
            final String[] found = new String[1];
            TestEnv.waitFor("stanza with " + parts[0], new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (String s : got) {
                        boolean all = true;
                        for (String p : parts) {
                            all &= s.contains(p);
                        }
                        if (all) {
                            found[0] = s;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }
    }
}
