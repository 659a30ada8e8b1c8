package com.mivato.message.chat;

import static com.mivato.message.chat.GroupJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import com.google.gson.*;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.*;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.packet.GroupChatInvitationIQ;
import com.mivato.message.*;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.chat.view.fragment.GroupChatQRCodeFragment;
import org.junit.*;
import org.junit.runner.RunWith;
import org.jxmpp.jid.EntityBareJid;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

/** Jobs 33-45: the group settings screen and the screens it opens. */
@RunWith(AppTestRunner.class)
public class GroupSettingJobsTest {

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
    public void settingsScreenShowsTheMemberGrid() throws Exception {
        Activity settings = settings();
        assertEquals(Arrays.asList("爱丽丝", "老鲍", "卡罗尔", "客厅主机", "邀请", "移除"), grid(settings));
        assertEquals("产品讨论组", text(settings, R.id.tv_groupchat_name));
        assertEquals("爱丽丝", myNickname(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_manage).getVisibility());
    }

    @Test
    public void renameGroup() throws Exception {
        Peer bob = new Peer("bob");
        Activity settings = settings();
        click(settings, R.id.ll_groupchat_name);
        Activity rename = next();
        EditText input = rename.findViewById(R.id.et_input);
        assertEquals("产品讨论组", input.getText().toString());
        assertFalse(rename.findViewById(R.id.btn_finish).isEnabled());
        input.setText("  ");
        click(rename, R.id.btn_finish);
        assertEquals("群聊名称不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("新品讨论组");
        click(rename, R.id.btn_finish);
        assertTrue(rename.isFinishing());
        bob.await("310 g40001 by u10001 on null name 新品讨论组");
        waitText(settings, R.id.tv_groupchat_name, "新品讨论组");
        assertEquals("群聊名称修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setMyNicknameInTheGroup() throws Exception {
        Peer bob = new Peer("bob");
        Activity settings = settings();
        assertEquals("小爱", nickname(settings, "小爱"));
        bob.await("304 g40001 by u10001 on null name 小爱");
        TestEnv.waitFor("own cell renamed", () -> grid(settings).get(0).equals("小爱"));
        assertEquals("爱丽丝", nickname(settings, ""));
        TestEnv.waitFor("own cell named again", () -> grid(settings).get(0).equals("爱丽丝"));
    }

    @Test
    public void pinTheGroup() throws Exception {
        toggle(R.id.swt_top);
        TestEnv.waitFor("conversation row", () -> JMClient.SINGLETON.getConversationManager()
                .getByTypeAndToUserId(MessageType.GROUP_CHAT.getValue(), G) != null);
        assertEquals(1, onServer().getTop());
    }

    @Test
    public void doNotDisturbTheGroup() throws Exception {
        GroupChatActivity chat = toggle(R.id.swt_disturb);
        TestEnv.waitFor("do-not-disturb icon", () -> chat.findViewById(R.id.iv_do_not_disturb).getVisibility() == View.VISIBLE);
        assertEquals(1, onServer().getDoNotDisturb());
    }

    @Test
    public void showMemberNicknames() throws Exception {
        Peer carol = new Peer("carol");
        alice();
        GroupChatActivity chat = open(G);
        carol.say(G, "我是卡罗尔");
        waitCells(chat, R.id.rcv_message, R.id.tv_nickname, (String) null);
        click(chat, R.id.iv_right);
        click(next(), R.id.swt_show_nickname);
        waitCells(chat, R.id.rcv_message, R.id.tv_nickname, "卡罗尔");
        assertEquals(1, onServer().getShowGroupChatMemberNickname());
    }

    @Test
    public void inviteMembers() throws Exception {
        Peer bob = new Peer("bob");
        alice();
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
        click(invite, R.id.ll_show_all);
        tap(invite, "应用");
        tap(invite, "便签");
        assertEquals("完成", finish.getText().toString());
        click(invite, R.id.ll_search);
        type(invite, R.id.et_input, "a3");
        tap(invite, "便签");
        assertEquals("完成（1）", finish.getText().toString());
        click(finish);
        assertTrue(invite.isFinishing());
        bob.await("305 g40001 by u10001 on a30001");
        waitText(settings, R.id.tv_title, "聊天信息（5）");
    }

    @Test
    public void removeMembers() throws Exception {
        Peer carol = new Peer("carol");
        Activity settings = settings();
        tap(settings, "移除");
        Activity remove = next();
        waitCells(remove, R.id.rcv_occupants, R.id.tv_nickname, "卡罗尔", "老鲍", "客厅主机");
        type(remove, R.id.et_input, "卡");
        waitCells(remove, R.id.rcv_occupants, R.id.tv_nickname, "卡罗尔");
        tap(remove, "卡罗尔");
        click(remove, R.id.btn_finish);
        assertTrue(remove.isFinishing());
        carol.await("307 g40001 by u10001 on u10003");
        waitText(settings, R.id.tv_title, "聊天信息（3）");
    }

    @Test
    public void browseAllMembersOfALargeGroup() throws Exception {
        List<EntityBareJid> newcomers = new ArrayList<>();
        for (int i = 10; i < 27; i++) {
            newcomers.add(jid(register("139000000" + i)));
        }
        new Peer("bob").ask(new GroupChatInvitationIQ(room(G), newcomers));
        alice();
        click(open(G), R.id.iv_right);
        Activity settings = next();
        waitText(settings, R.id.tv_title, "聊天信息（21）");
        click(settings, R.id.ll_show_occupants);
        Activity all = next();
        waitText(all, R.id.tv_title, "群成员（21）");
        tap(all, "用户0010");
        assertEquals(newcomers.get(0).getLocalpart().toString(), next().getIntent().getStringExtra("Username"));
        click(all, R.id.ll_hint);
        type(all, R.id.et_input, "用户");
        TestEnv.waitFor("17 found", () -> ((RecyclerView) all.findViewById(R.id.rcv_occupants_search)).getAdapter().getItemCount() == 17);
    }

    @Test
    public void transferOwnership() throws Exception {
        Peer bob = new Peer("bob");
        Activity settings = settings();
        click(settings, R.id.ll_manage);
        Activity manage = next();
        click(manage, R.id.ll_transfer);
        Activity transfer = next();
        waitCells(transfer, R.id.rcv_occupants, R.id.tv_nickname, "卡罗尔", "老鲍");
        assertFalse(transfer.findViewById(R.id.btn_confirm).isEnabled());
        tap(transfer, "老鲍");
        click(transfer, R.id.btn_confirm);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertTrue(transfer.isFinishing() && manage.isFinishing());
        bob.await("309 g40001 by u10001 on u10002");
        TestEnv.waitFor("owner first", () -> grid(settings).equals(Arrays.asList("老鲍", "爱丽丝", "卡罗尔", "客厅主机", "邀请")));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_manage).getVisibility());
    }

