package com.mivato.message.chat;

import com.mivato.message.AppTestRunner;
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

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.packet.GroupChatInvitationIQ;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.chat.GroupJobsTest.Peer;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.chat.view.fragment.GroupChatQRCodeFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Jobs 33-45: the group settings screen and the screens it opens. */
@RunWith(AppTestRunner.class)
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
        waitGrid(settings, "小爱");
        assertEquals("爱丽丝", nickname(settings, ""));
        waitGrid(settings, "爱丽丝");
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

    @Test
    public void browseAllMembersOfALargeGroup() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        List<EntityBareJid> newcomers = new ArrayList<>();
        for (int i = 10; i < 27; i++) {
            newcomers.add(JidCreate.entityBareFrom(register("139000000" + i) + "@" + Constant.XMPP_DOMAIN));
        }
        bob.ask(new GroupChatInvitationIQ(GroupJobsTest.room(G), newcomers));
        TestEnv.login("alice", "alice123");
        click(open(G).findViewById(R.id.iv_right));
        Activity settings = next();
        waitText(settings, R.id.tv_title, "聊天信息（21）");
        click(settings.findViewById(R.id.ll_show_occupants));
        final Activity all = next();
        waitText(all, R.id.tv_title, "群成员（21）");
        tap(all, "用户0010");
        assertEquals(newcomers.get(0).getLocalpart().toString(), next().getIntent().getStringExtra("Username"));
        tap(all, "设备");
        tap(all, "客厅主机");
        click(all.findViewById(R.id.ll_hint));
        ((EditText) all.findViewById(R.id.et_input)).setText("用户");
        TestEnv.waitFor("17 found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) all.findViewById(R.id.rcv_occupants_search)).getAdapter().getItemCount() == 17;
            }
        });
    }

    @Test
    public void transferOwnership() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        Activity settings = settings("alice", "alice123");
        click(settings.findViewById(R.id.ll_manage));
        Activity manage = next();
        click(manage.findViewById(R.id.ll_transfer));
        Activity transfer = next();
        waitCells(transfer, R.id.rcv_occupants, R.id.tv_nickname, "卡罗尔", "老鲍");
        assertFalse(transfer.findViewById(R.id.btn_confirm).isEnabled());
        tap(transfer, "老鲍");
        click(transfer.findViewById(R.id.btn_confirm));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertTrue(transfer.isFinishing());
        assertTrue(manage.isFinishing());
        bob.await("309 g40001 by u10001 on u10002");
        waitGrid(settings, "老鲍");
        assertEquals(View.GONE, settings.findViewById(R.id.ll_manage).getVisibility());
        assertFalse(grid(settings).contains("移除"));
    }

    @Test
    public void groupQrCode() throws Exception {
        TestEnv.login("alice", "alice123");
        GroupChatQRCodeFragment.start(RuntimeEnvironment.getApplication(), G);
        Activity qr = next();
        waitText(qr, R.id.tv_name, "产品讨论组");
        assertTrue(text(qr, R.id.tv_qr_code_validity).contains(new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + 7 * 86400000L))));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String json = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertTrue(json, json.contains("\"qrCodeType\":2") && json.contains("\"systemAccount\":\"g40001\""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(qr.findViewById(R.id.btn_save_2_phone));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("二维码已保存到："));
        assertTrue(new File(toast.substring("二维码已保存到：".length())).length() > 0);
    }

    @Test
    public void clearGroupHistory() throws Exception {
        Peer carol = new Peer("carol", "carol123");
        TestEnv.login("alice", "alice123");
        GroupChatActivity chat = open(G);
        carol.say(G, "第一条");
        carol.say(G, "第二条");
        waitCells(chat, R.id.rcv_message, R.id.tv_content, "第一条", "第二条");
        click(chat.findViewById(R.id.iv_right));
        click(next().findViewById(R.id.ll_clear_chat_history));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        waitCells(chat, R.id.rcv_message, R.id.tv_content);
        assertTrue(JMClient.SINGLETON.getMessageManager().getList(MessageType.GROUP_CHAT.getValue(), G, 1, 20).isEmpty());
        assertNotNull(JMClient.SINGLETON.getConversationManager().getByTypeAndToUserId(MessageType.GROUP_CHAT.getValue(), G));
    }

    @Test
    public void leaveGroup() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        Activity settings = settings("alice", "alice123");
        click(settings.findViewById(R.id.tv_leave));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出后不会通知群聊中其他成员，且不会再接收此群聊消息", ((TextView) dialog.findViewById(R.id.tv_warning)).getText().toString());
        click(dialog.findViewById(R.id.tv_confirm));
        bob.await("308 g40001 by u10001");
        bob.await("309 g40001 by u10001 on u10002");
        GroupJobsTest.waitToast("已退出群聊");
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Registers a new account through the stand-in's user API (phone, SMS code, register); returns its account. */
    private static String register(String phone) throws Exception {
        post("/users/getPhoneVeridateCode", "{\"phoneNum\":\"" + phone + "\"}");
        post("/users/verifyMsg", "{\"userPhone\":\"" + phone + "\",\"validateCode\":\"" + TestEnv.server().lastCode(phone) + "\"}");
        String json = post("/sso/registUser", "{\"platform\":\"jm\",\"tool\":\"2\",\"sessionId\":\"t\",\"userPhone\":\"" + phone + "\"}");
        return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("resultValue").get("sysAccount").getAsString();
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("mivato.user.api") + path).openConnection(Proxy.NO_PROXY);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.getOutputStream().write(json.getBytes("UTF-8"));
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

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


    /** Waits until the grid's first cell (the owner's) shows this name. */
    private static void waitGrid(final Activity settings, final String first) throws Exception {
        TestEnv.waitFor(first, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.equals(grid(settings).get(0));
            }
        });
    }

    private static List<String> grid(Activity settings) {
        List<String> names = cells(settings, R.id.rcv_member, R.id.tv_nickname);
        List<String> buttons = cells(settings, R.id.rcv_member, R.id.tv_desc);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i) == null) {
                names.set(i, buttons.get(i));
            }
        }
        return names;
    }
}
