/*
 * Shows the user's contacts as tabbed, letter-indexed lists with a collapsing header. Each tab
 * named in a string array gets one ViewPager page, built in setListener, with a RecyclerView, a
 * side letter bar and a search icon. Page 0 lists group chats and every other page lists contacts.
 * Tab selection, resume and JMClient friend or group-chat events ask the presenter for data, and
 * its callbacks fill the adapter and side bar of the matching page. initView must run before
 * setListener, which must run before initData, because each step uses views or pages the previous
 * one created.
 */
package com.mivato.message.contact.view.fragment;

import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.rcvbaseadapter.RcvBaseAdapter;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.view.fragment.SearchFragment;
import com.mivato.message.contact.bean.GroupChatInfo;
import com.mivato.message.contact.bean.SortedUserDetailBeanContactBean;
import com.mivato.message.contact.contract.IContactContract;
import com.mivato.message.contact.presenter.ContactPresenter;
import com.mivato.message.contact.view.adapter.RcvContactAdapter;
import com.mivato.message.contact.view.adapter.RcvGroupChatAdapter;
import com.mivato.message.contact.view.adapter.VpSingleViewAdapter;
import com.mivato.message.contact.view.widget.SiderBarView;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.ShowLogUtil;
import com.mivato.message.util.SubscribeCountUtil;
import com.mivato.message.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.DefaultGroupChatStatusListener;
import org.jivesoftware.smackx.muc.GroupChatStatusListener;

public class ContactFragment extends JMFragment<ContactPresenter> implements IContactContract.IView {

    /**
     * Holds one RecyclerView per tab, in tab order. The side bar, side container, search button
     * and page lists are appended in the same loop, so the same index refers to the same page in
     * all five lists.
     */
    private List<RecyclerView> mRecyclerViewList = new ArrayList<>();
    /**
     * Tab and page position whose list uses RcvGroupChatAdapter; every other position gets
     * RcvContactAdapter.
     */
    private static final int INDEX_GROUP_CHAT = 0;
    private List<SiderBarView> mSiderBarViews = new ArrayList<>();
    private List<View> mSideViews = new ArrayList<>();
    private TabLayout mTlContactType;
    private ViewPager mVpContact;
    private List<View> mViews = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private View mPupContentView;
    private AppBarLayout mAblStatus;
    /**
     * Total scroll range of the app bar, refreshed on each offset change. It is added to the side
     * bar touch position while the header is not fully collapsed.
     */
    private int mMaxTotalHeight;
    /**
     * Pixels by which the header is currently collapsed: 0 when expanded, mMaxTotalHeight when
     * collapsed, and the absolute offset in between.
     */
    private int mHeadCollapsed;
    private List<View> mBtnSearchs = new ArrayList<>();

    /**
     * Creation, join and rename events refetch the whole group list through the presenter, while
     * destroy, kick, leave and image events patch rows in place.
     */
    private GroupChatStatusListener mGroupChatStatusListener = new DefaultGroupChatStatusListener() {
        @Override
        public void groupChatCreated(String roomName, String roomOwner) {
            reloadGroupChatList();
        }

        @Override
        public void join(String roomId, String userName, String subjectName, Presence.Occupant occupant) {
            reloadGroupChatList();
        }

        @Override
        public void destroy(String roomId) {
            groupChatListItemRemove(roomId);
        }

        @Override
        public void kick(String roomId, String userName, String subjectName) {
            // A kick of another member leaves the list unchanged; the room is removed only when
            // the current user is the one kicked.
            if (!TextUtils.equals(userName, JMClient.SINGLETON.getCurrentUsername())) {
                return;
            }
            groupChatListItemRemove(roomId);
        }

        @Override
        public void leave(String roomId, String userName) {
            // As with kick, only the current user leaving removes the room from the list.
            if (!TextUtils.equals(userName, JMClient.SINGLETON.getCurrentUsername())) {
                return;
            }
            groupChatListItemRemove(roomId);
        }

        @Override
        public void nameChanged(String roomName, String newRoomName, String oldRoomName) {
            reloadGroupChatList();
        }

        @Override
        public void imageChanged(String roomId, String imageUrl, String extra) {
            groupChatListItemImageChanged(roomId, imageUrl);
        }

    };
    private TextView mTvNewFriendCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    public int initStatusBarColor() {
        // ARGB colour for the status bar, the same value used for the sticky header background.
        return 0xFFF0F1F4;
    }

