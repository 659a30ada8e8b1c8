package com.mivato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.JMAuthManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.chat.view.activity.ChatActivity;

import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 72-73: the device side. JMClient is one singleton per process, so the device runs the app's client in device
 * mode (its start below) while no phone client runs: a command of the phone app reaches it through the server's store
 * of offline messages, or live from a raw connection of alice that sends what the app's MessageBean builds.
 */
@RunWith(AppTestRunner.class)
public class DeviceJobsTest {
    static final String ALICE = "u10001";
    static final String DEVICE = "d20001";
    private final List<MessageBean> mAliceGot = new CopyOnWriteArrayList<>();
    private XMPPTCPConnection mAlice;
    private long mSent;

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void tearDown() throws Exception {
        if (mAlice != null) {
            mAlice.disconnect();
        }
        TestEnv.reset();
    }

    /**
     * The device-mode start (README "Device mode"): the device's jm_auth service and id as its firmware has them, then
     * the client with the device's command handler, logged in as the machine.
     */
    static void startDevice(Context context) throws Exception {
        ShadowContextImpl base = Shadow.extract(((Application) context.getApplicationContext()).getBaseContext());
        base.setSystemService("jm_auth", new JMAuthManager());
        Settings.Global.putString(context.getContentResolver(), "deviceid", "JMD0001");
        JMClient.SINGLETON.init(context, JMDeviceCommandHandler.class);
        await(true);
    }

    @Test
    public void job73DeviceAndAppLogInWithTheJmAuthTokenAndRefuseOfflineMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startDevice(app);
        assertEquals(DEVICE, JMClient.SINGLETON.getCurrentUsername());
        assertEquals(UserType.DEVICE.getValue(), JMClient.SINGLETON.getUserBean().getType());
        TestEnv.waitFor("device prohibit", () -> TestEnv.server().offlineProhibited(DEVICE));

