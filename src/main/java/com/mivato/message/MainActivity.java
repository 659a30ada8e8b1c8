/*
 * Main screen hosting three fragments (conversations, contacts, me) in one container. They are
 * switched by a TabLayout whose custom tab views swap between normal and selected icons. It also
 * reacts to messaging-client events. On authentication it stores the login key, and on closed
 * connections it reconnects. On a forced logout or login conflict it clears the key and shows a
 * logout dialog or the login screen. Friend-subscription events update a badge on the contacts
 * tab. At startup it asks the presenter for version info; if a newer build exists, it requests
 * storage permission before offering a download.
 */
package com.mivato.message;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.base.JMActivity;
import com.mivato.message.chat.view.fragment.ConversationFragment;
import com.mivato.message.contact.view.fragment.ContactFragment;
import com.mivato.message.login.view.dialog.ForceLogoutDialog;
import com.mivato.message.login.view.fragment.LoginFragment;
import com.mivato.message.mine.bean.VersionInfo;
import com.mivato.message.mine.manager.DownloadHelper;
import com.mivato.message.mine.view.dialog.VersionInfoDialog;
import com.mivato.message.mine.view.fragment.MineFragment;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.FragmentUtil;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;
import com.mivato.message.util.SubscribeCountUtil;
import com.mivato.message.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;

public class MainActivity extends JMActivity<MainPresenter> implements IMainContract.IView {

    private static final String TAG = MainActivity.class.getSimpleName();
    private TabLayout mTlNavigation;
    /**
     * Tab labels, filled in initData in the same order as the tab position constants.
     */
    private String[] mTabTvTextArray;
    // tab图标
    private int[] mTabIvResourceArray = {
            R.drawable.main_iv_tab_conversation_src,
            R.drawable.main_iv_tab_conversation_src_selected,
            R.drawable.main_iv_tab_contact_src,
            R.drawable.main_iv_tab_contact_src_selected,
            R.drawable.main_iv_tab_me_src,
            R.drawable.main_iv_tab_me_src_selected
    };
    /**
     * Badge inside the contacts tab's custom view; it is null until initData has built the tabs.
     */
    public TextView mTvTabNewFriendCount;
    private ConversationFragment mConversationFragment;
    private ContactFragment mContactFragment;
    private MineFragment mMineFragment;

