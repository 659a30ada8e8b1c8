package com.mivato.message.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.constant.Constant;
import com.mivato.jmessagemodule.enums.Source;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.jmessagemodule.packet.AddFriendIQ;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.TestEnv;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.contact.view.activity.SetRemarkNameActivity;
import com.mivato.message.contact.view.fragment.AddFriendFragment;
import com.mivato.message.contact.view.fragment.ContactFragment;
import com.mivato.message.contact.view.fragment.UserDetailFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;

import org.jivesoftware.smack.bean.AuthType;
import org.jivesoftware.smack.bean.LoginParameter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Jobs 46-56: contacts, details, remarks, friend requests, group creation and search. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnv.server();
    }

    @After
    public void reset() throws Exception {
        SharedPreferencesHelper.SINGLETON.remove("loginKey");
        TestEnv.reset();
    }

    /** Job 46: the contacts tab lists groups, people, devices and apps under letter headers, with online state. */
    @Test
    public void contactsTabListsFourKindsWithLettersAndOnlineState() throws Exception {
        Activity main = main();
        ViewPager pager = main.findViewById(R.id.vp_contact);
        TabLayout tabs = main.findViewById(R.id.tl_type);
        String[] expected = {"C 产品讨论组", "L 老鲍 离线", "K 客厅主机 离线", "B 便签 客厅主机 离线"};
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            final int page = i;
            await("page " + i, () -> rows(page(pager, page)).contains(expected[page]));
        }
        tabs.getTabAt(1).select();
        TestEnv.peer("bob", "bob123");
        await("bob online", () -> rows(page(pager, 1)).contains("L 老鲍 在线"));
    }


    /** Job 47: the detail screens of a person, a device and an app, opened from their rows. */
    @Test
    public void detailScreensOfPersonDeviceAndApp() throws Exception {
        Activity main = main();
        String[] expected = {"老鲍 平台账号： u10002 昵称： 鲍勃 地区 北京 北京 手机号 13800000002 邮箱 bob@mail.example",
                "客厅主机 平台账号： d20001 昵称： 客厅主机 地区 广东 深圳 设备类型 JM-Box 应用 已安装1个应用",
                "便签 平台账号： a30001 昵称： 便签 所属设备 客厅主机 应用类型 工具 应用简介 在设备上记录便签"};
        for (int i = 1; i <= 3; i++) {
            Activity detail = openRow(main, i, 0);
            String want = expected[i - 1];
            await("detail " + i, () -> texts(content(detail)).length() > 0);
            System.out.println("DBG " + texts(content(detail)));
            await("detail " + i, () -> texts(content(detail)).contains(want));
        }
    }

    /** Job 48: a new remark typed on SetRemarkNameActivity reaches the server and the detail header. */
    @Test
    public void setRemarkFromTheDetailScreen() throws Exception {
        Activity detail = openRow(main(), 1, 0);
        await("bob's detail", () -> texts(content(detail)).contains("u10002"));
        click(detail.findViewById(R.id.ll_set_remark_name));
        Intent request = started();
        Activity remark = Robolectric.buildActivity(SetRemarkNameActivity.class, request).setup().get();
        assertEquals("老鲍", ((TextView) remark.findViewById(R.id.et_input)).getText().toString());
        ((TextView) remark.findViewById(R.id.et_input)).setText("鲍老师");
        click(remark.findViewById(R.id.btn_finish));
        shadowOf(detail).receiveResult(request, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        await("toast", () -> "备注已设置".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(detail.findViewById(R.id.rl_header_human)).contains("鲍老师 平台账号"));
        final String[] onServer = new String[1];
        JMClient.SINGLETON.getUserManager().getUserFriend("u10002", UserType.HUMAN, callback(b -> onServer[0] = b.getRemark()));
        await("server remark", () -> "鲍老师".equals(onServer[0]));
    }

    /** Job 49: deleting a contact ends the friendship on both sides and returns to the main screen. */
    @Test
    public void deleteContactFromTheDetailMenu() throws Exception {
        XMPPTCPConnection bob = TestEnv.peer("bob", "bob123");
        List<Stanza> inbox = inbox(bob);
        Activity detail = openRow(main(), 1, 0);
        await("bob's detail", () -> texts(content(detail)).contains("u10002"));
        click(((TitleBar) detail.findViewById(R.id.title_bar)).getIvRight());
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_delete_contact));
        Fragment dialog = fragment(detail).getChildFragmentManager().findFragmentByTag("DeleteContactDialog");
        click(((DialogFragment) dialog).getDialog().findViewById(R.id.tv_confirm));
        await("back to main", () -> {
            Intent next = started();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("已删除联系人", ShadowToast.getTextOfLatestToast());
        await("bob told", () -> has(inbox, Presence.Type.unsubscribe, "u10001"));
        assertNull(JMClient.SINGLETON.getFriendManager().get("u10002") == null ? null
                : JMClient.SINGLETON.getFriendManager().isFriend("u10002") ? "friend" : null);
    }

    /** Job 50: the request history pages 20 at a time (pull up for more), newest first under 近三天; a row opens the requester. */
    @Test
    public void requestHistoryPagesAndOpensTheRequester() throws Exception {
        XMPPTCPConnection carol = TestEnv.peer("carol", "carol123");
        XMPPTCPConnection alice = TestEnv.peer("alice", "alice123");
        for (int i = 0; i < 20; i++) {
            request(carol, "u10001", "第" + i + "次");
            alice.sendStanza(new Presence(JidCreate.bareFrom("u10003@" + Constant.XMPP_DOMAIN), Presence.Type.subscribed));
            Roster roster = Roster.getInstanceFor(alice);
            roster.removeEntry(roster.getEntry(JidCreate.bareFrom("u10003@" + Constant.XMPP_DOMAIN)));
        }
        request(carol, "u10001", "我是卡罗尔");
        alice.disconnect();
        Activity main = main();
        click(main.findViewById(R.id.ll_new_friend));
        Activity history = open(started());
        RecyclerView list = history.findViewById(R.id.rcv_request_history);
        await("first page", () -> list.getAdapter().getItemCount() == 20);
        assertTrue(rows(list), rows(list).startsWith("近三天 卡罗尔 我是卡罗尔 查看\n近三天 卡罗尔 第19次 已添加"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.scrollToPosition(19);
        lay(list);
        View refresh = history.findViewById(R.id.refresh_layout);
        System.out.println("DBG canScroll=" + list.canScrollVertically(1) + " h=" + refresh.getHeight() + " lh=" + list.getHeight() + " parent=" + list.getParent());
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 350}, {MotionEvent.ACTION_MOVE, 50},
                {MotionEvent.ACTION_UP, 50}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 500, move[1], 0));
        }
        for (String f : new String[]{"mState", "mEnableLoadMore", "mOffset", "mDragDirection"}) { Field ff = com.scwang.smartrefresh.layout.SmartRefreshLayout.class.getDeclaredField(f); ff.setAccessible(true); System.out.println("DBG " + f + "=" + ff.get(refresh)); }
        await("second page", () -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(0);
        click(list.getLayoutManager().findViewByPosition(0));
        Intent detail = started();
        assertEquals("u10003", detail.getStringExtra("Username"));
        assertEquals("我是卡罗尔", detail.getStringExtra("VerifyMsg"));
    }

    /** Job 51: accepting a request on the requester's detail page makes both friends. */
    @Test
    public void acceptFriendRequest() throws Exception {
        XMPPTCPConnection carol = TestEnv.peer("carol", "carol123");
        List<Stanza> inbox = inbox(carol);
        request(carol, "u10001", "我是卡罗尔");
        Activity main = main();
        UserDetailFragment.start(main, "u10003", "", UserType.HUMAN, "我是卡罗尔", "对方通过搜索平台账号添加");
        Activity detail = open(started());
        await("accept button", () -> texts(content(detail)).contains("我是卡罗尔"));
        Button accept = detail.findViewById(R.id.btn_add_friend);
        assertEquals("通过验证", accept.getText().toString());
        click(accept);
        await("carol told", () -> has(inbox, Presence.Type.subscribed, "u10001"));
        assertEquals("已添加好友", ShadowToast.getTextOfLatestToast());
        assertEquals("发消息", accept.getText().toString());
        await("carol cached as friend", () -> JMClient.SINGLETON.getFriendManager().isFriend("u10003")
                && "卡罗尔".equals(JMClient.SINGLETON.getFriendManager().get("u10003").getNickname()));
        ((TabLayout) main.findViewById(R.id.tl_type)).getTabAt(1).select();
        await("carol listed", () -> rows(page(main, 1)).contains("K 卡罗尔"));
    }

    /** Job 52: AddFriendFragment finds a person by phone number and opens the stranger's detail; an unknown one is not found. */
    @Test
    public void findUserToAdd() throws Exception {
        Activity main = main();
        main.startActivity(ContainerActivity.getJumpIntent(main, AddFriendFragment.class));
        Activity find = open(started());
        TextView input = find.findViewById(R.id.et_content);
        input.setText("13899999999");
        click(find.findViewById(R.id.btn_search));
        await("not found", () -> find.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        input.setText("13800000003");
        click(find.findViewById(R.id.btn_search));
        View result = find.findViewById(R.id.ll_result);
        await("found", () -> result.getVisibility() == View.VISIBLE);
        assertEquals("卡罗尔 账号：u10003", texts(result));
        click(result);
        Activity detail = open(started());
        await("stranger's detail", () -> texts(content(detail)).contains("138****0003 邮箱 c***@mail.example 来源 通过搜索平台账号添加"));
        assertEquals("添加到通讯录", ((Button) detail.findViewById(R.id.btn_add_friend)).getText().toString());
    }

    /** Job 53: a request with message and remark, sent from a stranger's detail page, reaches the other person. */
    @Test
    public void sendFriendRequestWithMessage() throws Exception {
        XMPPTCPConnection carol = TestEnv.peer("carol", "carol123");
        List<Stanza> inbox = inbox(carol);
        Activity main = main();
        UserDetailFragment.start(main, "u10003");
        Activity detail = open(started());
        await("stranger's detail", () -> texts(content(detail)).contains("u10003"));
        click(detail.findViewById(R.id.btn_add_friend));
        Activity form = open(started());
        TextView message = form.findViewById(R.id.et_verify_msg);
        assertEquals("我是爱丽丝", message.getText().toString());
        message.setText("我是爱丽丝，一起开会");
        ((TextView) form.findViewById(R.id.et_remark)).setText("卡卡");
        click(form.findViewById(R.id.btn_send));
        await("both pages closed", () -> form.isFinishing() && detail.isFinishing());
        assertEquals("好友申请已发送", ShadowToast.getTextOfLatestToast());
        await("carol asked", () -> {
            for (Stanza st : inbox) {
                if (st instanceof Presence && ((Presence) st).getType() == Presence.Type.subscribe) {
                    return "我是爱丽丝，一起开会".equals(((Presence) st).getStatus());
                }
            }
            return false;
        });
        List<RequestHistoryBean> mine = history(20, 1);
        assertEquals("卡卡 通过搜索平台账号添加 0", mine.get(0).getRemarkName() + " " + mine.get(0).getSourceText() + " " + mine.get(0).getResult());
    }

    /** Job 54: subscribe, subscribed and unsubscribe reach the badges, the detail page and the lists. */
    @Test
    public void relationshipNotifications() throws Exception {
        XMPPTCPConnection carol = TestEnv.peer("carol", "carol123");
        Activity main = main();
        request(carol, "u10001", "我是卡罗尔");
        TextView tabBadge = ((MainActivity) main).mTvTabNewFriendCount;
        TextView badge = main.findViewById(R.id.tv_new_friend_count);
        await("badges", () -> "1".equals(tabBadge.getText().toString()) && "1".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(main.findViewById(R.id.ll_new_friend));
        assertEquals(View.GONE, tabBadge.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        started();

        UserDetailFragment.start(main, "u10003");
        Activity detail = open(started());
        Button add = detail.findViewById(R.id.btn_add_friend);
        await("stranger's detail", () -> "添加到通讯录".equals(add.getText().toString()));
        carol.sendStanza(new Presence(JidCreate.bareFrom("u10001@" + Constant.XMPP_DOMAIN), Presence.Type.subscribed));
        System.out.println("DBG detail " + texts(content(detail)));
        await("detail turns friend", () -> "发消息".equals(add.getText().toString()));
        ((TabLayout) main.findViewById(R.id.tl_type)).getTabAt(1).select();
        await("carol listed", () -> rows(page(main, 1)).contains("K 卡罗尔"));

        XMPPTCPConnection bob = TestEnv.peer("bob", "bob123");
        Roster roster = Roster.getInstanceFor(bob);
        roster.removeEntry(roster.getEntry(JidCreate.bareFrom("u10001@" + Constant.XMPP_DOMAIN)));
        await("bob gone", () -> !rows(page(main, 1)).contains("老鲍"));
        XMPPTCPConnection device = device();
        roster = Roster.getInstanceFor(device);
        roster.removeEntry(roster.getEntry(JidCreate.bareFrom("u10001@" + Constant.XMPP_DOMAIN)));
        await("device and its app gone", () -> JMClient.SINGLETON.getFriendManager().getList(UserType.DEVICE).isEmpty()
                && JMClient.SINGLETON.getFriendManager().getList(UserType.APPLICATION).isEmpty());
        ((TabLayout) main.findViewById(R.id.tl_type)).getTabAt(3).select();
        await("app list empty", () -> page(main, 3).getAdapter().getItemCount() == 1 && rows(page(main, 3)).contains("暂无"));
    }

    // ------------------------------------------------------------------ helpers

    /** Alice logged in, MainActivity shown on its contact tab. */
    private Activity main() throws Exception {
        TestEnv.login("alice", "alice123");
        SharedPreferencesHelper.SINGLETON.putString("loginKey", JMClient.SINGLETON.getUserBean().getLoginKey());
        await("friend list synced", () -> JMClient.SINGLETON.getFriendManager().getList(UserType.APPLICATION).size() > 0);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(1).select();
        return main;
    }

    /** A friend request sent by a raw peer, as FriendManager.add sends it. */
    private static void request(XMPPTCPConnection from, String to, String message) throws Exception {
        from.sendIqRequestAndWaitForResponse(new AddFriendIQ(to, null, Source.getValueByType(3), message));
    }

    /** The device d20001 logged in with its machine code and token. */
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

    /** The signed-in user's request history page, through FriendManager. */
    private static List<RequestHistoryBean> history(int pageSize, int pageNo) throws Exception {
        final List<List<RequestHistoryBean>> page = new CopyOnWriteArrayList<>();
        JMClient.SINGLETON.getFriendManager().getHistoryOfFriendRequest(pageSize, pageNo, callback(page::add));
        await("history page " + pageNo, () -> !page.isEmpty());
        return page.get(0);
    }

    /** Clicks a row of the contact page (1 people, 2 devices, 3 apps) and opens the screen it starts. */
    private Activity openRow(Activity main, int pageIndex, int row) throws Exception {
        ViewPager pager = main.findViewById(R.id.vp_contact);
        ((TabLayout) main.findViewById(R.id.tl_type)).getTabAt(pageIndex).select();
        await("rows of page " + pageIndex, () -> page(pager, pageIndex).getChildCount() > row
                && page(pager, pageIndex).getChildAt(row) instanceof ViewGroup);
        click(page(pager, pageIndex).getChildAt(row));
        return open(started());
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view of the fragment a ContainerActivity shows. */
    private static View content(Activity activity) {
        return fragment(activity).getView();
    }

    private static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A click as the user makes it (the app drops clicks closer than 500 ms apart). */
    private static void click(View view) throws Exception {
        Field last = PreventRepeatOnClickListener.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        assertTrue("click on " + view, view.performClick());
        TestEnv.waitFor("idle", () -> true);
    }

    /** Every stanza the peer receives from now on. */
    private static List<Stanza> inbox(XMPPTCPConnection peer) {
        List<Stanza> inbox = new CopyOnWriteArrayList<>();
        peer.addAsyncStanzaListener(inbox::add, s -> true);
        return inbox;
    }

    private static boolean has(List<Stanza> inbox, Presence.Type type, String from) {
        for (Stanza s : inbox) {
            if (s instanceof Presence && ((Presence) s).getType() == type && s.getFrom().toString().startsWith(from + "@")) {
                return true;
            }
        }
        return false;
    }

    private interface Success<T> {
        void on(T t);
    }

    private static <T> JMCallback<T> callback(Success<T> success) {
        return new JMCallback<T>() {
            @Override
            public void onSuccess(T t) {
                success.on(t);
            }

            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        TestEnv.waitFor(what, condition);
    }

    /** Measures and lays out the whole window on a 1080 x 1920 screen. */
    private static void layout(Activity activity) {
        lay(activity.getWindow().getDecorView());
    }

    /** Lays the view out again at its size (a screen's when it has none yet), as the next frame would. */
    private static void lay(View v) {
        int w = v.getWidth() > 0 ? v.getWidth() : 320;
        int h = v.getHeight() > 0 ? v.getHeight() : 470;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
    }

    private static RecyclerView page(ViewPager pager, int i) throws Exception {
        return page((Activity) pager.getContext(), i);
    }

    /** The list on page i of the contact tab (0 groups, 1 people, 2 devices, 3 apps). */
    @SuppressWarnings("unchecked")
    private static RecyclerView page(Activity main, int i) throws Exception {
        Fragment contact = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            contact = f instanceof ContactFragment ? f : contact;
        }
        Field lists = ContactFragment.class.getDeclaredField("mRecyclerViewList");
        lists.setAccessible(true);
        RecyclerView list = ((List<RecyclerView>) lists.get(contact)).get(i);
        lay(list);
        return list;
    }

    /** The rows of a list as "header text text ...", laid out on a 1080 x 1920 screen. */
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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) {
                    b.append(b.length() > 0 ? " " : "").append(t);
                }
            }
        }
        return b.toString();
    }
}
