package com.mivato.message.chat;

import static com.mivato.message.chat.GroupJobsTest.G;
import static com.mivato.message.chat.GroupJobsTest.cells;
import static com.mivato.message.chat.GroupJobsTest.click;
import static com.mivato.message.chat.GroupJobsTest.next;
import static com.mivato.message.chat.GroupJobsTest.open;
import static com.mivato.message.chat.GroupJobsTest.tap;
import static com.mivato.message.chat.GroupJobsTest.text;
import static com.mivato.message.chat.GroupJobsTest.waitCells;
import static com.mivato.message.chat.GroupJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.chat.GroupJobsTest.Peer;
import com.mivato.message.chat.view.activity.GroupChatActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Jobs 33-45: the group settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void reset() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void settingsScreenShowsTheMemberGrid() throws Exception {
        Activity settings = settings("alice", "alice123");
        assertEquals(Arrays.asList("爱丽丝", "老鲍", "卡罗尔", "客厅主机", "邀请", "移除"), grid(settings));
        assertEquals("产品讨论组", text(settings, R.id.tv_groupchat_name));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_manage).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_show_occupants).getVisibility());
    }

    @Test
    public void membersSeeNoOwnerEntries() throws Exception {
        Activity settings = settings("bob", "bob123");
        assertEquals(Arrays.asList("爱丽丝", "鲍勃", "卡罗尔", "客厅主机", "邀请"), grid(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_manage).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_name).getVisibility());
    }

    @Test
    public void renameGroup() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        Activity settings = settings("alice", "alice123");
        click(settings.findViewById(R.id.ll_groupchat_name));
        Activity rename = next();
        EditText input = rename.findViewById(R.id.et_input);
        assertEquals("产品讨论组", input.getText().toString());
        assertFalse(rename.findViewById(R.id.btn_finish).isEnabled());
        input.setText("  ");
        click(rename.findViewById(R.id.btn_finish));
        assertEquals("群聊名称不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("新品讨论组");
        click(rename.findViewById(R.id.btn_finish));
        assertTrue(rename.isFinishing());
        bob.await("310 g40001 by u10001 on null name 新品讨论组");
        waitText(settings, R.id.tv_groupchat_name, "新品讨论组");
        assertEquals("群聊名称修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setMyNicknameInTheGroup() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        Activity settings = settings("alice", "alice123");
        assertEquals("小爱", nickname(settings, "小爱"));
        bob.await("304 g40001 by u10001 on null name 小爱");
        assertEquals("爱丽丝", nickname(settings, ""));
    }

    @Test
    public void pinTheGroup() throws Exception {
        Activity settings = settings("alice", "alice123");
        click(settings.findViewById(R.id.swt_top));
        TestEnv.waitFor("conversation row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JMClient.SINGLETON.getConversationManager().getByTypeAndToUserId(MessageType.GROUP_CHAT.getValue(), G) != null;
            }
        });
        assertEquals(1, JMClient.SINGLETON.getGroupChatManager().getGroupChatFromServer(G).getTop());
    }

    @Test
    public void doNotDisturbTheGroup() throws Exception {
        TestEnv.login("alice", "alice123");
        final GroupChatActivity chat = open(G);
        click(chat.findViewById(R.id.iv_right));
        click(next().findViewById(R.id.swt_disturb));
        TestEnv.waitFor("do-not-disturb icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.findViewById(R.id.iv_do_not_disturb).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, JMClient.SINGLETON.getGroupChatManager().getGroupChatFromServer(G).getDoNotDisturb());
    }

    @Test
    public void showMemberNicknames() throws Exception {
        Peer carol = new Peer("carol", "carol123");
        TestEnv.login("alice", "alice123");
        GroupChatActivity chat = open(G);
        carol.say(G, "我是卡罗尔");
        waitCells(chat, R.id.rcv_message, R.id.tv_nickname, (String) null);
        click(chat.findViewById(R.id.iv_right));
        click(next().findViewById(R.id.swt_show_nickname));
        waitCells(chat, R.id.rcv_message, R.id.tv_nickname, "卡罗尔");
    }

    @Test
    public void inviteMembers() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        TestEnv.login("alice", "alice123");
        JMClient.SINGLETON.getMessageManager().sendMessage(MessageBean.createTextMessage("u10002", "在吗"), null);
        JMClient.SINGLETON.getMessageManager().sendMessage(MessageBean.createTextMessage("a30001", "记一下"), null);
        Activity settings = settings();
        tap(settings, "邀请");
        Activity invite = next();
        TextView finish = invite.findViewById(R.id.btn_finish);
        tap(invite, "老鲍");
        assertEquals("完成", finish.getText().toString());
        tap(invite, "便签");
        assertEquals("完成（1）", finish.getText().toString());
        tap(invite, "便签");
        assertEquals("完成", finish.getText().toString());
        click(invite.findViewById(R.id.ll_show_all));
        tap(invite, "应用");
        tap(invite, "便签");
        assertEquals("完成（1）", finish.getText().toString());
        tap(invite, "便签");
        click(invite.findViewById(R.id.ll_search));
        ((EditText) invite.findViewById(R.id.et_input)).setText("a3");
        tap(invite, "便签");
        assertEquals("完成（1）", finish.getText().toString());
        click(finish);
        assertTrue(invite.isFinishing());
        bob.await("305 g40001 by u10001 on a30001");
        waitText(settings, R.id.tv_title, "聊天信息（5）");
    }

    @Test
    public void removeMembers() throws Exception {
        Peer carol = new Peer("carol", "carol123");
        Activity settings = settings("alice", "alice123");
        tap(settings, "移除");
        Activity remove = next();
        waitCells(remove, R.id.rcv_occupants, R.id.tv_nickname, "卡罗尔", "老鲍", "客厅主机");
        ((EditText) remove.findViewById(R.id.et_input)).setText("卡");
        waitCells(remove, R.id.rcv_occupants, R.id.tv_nickname, "卡罗尔");
        tap(remove, "卡罗尔");
        click(remove.findViewById(R.id.btn_finish));
        assertTrue(remove.isFinishing());
        carol.await("307 g40001 by u10001 on u10003");
        waitText(settings, R.id.tv_title, "聊天信息（3）");
    }

    // ------------------------------------------------------------------ helpers

    private static Activity settings(String user, String password) throws Exception {
        TestEnv.login(user, password);
        return settings();
    }

    /** Opens the group chat and its settings screen from the title bar. */
    private static Activity settings() throws Exception {
        GroupChatActivity chat = open(G);
        click(chat.findViewById(R.id.iv_right));
        Activity settings = next();
        waitText(settings, R.id.tv_title, "聊天信息（4）");
        return settings;
    }

    /** Sets my group nickname from the settings screen; returns what the screen then shows. */
    private static String nickname(Activity settings, String name) throws Exception {
        click(settings.findViewById(R.id.ll_nickname));
        Activity edit = next();
        ((EditText) edit.findViewById(R.id.et_input)).setText(name);
        click(edit.findViewById(R.id.btn_finish));
        assertTrue(edit.isFinishing());
        // the result reaches the activity as the platform hands it over, by its request code
        Method result = FragmentActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(settings, shadowOf(settings).getNextStartedActivityForResult().requestCode,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        return ((TextView) settings.findViewById(R.id.ll_nickname).findViewById(R.id.tv_nickname)).getText().toString();
    }


    private static java.util.List<String> grid(Activity settings) {
        java.util.List<String> names = cells(settings, R.id.rcv_member, R.id.tv_nickname);
        java.util.List<String> buttons = cells(settings, R.id.rcv_member, R.id.tv_desc);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i) == null) {
                names.set(i, buttons.get(i));
            }
        }
        return names;
    }
}