    /**
     * Written by the app bar offset listeners and read by the side bar touch and search button
     * handlers.
     */
    private HeadState mCurHeadState = HeadState.EXPANDED;

    private enum HeadState {
        //展开
        EXPANDED,
        //收缩
        COLLAPSED,
        //处于中间位置
        IDLE
    }

    @Override
    public void initView() {
        mTvNewFriendCount = findViewByID(R.id.tv_new_friend_count);
        mTlContactType = findViewByID(R.id.tl_type);
        mVpContact = findViewByID(R.id.vp_contact);
        mAblStatus = findViewByID(R.id.abl_status);
    }

    @Override
    public void setListener() {
        // Both listeners are kept in fields so onDestroy can remove the same instances it
        // registered here.
        JMClient.SINGLETON.addFriendListener(mFriendListener);
        JMClient.SINGLETON.getGroupChatManager().addGroupChatStatusListener(mGroupChatStatusListener);
        findViewByID(R.id.ll_search).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                startActivity(ContainerActivity.getJumpIntent(getContext(),SearchFragment.class));
            }
        });

        findViewByID(R.id.ll_new_friend).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                // Clears the new-friend badge both here and on the host's tab before opening the
                // request history. The cast assumes the host activity is MainActivity.
                SubscribeCountUtil.changeAllInfoStatus();
                mTvNewFriendCount.setText("");
                ((MainActivity) getActivity()).mTvTabNewFriendCount.setText("");
                mTvNewFriendCount.setVisibility(View.GONE);
                ((MainActivity) getActivity()).mTvTabNewFriendCount.setVisibility(View.GONE);
                startActivity(ContainerActivity.getJumpIntent(getContext(), RequestHistoryFragment.class));
            }
        });

        findViewByID(R.id.ll_create_group_chat).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                startActivity(ContainerActivity.getJumpIntent(getContext(), CreateGroupChatFragment.class));
            }
        });

        // Each selection restyles the tab labels, moves the pager and refetches that tab's data,
        // so every tab switch triggers a new load.
        mTlContactType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int type = tab.getPosition();
                changeTabState(type);
                mVpContact.setCurrentItem(type);
                getPresenter().getDataByType(getContext(), type);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mVpContact.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab, which runs onTabSelected. Reselecting the
                // already selected tab goes to onTabReselected, which is empty, so the two
                // listeners do not loop.
                TabLayout.Tab tab = mTlContactType.getTabAt(position);
                if (tab == null) {
                    return;
                }
                tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //设置tab
        String[] contractTabTypeTvNameText = getResources().getStringArray(R.array.contact_tab_type_tv_name_text);
        // Builds one tab per string in the array. Because the tab listener is already attached,
        // adding the first tab as selected runs onTabSelected for position 0, and that requests
        // position 0's data.
        for (int i = 0; i < contractTabTypeTvNameText.length; i++) {
            TabLayout.Tab tab = mTlContactType.newTab();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_contact_type, null);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText(contractTabTypeTvNameText[i]);
            tab.setCustomView(view);
            mTlContactType.addTab(tab, i == 0);
        }

        //设置viewPager
        for (int i = 0; i < mTlContactType.getTabCount(); i++) {
            // Builds one page per tab that now exists. Only position INDEX_GROUP_CHAT gets the
            // group chat adapter.
            View viewPage = LayoutInflater.from(getContext()).inflate(R.layout.layout_contract_rcv, null);
            RecyclerView recyclerView = viewPage.findViewById(R.id.rcv_contract);
            View llSider = viewPage.findViewById(R.id.ll_sider);
            SiderBarView siderBarView = viewPage.findViewById(R.id.sbv_contract);
            ImageView ivSearch = viewPage.findViewById(R.id.iv_side_search);
            //给recyclerView设置布局管理器
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);

            //给recyclerView添加分割线
            DividerDecoration dividerDecoration =
                    new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1), 0xFFF2F2F2);
            dividerDecoration.setShowLast(true);
            // The 144px left inset keeps the one-pixel dividers off the leading part of each row,
            // while setShowLast also draws one under the final row.
            dividerDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px144), 0, 0, 0);
            recyclerView.addItemDecoration(dividerDecoration);

            //给recyclerView设置适配器
            if (i == INDEX_GROUP_CHAT) {
                recyclerView.setAdapter(new RcvGroupChatAdapter(getContext()));
            } else {
                recyclerView.setAdapter(new RcvContactAdapter(getContext()));
            }

            //给recyclerView添加悬停
            StickyDecoration stickyDecoration = new StickyDecoration() {
                @Override
                public String getStickyHeaderName(int position) {
                    // The adapter is read on every call rather than captured, so the header
                    // follows whichever adapter the list holds when it draws.
                    RcvBaseAdapter rcvBaseAdapter = (RcvBaseAdapter) recyclerView.getAdapter();
                    if (rcvBaseAdapter.getDataList().size() == 0 || position >= rcvBaseAdapter.getDataList().size() || position < 0) {
                        return null;
                    }
                    if (rcvBaseAdapter instanceof RcvGroupChatAdapter) {
                        return ((GroupChatInfo) ((RcvGroupChatAdapter) rcvBaseAdapter).getDataList().get(position)).getPt();
                    } else if (rcvBaseAdapter instanceof RcvContactAdapter) {
                        return ((SortedUserDetailBeanContactBean) ((RcvContactAdapter) rcvBaseAdapter).getDataList().get(position)).getPt();
                    }
                    return null;
                }
            };
            stickyDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px56));
            stickyDecoration.setColor(0xFFF0F1F4);
            stickyDecoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
            stickyDecoration.setTextColor(0xFF666666);
            stickyDecoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));
            recyclerView.addItemDecoration(stickyDecoration);

            // All five lists are appended together, which keeps the shared-index rule of
            // mRecyclerViewList.
            mSiderBarViews.add(siderBarView);
            mSideViews.add(llSider);
            mRecyclerViewList.add(recyclerView);
            mBtnSearchs.add(ivSearch);
            mViews.add(viewPage);
        }

        // Each pass adds its own app bar listener, so one offset change runs once per page, and
        // every run writes the same shared header fields.
        for (int i = 0; i < mSiderBarViews.size(); i++) {
            //给siderBar设置touch监听
            SiderBarView siderBarView = mSiderBarViews.get(i);
            mAblStatus.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // Example with a range of 300: an offset of 0 gives EXPANDED and 0. An offset
                    // of -120 gives IDLE and 120. An offset of -300 gives COLLAPSED and 300. Only
                    // the two end states change whether the side bar can scroll.
                    mMaxTotalHeight = appBarLayout.getTotalScrollRange();
                    if (i == 0) {//完全展开
                        mCurHeadState = HeadState.EXPANDED;
                        mHeadCollapsed = 0;
                        siderBarView.setScrollable(false);
                    } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {//完全闭合
                        mCurHeadState = HeadState.COLLAPSED;
                        mHeadCollapsed = mMaxTotalHeight;
                        siderBarView.setScrollable(true);
                    } else {//处于中间位置
                        mCurHeadState = HeadState.IDLE;
                        mHeadCollapsed = Math.abs(i);
                    }
                }
            });

            //底部俩列表的索引条，点击事件
            int finalI = i;
            siderBarView.setOnSideBarTouchListener(new SiderBarView.SideBarTouchListener() {
                @Override
                public void onTouch(String letter, Boolean soure, int posdition) {//手指点击时为true，手指离开时为false
                    // When the header is not fully collapsed, it is collapsed at once without
                    // animation, and the header height still to be collapsed is added to the touch
                    // position. Example: range 300, already collapsed 120, touch at 50 gives 50 +
                    // 180 = 230.
                    if (mCurHeadState != HeadState.COLLAPSED) {
                        mAblStatus.setExpanded(false, false);
                        if (mCurHeadState == HeadState.EXPANDED) {//展开状态
                            showPop(siderBarView, letter, posdition + mMaxTotalHeight, soure);
                        } else {//处于中间状态
                            showPop(siderBarView, letter, posdition + (mMaxTotalHeight - mHeadCollapsed), soure);
                        }
                    } else {
                        showPop(siderBarView, letter, posdition, soure);
                    }
                    // Passes the page index and letter to the presenter, which decides how the
                    // list scrolls.
                    getPresenter().smoothScrollToPosition(finalI, letter);
                }
            });
        }

        for (View view : mBtnSearchs) {
            view.setOnClickListener(new PreventRepeatOnClickListener() {
                @Override
                public void onNotRepeatClick(View view) {
                    // Tapping the side search icon only re-expands the header when it is fully
                    // collapsed; in any other state the click does nothing.
                    if (mCurHeadState == HeadState.COLLAPSED) {
                        mAblStatus.setExpanded(true, false);
                    }
                }
            });
        }
    }

    @Override
    public void initData() {
        // The pages were built in setListener, so that method must already have run.
        mVpContact.setAdapter(new VpSingleViewAdapter(mViews));
    }

    /**
     * Looks the badge up again if initView has not set it. A count above 99 shows three middle
     * dots, and 0 or below hides the badge. Example: 120 shows dots, 5 shows "5".
     */
    private void showSubscribeCount(int count) {
        if (mTvNewFriendCount == null) {
            mTvNewFriendCount = findViewByID(R.id.tv_new_friend_count);
        }
        MivatoUtil.changeBackGroundDrawable(mTvNewFriendCount, count, "#FFE9614D", getContext());
        mTvNewFriendCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mTvNewFriendCount.setText(count > 99 ? "\u00B7\u00B7\u00B7" : String.valueOf(count));
    }

    private TextView msSelectText;
    private boolean mLoaded;

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the flag, because the first tab's selection already loads it.
        // Later resumes reload the selected tab.
        if (mLoaded) {
            loadData();
        } else {
            mLoaded = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JMClient.SINGLETON.removeFriendListener(mFriendListener);
        // Guards against a missing group chat manager, which setListener called without a check.
        if (JMClient.SINGLETON.getGroupChatManager() != null) {
            JMClient.SINGLETON.getGroupChatManager().removeGroupChatStatusListener(mGroupChatStatusListener);
        }
    }

    @Override
    public void getContactListSuccess(int i, List<SortedUserDetailBeanContactBean> dataList, List<String> pts) {
        SiderBarView siderBarView = mSiderBarViews.get(i);
        View siderView = mSideViews.get(i);
        if (dataList.size() > 0) {
            siderBarView.setLetters(pts);
            ViewGroup.LayoutParams siderParams = siderBarView.getLayoutParams();
            siderParams.height = siderBarView.getRealHeight();
            siderBarView.setLayoutParams(siderParams);
            siderView.setVisibility(View.VISIBLE);
        } else {
            siderView.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = mRecyclerViewList.get(i);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RcvContactAdapter) {
            ((RcvContactAdapter) adapter).setDataList(dataList);
        }
    }

    @Override
    public void getContactListFailure(Exception e) {
        ShowLogUtil.loge(e.getMessage());
    }

    @Override
    public void getMyGroupChatListSuccess(List<GroupChatInfo> dataList, List<String> pts) {
        SiderBarView siderBarView = mSiderBarViews.get(INDEX_GROUP_CHAT);
        View siderView = mSideViews.get(INDEX_GROUP_CHAT);
        if (dataList.size() > 0) {
            siderBarView.setLetters(pts);
            ViewGroup.LayoutParams siderParams = siderBarView.getLayoutParams();
            siderParams.height = siderBarView.getRealHeight();
            siderBarView.setLayoutParams(siderParams);
            siderView.setVisibility(View.VISIBLE);
        } else {
            siderView.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = mRecyclerViewList.get(INDEX_GROUP_CHAT);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof RcvGroupChatAdapter) {
            ((RcvGroupChatAdapter) adapter).setDataList(dataList);
        }
    }

    @Override
    public void getMyGroupChatListSuccessFailure(Exception e) {
        ShowLogUtil.loge(e.getMessage());
    }

    @Override
    public void groupRcvSmoothScrollToPosition(int position, String pt) {
        RecyclerView recyclerView = mRecyclerViewList.get(position);
        RcvGroupChatAdapter adapter = (RcvGroupChatAdapter) recyclerView.getAdapter();
        int listPosition = adapter.getPositionForSection(pt);
        if (listPosition != -1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(listPosition, 0);
        }
    }

    @Override
    public void friendRcvSmoothScrollToPosition(int position, String pt) {
        RecyclerView recyclerView = mRecyclerViewList.get(position);
        RcvContactAdapter adapter = (RcvContactAdapter) recyclerView.getAdapter();
        int listPosition = adapter.getPositionForSection(pt);
        if (listPosition != -1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(listPosition, 0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the selected tab is fetched only if its list is
        // still empty.
        if (!hidden) {
            int index = mTlContactType.getSelectedTabPosition();
            RcvBaseAdapter rcvBaseAdapter = (RcvBaseAdapter) mRecyclerViewList.get(index).getAdapter();
            if (rcvBaseAdapter.getDataList().size() == 0) {
                getPresenter().getDataByType(getContext(), index);
            }
        }
    }

    @Override
    public void handleEvent(EventBusEntity<Object> event) {
        if(event == null){
            return;
        }

        // The event data is the added friend's login name. Deleting its pending request returns
        // the remaining count, which the badge then shows.
        if (event.getEventType() == EventBusEntity.Type.ADD_FRIEND_SUCCESS.getValue()){
            int count = SubscribeCountUtil.deleteSubscribeInfoByLoginName((String) event.getData());
            showSubscribeCount(count);
        }
    }

    /**
     * Online and offline events patch a row on the visible page. A subscription request updates
     * the badge, while subscribed and unsubscribe events reload the selected tab.
     */
    private IFriendListener mFriendListener = new IFriendListener() {
        @Override
        public void onOnline(String username) {
            ShowLogUtil.logi(TAG, "onOnline : username--->" + username);
            // Online events are ignored while no user is logged in, and for the current user's own
            // name. Offline events have neither check.
            if(TextUtils.isEmpty(JMClient.SINGLETON.getCurrentUsername())){
                return;
            }
            if(TextUtils.equals(JMClient.SINGLETON.getCurrentUsername(), username)){
                return;
            }
            updateOnline(username, 1);
        }

        @Override
        public void onOffline(String username) {
            ShowLogUtil.logi(TAG, "onOffline : username--->" + username);
            updateOnline(username, 0);
        }

        @Override
        public void onSubscribe(String loginName, String nickName, String imageUrl) {
            ShowLogUtil.logi(TAG, "onSubscribe : username--->" + loginName + ",status--->" + nickName);
            int count = SubscribeCountUtil.getSubscribeCount(loginName, imageUrl);
            showSubscribeCount(count);
        }

        @Override
        public void onSubscribed(String loginName) {
            ShowLogUtil.logi(TAG, "onSubscribed: username--->" + loginName);
            loadData();
        }

        @Override
        public void onUnsubscribed(String loginName) {
            ShowLogUtil.logi(TAG, "onUnsubscribed");
        }

        @Override
        public void onUnsubscribe(String loginName) {
            ShowLogUtil.logi(TAG, "onUnsubscribe");
            loadData();
        }

        @Override
        public void onError() {
            ShowLogUtil.logi(TAG, "onError");
        }
    };

    private void showPop(SiderBarView longSiderBarView, String s, int posdition, Boolean soure) {
        // soure is true while the finger is down. The popup is created and measured once, then
        // reused. A false value dismisses it.
        if (soure) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow();
                mPupContentView = LayoutInflater.from(getContext()).inflate(R.layout.ppw_contract_sider_view, null);
                msSelectText = mPupContentView.findViewById(R.id.tv_side_select);
                mPopupWindow.setContentView(mPupContentView);

                // measure(0, 0) passes UNSPECIFIED specs in both directions, so the content takes
                // its natural size, which becomes the window size.
                mPupContentView.measure(0, 0);

                mPopupWindow.setWidth(mPupContentView.getMeasuredWidth());
                mPopupWindow.setHeight(mPupContentView.getMeasuredHeight());

                //设置pop的属性
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
            }

            msSelectText.setText(s);
            Rect rect = new Rect();
            msSelectText.getPaint().getTextBounds(s, 0, s.length(), rect);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msSelectText.getLayoutParams();
            // Centres the letter on the 40px mark. Example: text 20px wide gives a left margin of
            // 40 - 10 = 30.
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.px40) - rect.width() / 2;

            msSelectText.setLayoutParams(params);

            // The window y is the anchor's bottom minus (touch position + half the popup height).
            // Example: bottom 1500, position 230, height 100 gives 1500 - 280 = 1220.
            int offsetY = posdition + mPupContentView.getMeasuredHeight() / 2;
            int mPopupWindowWidth = mPupContentView.getMeasuredWidth();
            int[] popWindowPos = calculatePopWindowPos(longSiderBarView, mPupContentView);
            int offsetY1 = popWindowPos[1] - offsetY;
            if (mPopupWindow.isShowing()) {
                // The x value is the screen width minus two popup widths; calculatePopWindowPos
                // already subtracts one. Example: screen 1080, width 150 gives 780. A window
                // already showing is moved with update rather than shown again.
                mPopupWindow.update(popWindowPos[0] - mPopupWindowWidth, offsetY1, mPupContentView.getMeasuredWidth(), mPupContentView.getMeasuredHeight());
            } else {
                mPopupWindow.showAtLocation(longSiderBarView, Gravity.TOP | Gravity.START, popWindowPos[0] - mPopupWindowWidth, offsetY1);
            }
        } else {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Returns the screen width minus the content's measured width as x, and the anchor's bottom
     * edge in screen coordinates as y. The content is measured again here with UNSPECIFIED specs.
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的宽
        final int screenWidth = SystemUtil.getScreenWidth(anchorView.getContext());
        contentView.measure(0, 0);
        int popupWidth = contentView.getMeasuredWidth();
        // 将计算的窗口位置保存在windowPos中
        windowPos[0] = screenWidth - popupWidth;
        windowPos[1] = anchorLoc[1] + anchorHeight;
        return windowPos;
    }

    private void loadData() {
        // The selected tab position doubles as the data type passed to the presenter.
        int index = mTlContactType.getSelectedTabPosition();
        getPresenter().getDataByType(getContext(), index);
    }

    private void reloadGroupChatList() {
        // Returns when the views have not been set up yet, so group events arriving before
        // initView do nothing.
        if (mVpContact == null) {
            return;
        }
        getPresenter().getDataByType(getContext(), INDEX_GROUP_CHAT);
    }

    private void changeTabState(int index) {
        for (int i = 0; i < mTlContactType.getTabCount(); i++) {
            TabLayout.Tab tab = mTlContactType.getTabAt(i);
            if (tab == null) {
                continue;
            }
            View view = tab.getCustomView();
            if (view == null) {
                continue;
            }
            TextView tvName = view.findViewById(R.id.tv_name);
            if (tvName == null) {
                continue;
            }
            // The selected tab gets darker text and a background drawable. Resource 0 clears the
            // background on the others.
            int textColor = i == index ? 0xFF333333 : 0xFF666666;
            tvName.setTextColor(textColor);
            int backgroundRes = i == index ? R.drawable.contact_tab_type_tv_name_bg : 0;
            tvName.setBackgroundResource(backgroundRes);
        }
    }

    private void updateOnline(String username, int online) {
        // Only the page currently shown is checked, and a group chat page is skipped. Only the
        // first row whose login name matches is updated, with online as 1 or 0.
        int mIndex = mVpContact.getCurrentItem();
        RecyclerView mCurRcv = mRecyclerViewList.get(mIndex);
        RecyclerView.Adapter adapter = mCurRcv.getAdapter();
        if (!(adapter instanceof RcvContactAdapter)) {
            return;
        }
        List<SortedUserDetailBeanContactBean> dataList = ((RcvContactAdapter) adapter).getDataList();
        for (int i = 0; i < dataList.size(); i++) {
            SortedUserDetailBeanContactBean item = dataList.get(i);
            if (!TextUtils.equals(username, item.getLoginName())) {
                continue;
            }
            item.setOnline(online);
            dataList.set(i, item);
            adapter.notifyItemChanged(i);
            return;
        }
    }

    private void groupChatListItemRemove(String roomId) {
        // Removes the first group row whose id matches roomId and notifies that one row. The cast
        // assumes page 0 holds the group chat adapter.
        if (mVpContact == null) {
            return;
        }
        RecyclerView mCurRcv = mRecyclerViewList.get(INDEX_GROUP_CHAT);
        RcvGroupChatAdapter adapter = (RcvGroupChatAdapter) mCurRcv.getAdapter();
        List<GroupChatInfo> dataList = adapter.getDataList();
        for (int i = 0; i < dataList.size(); i++) {
            GroupChatInfo item = dataList.get(i);
            if (!TextUtils.equals(item.getId(), roomId)) {
                continue;
            }
            adapter.getDataList().remove(i);
            adapter.notifyItemRangeRemoved(i, 1);
            return;
        }
    }

    private void groupChatListItemImageChanged(String roomId, String newImageUrl) {
        // Changes the matching room's head image on the item in place and redraws only that row. A
        // roomId with no matching row changes nothing.
        if (mVpContact == null) {
            return;
        }
        RecyclerView mCurRcv = mRecyclerViewList.get(INDEX_GROUP_CHAT);
        RcvGroupChatAdapter adapter = (RcvGroupChatAdapter) mCurRcv.getAdapter();
        List<GroupChatInfo> dataList = adapter.getDataList();
        for (int i = 0; i < dataList.size(); i++) {
            GroupChatInfo item = dataList.get(i);
            if (!TextUtils.equals(item.getId(), roomId)) {
                continue;
            }
            item.setHeadImg(newImageUrl);
            adapter.notifyItemRangeChanged(i, 1);
            return;
        }
    }

}
