package com.mivato.message;

import static com.mivato.message.DeviceJobsTest.ALICE;
import static com.mivato.message.DeviceJobsTest.DEVICE;
import static com.mivato.message.DeviceJobsTest.messages;
import static com.mivato.message.DeviceJobsTest.row;
import static com.mivato.message.DeviceJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.util.JMUtils;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.chat.view.activity.ScanQRCodeActivity;
import com.mivato.message.mine.model.FeedbackModel;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.qrcodeutil.encode.CodeCreator;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Jobs 66, 68-71: QR scan, the network event, login statistics, the token refresh, and the phone's handling of device
 * commands (alice in the app, the device d20001 as a raw connection); then the rules of command parsing.
 */
@RunWith(AppTestRunner.class)
public class CommandJobsTest {
    private static final String APPS = "{\"resultList\":[{\"appId\":7,\"appName\":\"贪吃蛇\",\"version\":\"1.0\"}]}";
    private final List<MessageBean> mDeviceGot = new CopyOnWriteArrayList<>();
    private XMPPTCPConnection mDevice;
    private long mSent;

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void tearDown() throws Exception {
        if (mDevice != null) {
            mDevice.disconnect();
        }
        TestEnv.reset();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job66ScanScreenDecodesACameraFrameAndAPickedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String group = "{\"qrCodeType\":2,\"systemAccount\":\"g40001\",\"time\":1700000000000}";
        ScanQRCodeActivity scan = openScan();
        Camera camera = (Camera) field(field(scan, "mCameraManager"), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // a preview frame (NV21) with the code in the middle of the viewfinder
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Bitmap code = CodeCreator.createQRCode(group, 200, 200, null);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - (size.width - 200) / 2;
                int cy = y - (size.height - 200) / 2;
                boolean inCode = cx >= 0 && cy >= 0 && cx < 200 && cy < 200;
                frame[y * size.width + x] = (byte) (inCode && code.getPixel(cx, cy) == Color.BLACK ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        TestEnv.waitFor("scanned", scan::isFinishing);

        // an image without a code is refused, a picked QR image is decoded and closes the screen
        ScanQRCodeActivity album = openScan();
        pick(album, image(app, "blank.png", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        assertEquals("抱歉,解析失败,换个图片试试", ShadowToast.getTextOfLatestToast());
        assertFalse(album.isFinishing());
        pick(album, image(app, "group.png", CodeCreator.createQRCode(group, 400, 400, null)));
        assertTrue(album.isFinishing());
    }

    @Test
    public void job68NetworkChangesArePostedAsStickyEvents() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        assertEquals(2, EventBus.getDefault().getStickyEvent(EventBusEntity.class).getEventType());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        assertEquals(1, EventBus.getDefault().getStickyEvent(EventBusEntity.class).getEventType());
    }

    @Test
    public void job69HumanLoginsAreCountedAndDeviceLoginsAreNot() throws Exception {
        DeviceJobsTest.startDevice(RuntimeEnvironment.getApplication());
        JMClient.SINGLETON.init(RuntimeEnvironment.getApplication(), JMClientCommandHandler.class);
        TestEnv.login("alice", "alice123");
        TestEnv.waitFor("statistics", () -> TestEnv.server().statistics().toString().contains("\"userId\":\"10001\""));
        for (String body : TestEnv.server().statistics()) {
            assertFalse(body, body.contains("20001"));
        }
        String body = TestEnv.server().statistics().get(TestEnv.server().statistics().size() - 1);
        for (String field : new String[]{"\"loginType\":1", "\"deviceType\":\"android\"", "\"loginPlatform\":\"jm\""}) {
            assertTrue(body, body.contains(field));
        }
    }

    @Test
    public void job70ExpiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
        TestEnv.login("alice", "alice123");
        UserBean user = JMClient.SINGLETON.getUserBean();
        SharedPreferencesHelper.SINGLETON.putString("loginKey", user.getLoginKey());
        String token = user.getToken();
        TestEnv.server().expireToken(ALICE);
        assertEquals(Boolean.TRUE, feedback(user));
        assertNotEquals(token, user.getToken());
        assertEquals(1, TestEnv.server().feedbacks().size());
    }

    @Test
    public void job71DeviceAnswersShowAsCardsOthersAreDroppedOrAnswered() throws Exception {
        TestEnv.login("alice", "alice123");
        RecyclerView rcv = DeviceJobsTest.openChat().findViewById(R.id.rcv_message);
        device();
        deviceSays(MessageType.CHAT, ALICE, "app list running return -l -result " + APPS);
        deviceSays(MessageType.CHAT, ALICE, "app list running -l");
        deviceSays(MessageType.CHAT, ALICE, "shutdown result -result confirmShutdown");
        TestEnv.waitFor("two cards", () -> rcv.getAdapter().getItemCount() == 2);
        assertEquals("正在运行的应用", text(row(rcv, 0), R.id.tv_app_list_title));
        assertEquals("设备请求确认：是否关机？", text(row(rcv, 1), R.id.tv_confirm_title));
        assertEquals(2, messages(MessageType.CHAT, DEVICE).size());

        // a command the phone does not handle is answered with the dispatcher's error
        deviceSays(MessageType.CHAT, ALICE, "volume -up 5");
        TestEnv.waitFor("error answer", () -> !mDeviceGot.isEmpty());
        assertEquals(MessageContentType.TEXT.getValue(), mDeviceGot.get(0).getContentType());
        assertEquals("不支持该命令", mDeviceGot.get(0).getContent());
        assertEquals(2, rcv.getAdapter().getItemCount());

        // in the group, commands without result or machinecode, and unsupported ones, are dropped
        deviceSays(MessageType.GROUP_CHAT, "g40001", "app list running -l");
        deviceSays(MessageType.GROUP_CHAT, "g40001", "volume -up 5");
        deviceSays(MessageType.GROUP_CHAT, "g40001", "app list installable result -s -pagenum 1 -result " + APPS);
        TestEnv.waitFor("the group answer", () -> !messages(MessageType.GROUP_CHAT, "g40001").isEmpty());
        List<MessageBean> shown = messages(MessageType.GROUP_CHAT, "g40001");
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).getContent().startsWith("app list installable result"));
    }