    @Test
    public void groupQrCode() throws Exception {
        alice();
        GroupChatQRCodeFragment.start(RuntimeEnvironment.getApplication(), G);
        Activity qr = next();
        waitText(qr, R.id.tv_name, "产品讨论组");
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String json = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertTrue(json, json.contains("\"qrCodeType\":2,\"systemAccount\":\"g40001\""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(qr, R.id.btn_save_2_phone);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("二维码已保存到：") && new File(toast.substring(8)).length() > 0);
    }

    @Test
    public void clearGroupHistory() throws Exception {
        Peer carol = new Peer("carol");
        alice();
        GroupChatActivity chat = open(G);
        carol.say(G, "第一条");
        waitCells(chat, R.id.rcv_message, R.id.tv_content, "第一条");
        click(chat, R.id.iv_right);
        click(next(), R.id.ll_clear_chat_history);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
        waitCells(chat, R.id.rcv_message, R.id.tv_content);
        assertTrue(JMClient.SINGLETON.getMessageManager().getList(MessageType.GROUP_CHAT.getValue(), G, 1, 20).isEmpty());
    }

    @Test
    public void leaveGroup() throws Exception {
        Peer bob = new Peer("bob");
        click(settings(), R.id.tv_leave);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出后不会通知群聊中其他成员，且不会再接收此群聊消息", ((TextView) dialog.findViewById(R.id.tv_warning)).getText().toString());
        click(dialog.findViewById(R.id.tv_confirm));
        bob.await("308 g40001 by u10001");
        bob.await("309 g40001 by u10001 on u10002");
        waitToast("已退出群聊");
        waitMain();
    }

    // ------------------------------------------------------------------ helpers

    /** Alice opens the group chat and, from its title bar, the settings screen. */
    private static Activity settings() throws Exception {
        if (JMClient.SINGLETON.getMessageManager() == null) {
            alice();
        }
        click(open(G), R.id.iv_right);
        Activity settings = next();
        waitText(settings, R.id.tv_title, "聊天信息（4）");
        return settings;
    }

    /** Alice flips a switch of the settings screen opened from the group chat; returns the chat. */
    private static GroupChatActivity toggle(int id) throws Exception {
        alice();
        GroupChatActivity chat = open(G);
        click(chat, R.id.iv_right);
        click(next(), id);
        return chat;
    }

    private static GroupChatBean onServer() {
        return JMClient.SINGLETON.getGroupChatManager().getGroupChatFromServer(G);
    }

    private static List<String> grid(Activity settings) {
        List<String> names = cells(settings, R.id.rcv_member, R.id.tv_nickname);
        List<String> buttons = cells(settings, R.id.rcv_member, R.id.tv_desc);
        for (int i = 0; i < names.size(); i++) {
            names.set(i, names.get(i) == null ? buttons.get(i) : names.get(i));
        }
        return names;
    }

    private static String myNickname(Activity settings) {
        return ((TextView) settings.findViewById(R.id.ll_nickname).findViewById(R.id.tv_nickname)).getText().toString();
    }

    private static String nickname(Activity settings, String name) throws Exception {
        click(settings, R.id.ll_nickname);
        Activity edit = next();
        type(edit, R.id.et_input, name);
        click(edit, R.id.btn_finish);
        assertTrue(edit.isFinishing());
        // the result reaches the activity as the platform hands it over, by its request code
        Method result = FragmentActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(settings, shadowOf(settings).getNextStartedActivityForResult().requestCode,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        return myNickname(settings);
    }

    /** Registers an account through the stand-in's user API (SMS code, check, register); returns its name. */
    private static String register(String phone) throws Exception {
        post("/users/getPhoneVeridateCode", "phoneNum", phone);
        post("/users/verifyMsg", "userPhone", phone, "validateCode", TestEnv.server().lastCode(phone));
        return post("/sso/registUser", "userPhone", phone).getAsJsonObject("resultValue").get("sysAccount").getAsString();
    }

    private static JsonObject post(String path, String... fields) throws Exception {
        JsonObject json = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            json.addProperty(fields[i], fields[i + 1]);
        }
        URLConnection http = new URL(System.getProperty("mivato.user.api") + path).openConnection(Proxy.NO_PROXY);
        http.setDoOutput(true);
        http.getOutputStream().write(json.toString().getBytes("UTF-8"));
        return new JsonParser().parse(new InputStreamReader(http.getInputStream(), "UTF-8")).getAsJsonObject();
    }

}
