package com.mivato.message.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.Source;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.jmessagemodule.manager.FriendManager;
import com.mivato.jmessagemodule.packet.AddFriendIQ;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.AppTestRunner;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.bean.SearchResultBean;
import com.mivato.message.chat.model.SearchModel;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.chat.view.activity.GroupChatOccupantsInviteActivity;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.contact.bean.SortedUserDetailBeanContactBean;
import com.mivato.message.contact.view.activity.SetRemarkNameActivity;
import com.mivato.message.contact.view.adapter.RcvContactAdapter;
import com.mivato.message.contact.view.fragment.ContactFragment;
import com.mivato.message.contact.view.fragment.UserDetailFragment;

import org.jivesoftware.smack.bean.AuthType;
import org.jivesoftware.smack.bean.LoginParameter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.DefaultGroupChatStatusListener;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Jobs 46-56: contacts and friends, from MainActivity's contact tab. */
@RunWith(AppTestRunner.class)
public class ContactJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void reset() throws Exception {
        TestEnv.reset();
    }

    /** Job 46: four lists under letter headers, online state. */
    @Test
    public void contactsTab() throws Exception {
        Activity main = main();
        String[] expected = {"C 产品讨论组", "L 老鲍 离线", "K 客厅主机 离线", "B 便签 客厅主机 离线"};
        for (int i = 0; i < 4; i++) {
            int p = tab(main, i);
            await("page " + p, () -> rows(page(main, p)).equals(expected[p] + "\n"));
        }
        tab(main, 1);
        peer("bob");
        await("bob online", () -> rows(page(main, 1)).equals("L 老鲍 在线\n"));
    }

    /** Job 47: details of a person, a device, an app. */
    @Test
    public void detailScreens() throws Exception {
        Activity main = main();
        String[] expected = {"老鲍 平台账号： u10002 昵称： 鲍勃 地区 北京 北京 手机号 13800000002 邮箱 bob@mail.example",
                "d20001 昵称： 客厅主机 地区 广东 深圳 设备类型 JM-Box 应用 已安装1个应用", "a30001 昵称： 便签 所属设备 客厅主机 应用类型 工具"};
        for (int i = 1; i <= 3; i++) {
            Activity detail = openRow(main, i);
            String want = expected[i - 1];
            await("detail " + i, () -> texts(content(detail)).contains(want));
        }
    }

    /** Job 48: a new remark reaches the server and the header. */
    @Test
    public void setRemark() throws Exception {
        Activity detail = openRow(main(), 1);
        shows(detail, "u10002");
        click(detail, R.id.ll_set_remark_name);
        Intent request = started();
        Activity remark = Robolectric.buildActivity(SetRemarkNameActivity.class, request).setup().get();
        assertEquals("老鲍", type(remark, R.id.et_input, "鲍老师"));
        click(remark, R.id.btn_finish);
        shadowOf(detail).receiveResult(request, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        await("toast", () -> "备注已设置".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(detail.findViewById(R.id.rl_header_human)).contains("鲍老师 平台账号"));
        UserDetailBean onServer = result(cb -> JMClient.SINGLETON.getUserManager().getUserFriend("u10002", UserType.HUMAN, cb));
        assertEquals("鲍老师", onServer.getRemark());
    }

    /** Job 49: deleting ends the friendship both ways. */
    @Test
    public void deleteContact() throws Exception {
        List<Stanza> bob = inbox(peer("bob"));
        Activity detail = openRow(main(), 1);
        shows(detail, "u10002");
        click(((TitleBar) detail.findViewById(R.id.title_bar)).getIvRight());
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_delete_contact));
        click(dialog(fragment(detail), "DeleteContactDialog").findViewById(R.id.tv_confirm));
        assertEquals(MainActivity.class.getName(), TestEnv.waitForStart("main").getComponent().getClassName());
        assertEquals("已删除联系人", ShadowToast.getTextOfLatestToast());
        await("bob told", () -> find(bob, "unsubscribe u10001@").getFrom() != null);
        assertFalse(friends().isFriend("u10002"));
    }

    /** Jobs 50, 51 and request paging: 20 a page, newest first, pull up for more; a row's requester is accepted as a friend. */
    @Test
    public void requestHistoryAndAccept() throws Exception {
        XMPPTCPConnection carol = peer("carol");
        XMPPTCPConnection alice = peer("alice");
        for (int i = 0; i < 20; i++) {
            request(carol, "u10001", "第" + i + "次");
            alice.sendStanza(new Presence(jid("u10003"), Presence.Type.subscribed));
            unfriend(alice, "u10003");
        }
        request(carol, "u10001", "我是卡罗尔");
        alice.disconnect();
        List<Stanza> inbox = inbox(carol);
        Activity main = main();
        click(main, R.id.ll_new_friend);
        Activity history = next();
        RecyclerView list = history.findViewById(R.id.rcv_request_history);
        await("first page", () -> list.getAdapter().getItemCount() == 20);
        assertTrue(rows(list), rows(list).startsWith("近三天 卡罗尔 我是卡罗尔 查看\n近三天 卡罗尔 第19次 已添加\n"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.scrollToPosition(19);
        lay(list);
        View refresh = history.findViewById(R.id.refresh_layout);
        int[][] pullUp = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 350}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}};
        for (int[] move : pullUp) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
        }
        await("second page", () -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        lay(list);
        assertTrue(rows(list), rows(list).endsWith("近三天 卡罗尔 第0次 已添加\n"));
        list.scrollToPosition(0);
        lay(list);
        click(list.getChildAt(0));
        Activity detail = next();
        TextView accept = detail.findViewById(R.id.btn_add_friend);
        await("request", () -> texts(content(detail)).contains("我是卡罗尔 地区 上海 上海 手机号 138****0003") && "通过验证".equals(accept.getText() + ""));
        shows(detail, "来源 对方通过搜索平台账号添加");
        click(accept);
        await("accepted", () -> "发消息".equals(accept.getText() + "") && find(inbox, "subscribed u10001@").getFrom() != null);
        assertEquals("已添加好友", ShadowToast.getTextOfLatestToast());
        await("carol a friend", () -> friends().isFriend("u10003") && "卡罗尔".equals(friends().get("u10003").getNickname()));
        tab(main, 1);
        await("carol listed", () -> rows(page(main, 1)).startsWith("K 卡罗尔"));
    }

    /** Jobs 52, 53: a person found by phone number (an unknown one is not) gets a request with message and remark. */
    @Test
    public void findAndRequest() throws Exception {
        List<Stanza> carol = inbox(peer("carol"));
        click(main(), R.id.ll_new_friend);
        click(((TitleBar) next().findViewById(R.id.title_bar)).findViewById(R.id.tv_right));
        Activity find = next();
        type(find, R.id.et_content, "13899999999");
        click(find, R.id.btn_search);
        await("not found", () -> find.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        type(find, R.id.et_content, "13800000003");
        click(find, R.id.btn_search);
        View result = find.findViewById(R.id.ll_result);
        await("found", () -> result.getVisibility() == View.VISIBLE);
        assertEquals("卡罗尔 账号：u10003", texts(result));
        click(result);
        Activity detail = next();
        shows(detail, "138****0003 邮箱 c***@mail.example 来源 通过搜索平台账号添加");
        click(detail, R.id.btn_add_friend);
        Activity form = next();
        assertEquals("我是爱丽丝", type(form, R.id.et_verify_msg, "我是爱丽丝，一起开会"));
        type(form, R.id.et_remark, "卡卡");
        click(form, R.id.btn_send);
        await("both pages closed", () -> form.isFinishing() && detail.isFinishing());
        assertEquals("好友申请已发送", ShadowToast.getTextOfLatestToast());
        await("carol asked", () -> "我是爱丽丝，一起开会".equals(find(carol, "subscribe u10001@").getStatus()));
        RequestHistoryBean sent = ContactJobsTest.<List<RequestHistoryBean>>result(cb -> friends().getHistoryOfFriendRequest(20, 1, cb)).get(0);
        assertEquals("通过搜索平台账号添加 卡卡 0", sent.getSourceText() + " " + sent.getRemarkName() + " " + sent.getResult());
    }

    /** Job 54: subscribe, subscribed, unsubscribe (a device's takes its apps). */
    @Test
    public void relationshipNotifications() throws Exception {
        XMPPTCPConnection carol = peer("carol");
        Activity main = main();
        request(carol, "u10001", "我是卡罗尔");
        TextView tabBadge = ((MainActivity) main).mTvTabNewFriendCount;
        TextView badge = main.findViewById(R.id.tv_new_friend_count);
        await("badges", () -> "1".equals(tabBadge.getText() + "") && "1".equals(badge.getText() + ""));
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(main, R.id.ll_new_friend);
        assertEquals(View.GONE, tabBadge.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        started();
        result(cb -> friends().add("u10003", null, Source.getValueByType(3), "我是爱丽丝", cb));
        UserDetailFragment.start(main, "u10003");
        TextView button = next().findViewById(R.id.btn_add_friend);
        await("stranger", () -> "添加到通讯录".equals(button.getText() + ""));
        carol.sendStanza(new Presence(jid("u10001"), Presence.Type.subscribed));
        await("detail of a friend", () -> "发消息".equals(button.getText() + ""));
        tab(main, 1);
        await("carol listed", () -> rows(page(main, 1)).equals("K 卡罗尔 在线\nL 老鲍 离线\n"));
        unfriend(peer("bob"), "u10001");
        await("bob gone", () -> rows(page(main, 1)).equals("K 卡罗尔 在线\n"));
        unfriend(device(), "u10001");
        tab(main, 3);
        await("device and its app gone", () -> friends().getList(UserType.DEVICE).isEmpty() && page(main, 3).getChildCount() == 1
                && texts(page(main, 3)).equals("暂无数据"));
    }

    /** Job 55: members and an icon; a cancelled crop drops the shot; an album picture is cropped, compressed, uploaded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxhdpi")
    public void createGroupChat() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Stanza> bob = inbox(peer("bob"));
        Activity main = main();
        click(main, R.id.ll_create_group_chat);
        Activity create = next();
        click(create, R.id.btn_add_group_chat_member);
        Intent invite = started();
        assertEquals(GroupChatOccupantsInviteActivity.FLAG_CREATE_GROUP, invite.getIntExtra("flag", 0));
        ArrayList<MivatoUserBean> members = new ArrayList<>();
        members.add(new MivatoUserBean(friends().get("u10002")));
        members.add(new MivatoUserBean(friends().get("d20001")));
        answer(create, invite, new Intent().putParcelableArrayListExtra(GroupChatOccupantsInviteActivity.CONTACT_INFO, members));
        await("members", () -> rows(create.findViewById(R.id.rcv_group_chat_member)).equals("K 客厅主机 设备\nL 老鲍 用户\n"));
        Intent camera = chooseIcon(create, R.id.btn_take_photo);
        jpeg(picture(1000), create.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        answer(create, camera, null);
        Intent crop = started();
        File shot = output(crop);
        shadowOf(create).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertFalse(shot.exists());
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        gallery.getParentFile().mkdirs();
        jpeg(picture(1500), new FileOutputStream(gallery));
        answer(create, chooseIcon(create, R.id.btn_select), new Intent(Intent.ACTION_PICK).setData(Uri.fromFile(gallery)));
        crop = started();
        int side = crop.getIntExtra("outputX", 0);
        Bitmap picked = BitmapFactory.decodeStream(create.getContentResolver().openInputStream(crop.getData()));
        jpeg(Bitmap.createScaledBitmap(picked, side, side, false), new FileOutputStream(output(crop)));
        answer(create, crop, null);
        type(create, R.id.edt_group_name, "周会");
        click(create, R.id.btn_confirm);
        Intent chat = TestEnv.waitForStart("group chat");
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        String id = chat.getStringExtra("GroupChatLocalpart");
        String group = id + "@" + Constant.GROUP_CHAT_SERVICE;
        await("created", () -> "周会".equals(find(bob, group + " 306").getName()));
        await("image set", () -> find(bob, group + " 311").getFrom() != null
                && find(bob, group + " 311").getRoomImg().equals(JMClient.SINGLETON.getGroupChatManager().getGroupChatById(id).getHeadImg()));
        URLConnection upload = new URL(find(bob, group + " 311").getRoomImg()).openConnection();
        assertEquals(side, BitmapFactory.decodeStream(upload.getInputStream()).getWidth());
        assertTrue("compressed", upload.getContentLength() < output(crop).length());

        // Closed while a create request (no icon) is out: the late answer opens nothing.
        List<String> created = new CopyOnWriteArrayList<>();
        JMClient.SINGLETON.getGroupChatManager().addGroupChatStatusListener(new DefaultGroupChatStatusListener() {
            @Override
            public void groupChatCreated(String roomJID, String id) {
                created.add(roomJID);
            }
        });
        click(main, R.id.ll_create_group_chat);
        ActivityController<? extends Activity> closed = Robolectric.buildActivity(ContainerActivity.class, started()).setup();
        click(closed.get(), R.id.btn_add_group_chat_member);
        answer(closed.get(), started(), new Intent().putParcelableArrayListExtra(GroupChatOccupantsInviteActivity.CONTACT_INFO, members));
        await("members", () -> rows(closed.get().findViewById(R.id.rcv_group_chat_member)).equals("K 客厅主机 设备\nL 老鲍 用户\n"));
        assertTrue(TestEnv.tap(closed.get().findViewById(R.id.btn_confirm)));
        assertTrue(TestEnv.tap(closed.get().findViewById(R.id.tv_close)));
        closed.pause().stop().destroy();
        // The answer's callback was posted before the created event's.
        await("created", () -> !created.isEmpty());
        assertNull(started());
    }

    /** Job 56 and search matching: sections, chats opened, history reused and cleared. */
    @Test
    public void search() throws Exception {
        Activity main = main();
        click(main, R.id.ll_search);
        Intent intent = started();
        Activity first = open(intent);
        RecyclerView results = first.findViewById(R.id.rcv_search_result);
        for (String keyword : new String[]{"产品", "a3", "老"}) {
            type(first, R.id.et_content, keyword);
            click(first, R.id.btn_search);
        }
        await("results", () -> rows(results).equals("好友 老鲍 离线\n"));
        click(results.getChildAt(0));
        assertEquals("u10002", started().getStringExtra("ToLoginName"));
        Activity search = open(intent);
        ViewGroup chips = search.findViewById(R.id.fl_search_history);
        assertEquals("老 a3 产品", texts(chips));
        RecyclerView list = search.findViewById(R.id.rcv_search_result);
        click(chips.getChildAt(2));
        await("group found", () -> rows(list).equals("群聊 产品讨论组\n"));
        click(list.getChildAt(0));
        assertEquals("g40001", started().getStringExtra("GroupChatLocalpart"));
        click(search, R.id.tv_clear_search_history);
        assertEquals("已清空搜索历史", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chips.getChildCount());
        assertEquals(View.GONE, search.findViewById(R.id.tv_search_history).getVisibility());
        String[][] cases = {{"u1000", "HUMAN u10002 老鲍"}, {"鲍勃", "HUMAN u10002 老鲍"}, {"U10002", ""}, {"讨论", "GROUP_CHAT g40001 产品讨论组"},
                {"", ""}, {"0", "HUMAN u10002 老鲍,DEVICE d20001 客厅主机,APPLICATION a30001 便签"}};
        for (String[] c : cases) {
            List<String> found = new ArrayList<>();
            for (SearchResultBean b : ContactJobsTest.<List<SearchResultBean>>result(cb -> new SearchModel().search(c[0], cb))) {
                found.add(b.getType() + " " + b.getLoginName() + " " + b.getNickname());
            }
            assertEquals(c[0], c[1], String.join(",", found));
        }
    }

    /** Pinyin sorting of remark, else nickname: A-Z first, the rest under #. */
    @Test
    public void pinyinSorting() throws Exception {
        login();
        String[][] people = {{"u1", "张三", null}, {"u2", "Zed", "阿明"}, {"u4", "1号", null}, {"u5", null, null}, {"u6", "ann", null},
                {"u7", "银行", null}};
        for (String[] p : people) {
            UserDetailBean bean = new UserDetailBean();
            bean.setLoginName(p[0]);
            bean.setNickname(p[1]);
            bean.setRemark(p[2]);
            bean.setType(UserType.HUMAN.getValue());
            bean.setIsFriend(1);
            friends().getCache().put(p[0], bean);
        }
        Activity main = showMain();
        tab(main, 1);
        await("sorted", () -> {
            List<String> order = new ArrayList<>();
            for (SortedUserDetailBeanContactBean c : ((RcvContactAdapter) page(main, 1).getAdapter()).getDataList()) {
                order.add(c.getPt() + " " + c.getDisplayName());
            }
            return order.toString().equals("[A 阿明, A ann, L 老鲍, Y 银行, Z 张三, # u5, # 1号]");
        });
    }

    private static Activity main() throws Exception {
        login();
        return showMain();
    }

    private static void login() throws Exception {
        TestEnv.login("alice", "alice123");
        SharedPreferencesHelper.SINGLETON.putString("loginKey", JMClient.SINGLETON.getUserBean().getLoginKey());
        await("friend list synced", () -> friends().getList(UserType.APPLICATION).size() > 0);
    }

    private static Activity showMain() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(1).select();
        return main;
    }

    private static FriendManager friends() {
        return JMClient.SINGLETON.getFriendManager();
    }

    private static int tab(Activity main, int i) {
        ((TabLayout) main.findViewById(R.id.tl_type)).getTabAt(i).select();
        return i;
    }

    private static RecyclerView page(Activity main, int i) throws Exception {
        Field lists = ContactFragment.class.getDeclaredField("mRecyclerViewList");
        lists.setAccessible(true);
        ContactFragment contact = (ContactFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(1);
        RecyclerView list = ((List<RecyclerView>) lists.get(contact)).get(i);
        lay(list);
        return list;
    }

    private static Activity openRow(Activity main, int i) throws Exception {
        tab(main, i);
        await("rows of page " + i, () -> page(main, i).getChildCount() > 0 && page(main, i).getChildAt(0) instanceof ViewGroup);
        click(page(main, i).getChildAt(0));
        return next();
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity next() throws Exception {
        return open(started());
    }

    private static void shows(Activity activity, String text) throws Exception {
        await(text, () -> texts(content(activity)).contains(text));
    }

    private static void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void answer(Activity activity, Intent request, Intent data) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    private static View content(Activity activity) {
        return fragment(activity).getView();
    }

    private static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View dialog(Fragment parent, String tag) {
        return ((DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** A click as the user makes it (the app drops clicks closer than 500 ms apart). */
    private static void click(View view) throws Exception {
        assertTrue("click on " + view, TestEnv.tap(view));
        await("idle", () -> true);
    }

    private static Intent chooseIcon(Activity create, int choice) throws Exception {
        click(create, R.id.iv_group_icon);
        click(dialog(fragment(create), "ChooseGroupIconDialog").findViewById(choice));
        return started();
    }

    private static XMPPTCPConnection peer(String name) throws Exception {
        return TestEnv.peer(name, name + "123");
    }

    private static BareJid jid(String who) throws Exception {
        return JidCreate.bareFrom(who + "@" + Constant.XMPP_DOMAIN);
    }

    private static String type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        String before = field.getText() + "";
        field.setText(text);
        return before;
    }

    private static File output(Intent intent) {
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static void jpeg(Bitmap picture, OutputStream to) throws Exception {
        try (OutputStream out = to) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static Bitmap picture(int side) {
        Random random = new Random(side);
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    }

    private static void request(XMPPTCPConnection from, String to, String message) throws Exception {
        from.sendIqRequestAndWaitForResponse(new AddFriendIQ(to, null, Source.getValueByType(3), message));
    }

    private static void unfriend(XMPPTCPConnection from, String who) throws Exception {
        Roster roster = Roster.getInstanceFor(from);
        roster.removeEntry(roster.getEntry(jid(who)));
    }

    private static XMPPTCPConnection device() throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(new XMPPTCPConnectionConfiguration.Builder(Constant.OPEN_FIRE_HOST,
                Constant.XMPP_DOMAIN).setPort(Constant.OPEN_FIRE_PORT).build());
        connection.connect();
        LoginParameter parameter = new LoginParameter();
        parameter.setUsername("JMD0001");
        parameter.setPassword("device-token-0001");
        parameter.setAuthType(AuthType.MACHINE_CODE_AND_TOKEN);
        parameter.setResourcepart(Resourcepart.from("device"));
        connection.login(parameter);
        return connection;
    }

    private static List<Stanza> inbox(XMPPTCPConnection peer) {
        List<Stanza> inbox = new CopyOnWriteArrayList<>();
        peer.addAsyncStanzaListener(inbox::add, s -> true);
        return inbox;
    }

    /** The first presence whose "type from status" contains the text (one from no one until it came). */
    private static Presence find(List<Stanza> inbox, String text) {
        for (Stanza s : inbox) {
            if (s instanceof Presence && (((Presence) s).getType() + " " + s.getFrom() + " " + ((Presence) s).getStatus()).contains(text)) {
                return (Presence) s;
            }
        }
        return new Presence(null, null);
    }

    private static <T> T result(Consumer<JMCallback<T>> call) throws Exception {
        List<Object> out = new CopyOnWriteArrayList<>();
        call.accept(new JMCallback<T>() {
            @Override
            public void onSuccess(T t) {
                out.add(t == null ? "" : t);
            }

            @Override
            public void onFailure(Exception e) {
                out.add(new AssertionError(e));
            }
        });
        await("callback", () -> !out.isEmpty());
        if (out.get(0) instanceof AssertionError) {
            throw (AssertionError) out.get(0);
        }
        return (T) out.get(0);
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        TestEnv.waitFor(what, condition);
    }

    private static void lay(View v) {
        int w = v.getWidth() > 0 ? v.getWidth() : 320;
        int h = v.getHeight() > 0 ? v.getHeight() : 470;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
    }

    private static String rows(RecyclerView list) {
        lay(list);
        StickyDecoration sticky = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof StickyDecoration) {
                sticky = (StickyDecoration) list.getItemDecorationAt(i);
            }
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String header = sticky == null ? null : sticky.getStickyHeaderName(list.getChildAdapterPosition(row));
            b.append(header == null ? "" : header + " ").append(texts(row)).append('\n');
        }
        return b.toString();
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().trim();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            b.append(b.length() > 0 && !t.isEmpty() ? " " : "").append(t);
        }
        return b.toString();
    }
}