        // an application on the device (package com.mivato.notes) logs in through the same jm_auth service
        JMClient.SINGLETON.init(new ContextWrapper(app) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
                info.packageName = "com.mivato.notes";
                return info;
            }
        });
        await(false);
        assertEquals("a30001", JMClient.SINGLETON.getCurrentUsername());
        assertEquals(UserType.APPLICATION.getValue(), JMClient.SINGLETON.getUserBean().getType());
        TestEnv.waitFor("app prohibit", () -> TestEnv.server().offlineProhibited("a30001"));
    }

    @Test
    public void job72PhoneCommandIsAnsweredByTheDeviceAndShownAsACard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's command (sent from the chat screen in ChatJobsTest's job 23) reaches the device, which is off;
        // the server keeps it
        mAlice = TestEnv.peer("alice", "alice123");
        send("app list running -l");
        mAlice.disconnect();

        // the device: the command arrives at its login, JMDeviceCommandHandler answers alice
        startDevice(app);
        assertTrue(waitSent(ALICE).getContent().startsWith("app list running return -l -result {"));
        logout();

        // the phone again: the answer arrives at alice's login and shows as the running-apps card
        JMClient.SINGLETON.init(app, JMClientCommandHandler.class);
        TestEnv.login("alice", "alice123");
        TestEnv.waitFor("the answer", () -> messages(MessageType.CHAT, DEVICE).size() == 1);
        View card = row(openChat().findViewById(R.id.rcv_message), 0);
        assertEquals("正在运行的应用", text(card, R.id.tv_app_list_title));
        RecyclerView apps = card.findViewById(R.id.rcv_app_list);
        frame();
        assertEquals("43545646546", text(apps.getChildAt(0), R.id.tv_app_list_item_name));
    }

    @Test
    public void deviceDispatchConvertsOptionsAndAnswersErrors() throws Exception {
        startDevice(RuntimeEnvironment.getApplication());
        mAlice = TestEnv.peer("alice", "alice123");
        mAlice.addAsyncStanzaListener(s -> mAliceGot.add(new Gson().fromJson(((Message) s).getBody(), MessageBean.class)),
                s -> s instanceof Message && ((Message) s).getType() == Message.Type.chat);
        // a flag left out is null (-s), a number is converted (the next page is asked for)
        assertTrue(ask("app list running -pagenum 2").startsWith("app list running return -s -pagenum 3 -result {"));
        assertTrue(ask("app list installable -l").startsWith("app list installable result -l -pagenum 1 -result {"));
        assertTrue(ask("app install --id 7 -q").startsWith("app install result --id 7 -q -result {"));
        assertEquals("正在为您安装贪吃蛇", ask("app install --id 7 -confirm jinstall -name 贪吃蛇"));
        assertEquals("已增添音量5", ask("音量 -up 5"));
        // errors of the dispatcher go back to the sender as text
        assertEquals("参数值类型错误", ask("volume -up loud"));
        assertEquals("参数名错误", ask("volume -loud"));
        assertEquals("不支持该命令", ask("reboot"));
        // quiet and confirmed shutdowns are not answered, a plain one once: the device answers in order, so by the
        // answer to the reboot sent last, every answer to the shutdowns has come
        int before = mAliceGot.size();
        send("shutdown --quiet");
        send("shutdown -confirm jshutdown");
        send("shutdown");
        send("reboot");
        TestEnv.waitFor("the answer to reboot", () -> mAliceGot.size() > before
                && "不支持该命令".equals(mAliceGot.get(mAliceGot.size() - 1).getContent()));
        assertEquals(before + 2, mAliceGot.size());
        MessageBean confirm = mAliceGot.get(before);
        assertEquals(MessageContentType.COMMAND.getValue(), confirm.getContentType());
        assertEquals("shutdown result -result confirmShutdown", confirm.getContent());
        // the device keeps only its own answers, not the commands it handled
        List<MessageBean> kept = messages(MessageType.CHAT, ALICE);
        assertFalse(kept.isEmpty());
        for (MessageBean bean : kept) {
            assertEquals(DEVICE, bean.getFromLoginName());
        }
    }

    // ---- helpers ----

    /** Alice's phone, raw: it sends the command as the app's MessageManager would, the bean's JSON. */
    private void send(String command) throws Exception {
        MessageBean bean = MessageBean.createCommandMessage(DEVICE, command);
        bean.setFromLoginName(ALICE);
        bean.setSendTimestamp(System.currentTimeMillis() + mSent++);
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setTo(JidCreate.from(DEVICE + "@" + Constant.XMPP_DOMAIN));
        message.setBody(new Gson().toJson(bean));
        Message[] acknowledged = new Message[1];
        mAlice.sendAsync(message, new StanzaIdFilter(message)).onSuccess(ack -> acknowledged[0] = ack);
        TestEnv.waitFor("the server's acknowledgement", () -> acknowledged[0] != null);
    }

    private MessageBean answer(String command) throws Exception {
        int count = mAliceGot.size() + 1;
        send(command);
        TestEnv.waitFor("the answer to " + command, () -> mAliceGot.size() >= count);
        assertEquals(count, mAliceGot.size());
        return mAliceGot.get(count - 1);
    }

    private String ask(String command) throws Exception {
        return answer(command).getContent();
    }

    private static void await(boolean machine) throws Exception {
        TestEnv.Login login = new TestEnv.Login();
        if (machine) {
            JMClient.SINGLETON.machineLogin(login);
        } else {
            JMClient.SINGLETON.applicationLogin(login);
        }
        login.await("device login");
    }

    private static void logout() throws Exception {
        JMClient.SINGLETON.logout();
        TestEnv.waitFor("logout", () -> JMClient.SINGLETON.getMessageManager() == null);
    }

    static List<MessageBean> messages(MessageType type, String peer) {
        return JMClient.SINGLETON.getMessageManager().getList(type.getValue(), peer, 0, 20);
    }

    /** Waits until the logged-in side's last message to the peer is acknowledged by the server. */
    private static MessageBean waitSent(String peer) throws Exception {
        TestEnv.waitFor("sent to " + peer, () -> {
            List<MessageBean> list = messages(MessageType.CHAT, peer);
            return !list.isEmpty() && list.get(list.size() - 1).getStatus() == MessageStatus.SENDED.getValue();
        });
        List<MessageBean> list = messages(MessageType.CHAT, peer);
        return list.get(list.size() - 1);
    }

    /** Alice's chat with the device, opened as the app opens it. */
    static ChatActivity openChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.start(from, DEVICE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        frame();
        return chat;
    }

    static void frame() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static View row(RecyclerView rcv, int position) {
        frame();
        rcv.scrollToPosition(position);
        frame();
        return rcv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A tap as a user makes it: the app ignores taps less than 500 ms after the previous one. */
    private static void click(View view) throws Exception {
        assertTrue(TestEnv.tap(view));
        frame();
    }
}