    /**
     * Tab positions. They equal the order in which initData adds the tabs and the order of the
     * label and icon pairs.
     */
    private static final int TAG_TAB_CHAT = 0;
    private static final int TAG_TAB_CONTACT = 1;
    private static final int TAG_TAB_MINE = 2;
    /**
     * Installed package info, cached for the version comparison in getVersionInfoSuccess. If the
     * lookup returns null, no update check is requested.
     */
    private PackageInfo mPackageInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in setListener and logs out, so destroying this activity ends
        // the messaging session.
        JMClient.SINGLETON.removeFriendListener(mFriendListener);
        JMClient.SINGLETON.logout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen instead of finishing, which keeps this activity and its
        // session alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initView() {
        mTlNavigation = (TabLayout) findViewByID(R.id.tl_navigation);
    }


    @Override
    public void setListener() {
        // The listener registered here is removed again in onDestroy.
        JMClient.SINGLETON.addFriendListener(mFriendListener);
        mTlNavigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Icons and colors of all tabs are refreshed before the matching fragment is
                // shown.
                changeTabState(position);
                switch (position) {

                    // 消息
                    case TAG_TAB_CHAT:
                        FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mConversationFragment);
                        break;

                    // 联系人
                    case TAG_TAB_CONTACT:
                        FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mContactFragment);
                        break;

                    // 我的
                    case TAG_TAB_MINE:
                        FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mMineFragment);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An empty login key on start is handled like a login conflict, so the user leaves through
        // the same logout path.
        if(TextUtils.isEmpty(SharedPreferencesHelper.SINGLETON.getString("loginKey"))){
            loginConflict();
        }
    }

    @Override
    public void initData() {
        mConversationFragment = new ConversationFragment();
        mContactFragment = new ContactFragment();
        mMineFragment = new MineFragment();

        // All three fragments are added up front, with conversations added last; tab selection
        // afterwards only calls showFragment.
        FragmentUtil.addFragment(getActivity(), R.id.fl_fragment_container, mMineFragment);
        FragmentUtil.addFragment(getActivity(), R.id.fl_fragment_container, mContactFragment);
        FragmentUtil.addFragment(getActivity(), R.id.fl_fragment_container, mConversationFragment);

        mTabTvTextArray = new String[]{
                getString(R.string.main_tv_tab_text_chat),
                getString(R.string.main_tv_tab_text_contact),
                getString(R.string.main_tv_tab_text_mine)
        };

        // The bound 3 matches the three labels and the six icons. Each tab starts with its
        // unselected icon at even index i*2.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = mTlNavigation.newTab();
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_navigation, null);
            ImageView ivTab = (ImageView) customView.findViewById(R.id.iv_tab);
            TextView tvTab = (TextView) customView.findViewById(R.id.tv_tab);
            ivTab.setImageResource(mTabIvResourceArray[i * 2]);
            tvTab.setText(mTabTvTextArray[i]);
            tab.setCustomView(customView);
            // Only the first tab is added in the selected state.
            mTlNavigation.addTab(tab, i == 0 ? true : false);
        }
        // getTabAt(TAG_TAB_CONTACT) depends on the loop above having added the contacts tab with
        // its custom view.
        mTvTabNewFriendCount = (TextView) mTlNavigation.getTabAt(TAG_TAB_CONTACT).getCustomView().findViewById(R.id.tv_unread_count);
        mPackageInfo = MivatoUtil.getPackageInfo(App.getInstance());
        if (mPackageInfo != null) {
            // Sends the package name, the numeric version code as a string, and the literal "11"
            // as the model argument.
            getPresenter().getVersionInfo(mPackageInfo.packageName,String.valueOf(MivatoUtil.getPackageVersion(mPackageInfo)),"11");
        }
    }

    @Override
    public void authenticated(boolean resumed) {
        // Stores the fresh login key, so later reconnect decisions and the onStart check see a
        // live session.
        super.authenticated(resumed);
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        SharedPreferencesHelper.SINGLETON.putString("loginKey", userBean.getLoginKey());
    }

    @Override
    public void connectionClosed() {
        super.connectionClosed();
        // With no stored key the session was ended on purpose, so no reconnect is attempted.
        if(TextUtils.isEmpty(SharedPreferencesHelper.SINGLETON.getString("loginKey"))){
            return;
        }
        JMClient.SINGLETON.reconnect();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        super.connectionClosedOnError(e);
        // A forced logout drops the session and the key. Any other error triggers a reconnect
        // without checking the stored key.
        if (e instanceof SmackException.ForceLogoutException) {
            JMClient.SINGLETON.logout();
            SharedPreferencesHelper.SINGLETON.remove("loginKey");
            // The dialog is shown on whichever activity is on top. If there is none, the login
            // screen is started directly with the message.
            FragmentActivity topActivity = App.getInstance().getTopActivity();
            String info = getString(R.string.force_logout_dialog_tv_info_text_2);
            if (topActivity == null) {
                LoginFragment.start(getContext(), true, info);
            } else {
                try {
                    // No dialog is shown while the app is in the background. Any exception from
                    // these UI calls is printed and swallowed.
                    if (!SystemUtil.isBackground(topActivity)) {
                        if (SoftKeyboardUtil.isSoftKeyboardShown(topActivity)) { // 如果软键盘是打开的
                            SoftKeyboardUtil.hideSoftKeyboard(topActivity);
                        }
                        ForceLogoutDialog.newInstance(info).show(topActivity.getSupportFragmentManager(), ForceLogoutDialog.class.getSimpleName());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            JMClient.SINGLETON.reconnect();
        }
    }

    @Override
    public void loginConflickError(Exception e) {
        loginConflict();
    }

    @Override
    public void handleEvent(EventBusEntity<Object> event) {
        if (event == null) {
            return;
        }
        // After a friend is added, that user's pending subscription entry is deleted and the badge
        // shows the remaining count.
        if (event.getEventType() == EventBusEntity.Type.ADD_FRIEND_SUCCESS.getValue()) {
            String loginName = (String) event.getData();
            int subscribeCount = SubscribeCountUtil.deleteSubscribeInfoByLoginName(loginName);
            showSubscribeCount(subscribeCount);
        }
    }

    /** 登录冲突 */
    private void loginConflict() {
        JMClient.SINGLETON.logout();
        SharedPreferencesHelper.SINGLETON.remove("loginKey");
        FragmentActivity topActivity = App.getInstance().getTopActivity();
        // Unlike the forced-logout message, this one includes the current time formatted as hours
        // and minutes.
        String info = getString(R.string.force_logout_dialog_tv_info_text, new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis())));
        if (topActivity == null) {
            LoginFragment.start(getContext(), true, info);
        } else {
            try {
                if (!SystemUtil.isBackground(topActivity)) {
                    if (SoftKeyboardUtil.isSoftKeyboardShown(topActivity)) { // 如果软键盘是打开的
                        SoftKeyboardUtil.hideSoftKeyboard(topActivity);
                    }
                    ForceLogoutDialog.newInstance(info).show(topActivity.getSupportFragmentManager(), ForceLogoutDialog.class.getSimpleName());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /** 展示订阅信息条数 */
    private void showSubscribeCount(int subscribeCount) {
        // Example: a count of 0 hides the badge, 5 shows "5", and 120 shows "···".
        MivatoUtil.changeBackGroundDrawable(mTvTabNewFriendCount, subscribeCount, "#FFE9614D", getContext());
        mTvTabNewFriendCount.setVisibility(subscribeCount > 0 ? View.VISIBLE : View.GONE);
        mTvTabNewFriendCount.setText(subscribeCount > 99 ? "···" : String.valueOf(subscribeCount));
    }

    /** 改变tab状态 */
    private void changeTabState(int position) {
        for (int i = 0; i < mTlNavigation.getTabCount(); i++) {
            TabLayout.Tab tabAt = this.mTlNavigation.getTabAt(i);
            if (tabAt == null) {
                continue;
            }
            View customView = tabAt.getCustomView();
            if (customView == null) {
                continue;
            }
            ImageView ivTab = (ImageView) customView.findViewById(R.id.iv_tab);
            TextView tvTab = (TextView) customView.findViewById(R.id.tv_tab);
            if (ivTab == null || tvTab == null) {
                continue;
            }

            // 修改图标和颜色
            int checkTabResourceIndex = i * 2;
            if (i == position) {
                checkTabResourceIndex++;
            }
            ivTab.setImageResource(mTabIvResourceArray[checkTabResourceIndex]);
            // 颜色
            if (i == position) {
                // The selected label is blue and every other label is gray.
                tvTab.setTextColor(0xFF03A9F4);
            } else {
                tvTab.setTextColor(0xFF626367);
            }
        }
    }

    /**
     * Registered with JMClient in setListener. Only the subscribe and unsubscribe callbacks have
     * bodies.
     */
    private IFriendListener mFriendListener = new IFriendListener() {
        @Override
        public void onError() {

        }

        @Override
        public void onSubscribe(String loginName, String nickname, String msg) {
            // SubscribeCountUtil decides whether this request should vibrate. The count it returns
            // for the sender and message drives the contacts badge.
            if (SubscribeCountUtil.playVibration(loginName, msg)) {
                MivatoUtil.playVibration(getContext());
            }
            int subscribeCount = SubscribeCountUtil.getSubscribeCount(loginName, msg);
            showSubscribeCount(subscribeCount);
        }

        @Override
        public void onSubscribed(String loginName) {

        }

        @Override
        public void onUnsubscribed(String loginName) {

        }

        @Override
        public void onUnsubscribe(String loginName) {
            // 通知聊天界面刷新
            EventBus.getDefault().post(new EventBusEntity<Object>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
        }

        @Override
        public void onOnline(String loginName) {

        }

        @Override
        public void onOffline(String loginName) {

        }


    };

    @Override
    public void getVersionInfoSuccess(final VersionInfo versionInfo) {
        // Returns early if either value is missing, if the version name already matches, or if the
        // server code is not strictly greater than the installed one. Example: installed 12 and
        // server 13 proceeds; server 12 returns.
        if (versionInfo == null || mPackageInfo == null) {
            return;
        }
        if (mPackageInfo.versionName.equals(versionInfo.getVersion())) {
            return;
        }
        // The server's version code must be a decimal number for parseLong.
        if(Long.parseLong(versionInfo.getVersionCode()) <= MivatoUtil.getPackageVersion(mPackageInfo)){
            return;
        }
        IOnRequestPermissionResultCallBack callback = new IOnRequestPermissionResultCallBack() {
            @Override
            public void onSuccess() {
                VersionInfoDialog.newInstance(versionInfo.getVersion(), (ArrayList) versionInfo.getIntroductions(),versionInfo.getIsForce())
                        .setOnUpgradeClickListener(new VersionInfoDialog.OnUpgradeClickListener() {
                            @Override
                            public void onClick() {
                                DownloadHelper.getInstance().download(App.getInstance(), versionInfo.getApkUrl(), getString(R.string.app_name),
                                        getString(R.string.about_us_version_info_downloading_prompt_text), System.currentTimeMillis() + ".apk"); // 下载
                            }
                        })
                        .show(getSupportFragmentManager(), VersionInfoDialog.class.getSimpleName());
            }

            @Override
            public void onFailure(List<String> deniedPermissions) {
                // Denying the storage permission closes this activity.
                finish();
            }
        };
        PermissionUtil.requestPermission(getSupportFragmentManager(), callback, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public void getVersionInfoFailaure() {
    }
}