    @Test
    public void commandTextIsParsedIntoKeywordAndOptions() {
        CommandBean running = command("APP List running -l -pagenum 2");
        assertEquals("app list running", running.getKeyword());
        assertParam(running, 0, "l", null, null);
        assertParam(running, 1, "pagenum", null, "2");
        assertEquals("app list running", command("运行应用 -s").getKeyword());
        assertEquals("app list", command("app list -s").getKeyword());

        CommandBean install = command("app install --id 7 -name 贪吃 蛇 -q");
        assertEquals("app install", install.getKeyword());
        assertParam(install, 0, null, "id", "7");
        assertParam(install, 1, "name", null, "贪吃 蛇");
        assertParam(install, 2, "q", null, null);

        CommandBean result = command("app list stopped result -result {\"a\": \"x -y\", \"b\": [1]} -pagenum -1");
        assertEquals("app list stopped", result.getKeyword());
        assertParam(result, 0, "result", null, "{\"a\": \"x -y\", \"b\": [1]}");
        assertParam(result, 1, "pagenum", null, "-1");

        // a command the phone has no handler for keeps the words before its first option
        assertEquals("volume up", command("volume up -by 5").getKeyword());
    }

    // ---- helpers ----

    /** The device d20001 as a raw connection, logged in with its machine code and jm_auth token. */
    private void device() throws Exception {
        mDevice = new XMPPTCPConnection(new XMPPTCPConnectionConfiguration.Builder(Constant.OPEN_FIRE_HOST, Constant.XMPP_DOMAIN)
                .setPort(Constant.OPEN_FIRE_PORT).build());
        mDevice.connect();
        LoginParameter parameter = new LoginParameter();
        parameter.setUsername("JMD0001");
        parameter.setPassword(System.getProperty("mivato.device.token"));
        parameter.setAuthType(AuthType.MACHINE_CODE_AND_TOKEN);
        parameter.setResourcepart(Resourcepart.from("device"));
        mDevice.login(parameter);
        mDevice.addAsyncStanzaListener(s -> mDeviceGot.add(new Gson().fromJson(((Message) s).getBody(), MessageBean.class)),
                s -> s instanceof Message && ((Message) s).getType() == Message.Type.chat);
    }

    /** The device sends a command as its MessageManager would: the bean's JSON, to alice or to the group. */
    private void deviceSays(MessageType type, String to, String command) throws Exception {
        MessageBean bean = MessageBean.createCommandMessage(to, type, command);
        bean.setFromLoginName(DEVICE);
        bean.setSendTimestamp(System.currentTimeMillis() + mSent++);
        Message message = new Message();
        boolean chat = type == MessageType.CHAT;
        message.setType(chat ? Message.Type.chat : Message.Type.groupchat);
        message.setTo(JidCreate.from(to + "@" + (chat ? Constant.XMPP_DOMAIN : Constant.GROUP_CHAT_SERVICE)));
        message.setBody(new Gson().toJson(bean));
        mDevice.sendStanza(message);
    }

    private static CommandBean command(String text) {
        return new Gson().fromJson(MessageBean.createCommandMessage(DEVICE, text).getExtend(), CommandBean.class);
    }

    private static void assertParam(CommandBean command, int index, String name, String fullName, String value) {
        CommandBean.ParameterBean parameter = command.getParameterList().get(index);
        assertEquals(name, parameter.getName());
        assertEquals(fullName, parameter.getFullName());
        assertEquals(value, parameter.getValue());
    }

    /** The scan screen, its surface created as the system creates it once the screen shows. */
    private static ScanQRCodeActivity openScan() {
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertFalse(scan.isFinishing());
        return scan;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static File image(Application app, String name, Bitmap bitmap) throws Exception {
        if (bitmap.getPixel(0, 0) == 0) {
            bitmap.eraseColor(Color.WHITE);
        }
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A picker that the screen started with request code 7 hands back the image. */
    private static void pick(ScanQRCodeActivity scan, File image) {
        Intent picker = new Intent(Intent.ACTION_PICK).setType("image/*");
        scan.startActivityForResult(picker, 7);
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** Sends a feedback with the user's token through the app's model: true on success, false on failure. */
    private static Boolean feedback(UserBean user) throws Exception {
        Boolean[] outcome = new Boolean[1];
        new FeedbackModel().feedBackInfo(String.valueOf(user.getId()), "1", "扫码后页面没有反应，请看看", "",
                user.getToken(), user.getTokenExpires(), JMUtils.getDeviceId(RuntimeEnvironment.getApplication()),
                new JMCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        outcome[0] = true;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        outcome[0] = false;
                    }
                });
        TestEnv.waitFor("feedback", () -> outcome[0] != null);
        return outcome[0];
    }
}
