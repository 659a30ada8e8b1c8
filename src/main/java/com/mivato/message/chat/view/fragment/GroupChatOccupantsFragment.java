/*
 * Shows the members of one group chat, split across tabs that each page a list in a ViewPager,
 * plus a search box that swaps the whole tab area for one results list. initView reads the group
 * id from the arguments and sets up the search list. setListener builds the tabs and one
 * RecyclerView page per tab, storing them in mViews and mRecyclerViewList at the tab's index.
 * initData hands those pages to the ViewPager, so setListener must run before it. Tab selection
 * and typed queries go to the presenter, whose callbacks fill the matching list and toggle which
 * area is visible.
 */
package com.mivato.message.chat.view.fragment;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantsContract;
import com.mivato.message.chat.presenter.GroupChatOccupantsPresenter;
import com.mivato.message.chat.view.adapter.RcvGroupChatOccupantAdapter;
import com.mivato.message.chat.view.adapter.RcvGroupChatOccupantsSearchAdapter;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.contact.view.adapter.VpSingleViewAdapter;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 群成员列表
 */
public class GroupChatOccupantsFragment extends JMFragment<GroupChatOccupantsPresenter> implements IGroupChatOccupantsContract.IView, View.OnClickListener {

    private TitleBar mTitleBar;

    private LinearLayout mLlHint;
    private LinearLayout mLlInput;
    private EditText mEtInput;
    private ImageView mIvClear;

    private View mRootView;//activity最外层的View，Activity#getWindow().getDecorView()
    /**
     * 记录根视图的显示高度
     */
    int mRootViewVisibleHeight;

    /**
     * Kept in a field so onDestroyView can remove this exact listener from the decor view's
     * observer; the anonymous class holds a reference to this fragment.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Container for the tabs and pager; it is visible exactly when the search results list is
     * hidden, and the two are swapped together in the watcher and the presenter callbacks.
     */
    private LinearLayout mLlTabOccupants;
    private TabLayout mTlContactType;
    private ViewPager mVpContact;

    private RecyclerView mRcvOccupantsSearch;
    private RcvGroupChatOccupantsSearchAdapter mRcvGroupChatOccupantsSearchAdapter;


    /**
     * Empty text shows the tab lists again and hides the search results. Any other text starts a
     * search, and the results switch the view in getOccupantsBySearchSuccess. Whitespace-only text
     * is trimmed to empty, so it is treated like empty text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String query = s.toString().trim();
            if (TextUtils.isEmpty(query)) {
                mIvClear.setVisibility(View.GONE);
                mLlTabOccupants.setVisibility(View.VISIBLE);
                mRcvOccupantsSearch.setVisibility(View.GONE);
            } else {
                mIvClear.setVisibility(View.VISIBLE);
                Log.e(TAG, "afterTextChanged");
                // The query is trimmed before both the emptiness check above and the presenter.
                getPresenter().getOccupants(mLocalpart, query.trim());
            }
        }
    };
    /**
     * 当前群本地ID
     */
    private String mLocalpart;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_chat_occupants;
    }

    @Override
    public void initView() {
        // Needs a non-null arguments bundle or this line throws; a missing key leaves mLocalpart
        // null for every later presenter call.
        mLocalpart = getArguments().getString("GroupChatLocalpart");

        mLlHint = (LinearLayout) findViewByID(R.id.ll_hint);
        mLlInput = (LinearLayout) findViewByID(R.id.ll_input);
        mEtInput = (EditText) findViewByID(R.id.et_input);
        mIvClear = (ImageView) findViewByID(R.id.iv_clear);

        mTitleBar = (TitleBar) findViewByID(R.id.title_bar);

        mTlContactType = (TabLayout) findViewByID(R.id.tl_type);
        mVpContact = (ViewPager) findViewByID(R.id.vp_contact);

        mLlTabOccupants = (LinearLayout) findViewByID(R.id.ll_tab_occupants);
        mRcvOccupantsSearch = (RecyclerView) findViewByID(R.id.rcv_occupants_search);
        mRcvOccupantsSearch.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is kept in a field because the sticky decoration below reads its data list
        // to name headers.
        mRcvOccupantsSearch.setAdapter(mRcvGroupChatOccupantsSearchAdapter = new RcvGroupChatOccupantsSearchAdapter(getContext()));
        DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1),
                0xFFF2F2F2);
        dividerDecoration.setShowLast(true);
        dividerDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px144), 0, 0, 0);
        mRcvOccupantsSearch.addItemDecoration(dividerDecoration);

        // Header text for a search row comes from the row's type. For example, rows with types 1,
        // 1, 2 give the human label at positions 0 and 1 and the device label at 2; other types
        // give null.
        StickyDecoration stickyDecoration = new StickyDecoration() {
            @Override
            public String getStickyHeaderName(int position) {
                int itemCount = mRcvGroupChatOccupantsSearchAdapter.getDataList().size();
                // Returning before get(position) keeps a position at or past the list size from
                // throwing IndexOutOfBoundsException.
                if (position >= itemCount)
                    return null;
                int friendType = ((MivatoUserBean) mRcvGroupChatOccupantsSearchAdapter.getDataList().get(position)).getType();
                // 1：人，2：设备，3：应用
                switch (friendType) {
                    case 1:
                        return getString(R.string.contact_tv_name_text_human);
                    case 2:
                        return getString(R.string.contact_tv_name_text_device);
                    case 3:
                        return getString(R.string.contact_tv_name_text_application);
                    default:
                        return null;
                }
            }
        };
        stickyDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px56));
        stickyDecoration.setColor(0xFFF0F1F4);
        stickyDecoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
        stickyDecoration.setTextColor(0xFF666666);
        stickyDecoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));
        mRcvOccupantsSearch.addItemDecoration(stickyDecoration);
    }

    @Override
    public void setListener() {
        // 标题栏左侧图片点击监听器
        mTitleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        mEtInput.addTextChangedListener(mTextWatcher);
        mIvClear.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Setting null text fires mTextWatcher with an empty query, which also hides this
                // icon and brings the tab lists back.
                mEtInput.setText(null);
                mIvClear.setVisibility(View.GONE);
            }
        });
        mLlHint.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // 搜索框
                if (mLlInput.getVisibility() == View.VISIBLE) {
                    // 搜索框 -> 搜索按钮
                    mEtInput.clearFocus();
                    mLlInput.setVisibility(View.GONE);
                    mLlHint.setVisibility(View.VISIBLE);
                } else {
                    // 搜索按钮 -> 搜索框
                    mLlHint.setVisibility(View.GONE);
                    mLlInput.setVisibility(View.VISIBLE);
                    // Focus is requested first so the soft keyboard opens against the input field.
                    mEtInput.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(getContext(), mEtInput);
                }
            }
        });

        // 界面根View
        mRootView = getActivity().getWindow().getDecorView();
        // Runs on every layout pass of the decor view and compares the visible window height with
        // the stored one; it only updates mRootViewVisibleHeight and takes no other action.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                mRootView.getWindowVisibleDisplayFrame(r);
                //获取可视部分的高度
                int visibleHeight = r.height();
                // 如果是第一次监听，记录高度
                if (mRootViewVisibleHeight == 0) {
                    // The first pass only records a baseline, since 0 marks that nothing is stored
                    // yet.
                    mRootViewVisibleHeight = visibleHeight;
                    return;
                }
                // 根视图显示高度没有变化，什么都不做
                if (mRootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // 根视图显示高度变小了，认为是键盘弹出了
                if (mRootViewVisibleHeight - visibleHeight > 200) {
                    mRootViewVisibleHeight = visibleHeight;
                    return;
                }
                // 根视图显示高度变大了，认为是键盘收起了
                if (visibleHeight - mRootViewVisibleHeight > 200) {
                    mRootViewVisibleHeight = visibleHeight;
                }
            }
        });
        // The tab position doubles as the member type sent to the presenter, and
        // getOccupantsByTypeSuccess uses it as an index into mRecyclerViewList, so tab order and
        // page order must match.
        mTlContactType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                changeTabState(position);
                mVpContact.setCurrentItem(position);
                getPresenter().getOccupants(mLocalpart, position);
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab, so onTabSelected restyles it and loads that
                // type just as a tap would.
                TabLayout.Tab tab = mTlContactType.getTabAt(position);
                if (tab == null)
                    return;
                tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 为tabLayout添加按钮
        String[] strings = getResources().getStringArray(R.array.groupchat_occupants_tab_type_tv_name_text);
        // One tab per string in the array; this count also sets how many pages the next loop
        // builds. Adding the first tab to an empty TabLayout selects it, and because the listener
        // is registered above, that already runs onTabSelected for position 0.
        for (int i = 0; i < strings.length; i++) {
            TabLayout.Tab tab = mTlContactType.newTab();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_contact_type, null);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText(strings[i]);
            tab.setCustomView(view);
            mTlContactType.addTab(tab, i);
        }

        // 为ViewPager添加每一页的列表
        for (int i = 0; i < mTlContactType.getTabCount(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_contract_rcv, null);
            RecyclerView recyclerView = view.findViewById(R.id.rcv_contract);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1),
                    0xFFF2F2F2);
            dividerDecoration.setShowLast(true);
            dividerDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px144), 0, 0, 0);
            recyclerView.addItemDecoration(dividerDecoration);
            recyclerView.setAdapter(new RcvGroupChatOccupantAdapter(getContext()));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Any scroll-state change of a member list closes an open soft keyboard.
                    if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity()))
                        SoftKeyboardUtil.hideSoftKeyboard(getContext(), mEtInput);
                }
            });
            StickyDecoration stickyDecoration = new StickyDecoration() {
                @Override
                public String getStickyHeaderName(int position) {
                    // The adapter is read at call time from this page's own RecyclerView, so each
                    // page's headers follow its current data.
                    RcvSingleBaseAdapter adapter = (RcvSingleBaseAdapter) recyclerView.getAdapter();
                    // Empty lists and positions outside 0..size-1 yield no header before
                    // get(position) is called.
                    if (adapter.getDataList().size() == 0 || position >= adapter.getDataList().size() || position < 0)
                        return null;
                    if (!(adapter instanceof RcvSingleBaseAdapter))
                        return null;
                    MivatoUserBean item = (MivatoUserBean) adapter.getDataList().get(position);
                    // The header is the row's getPt() value, so adjacent rows with equal values
                    // share one header text.
                    return item.getPt();
                }
            };
            stickyDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px56));
            stickyDecoration.setColor(0xFFF0F1F4);
            stickyDecoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
            stickyDecoration.setTextColor(0xFF666666);
            stickyDecoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));
            recyclerView.addItemDecoration(stickyDecoration);

            mRecyclerViewList.add(recyclerView);
            mViews.add(view);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        // The decor view belongs to the activity and outlives this fragment's views, so the
        // listener is removed here before the view is torn down.
        if (mRootView != null && mOnGlobalLayoutListener != null)
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        super.onDestroyView();
    }

    /**
     * Both lists are filled only by setListener, one entry per tab in tab order; mRecyclerViewList
     * is indexed by member type in getOccupantsByTypeSuccess.
     */
    private List<View> mViews = new ArrayList<>();
    private List<RecyclerView> mRecyclerViewList = new ArrayList<>();


    @Override
    public void initData() {
        // Uses the pages built in setListener; an empty mViews would give the pager no pages.
        mVpContact.setAdapter(new VpSingleViewAdapter(mViews));
    }

    @Override
    public void getOccupantsByTypeSuccess(List<MivatoUserBean> occupants, int type) {
        // mTitleBar is assigned only in initView, so a null value means the views are not bound
        // yet and the result is dropped.
        if (mTitleBar == null)
            return;
        mRcvOccupantsSearch.setVisibility(View.GONE);
        // type must lie in 0..tab count - 1, because it picks the page list directly from
        // mRecyclerViewList.
        mLlTabOccupants.setVisibility(View.VISIBLE);
        ((RcvGroupChatOccupantAdapter) mRecyclerViewList.get(type).getAdapter()).setDataList(occupants);
    }

    @Override
    public void getOccupantsFailure(Exception e) {
    }

    @Override
    public void getOccupantsBySearchSuccess(List<MivatoUserBean> occupants) {
        // Search results replace the tab area; an empty query later brings the tabs back through
        // mTextWatcher.
        mLlTabOccupants.setVisibility(View.GONE);
        mRcvOccupantsSearch.setVisibility(View.VISIBLE);
        ((RcvGroupChatOccupantsSearchAdapter) mRcvOccupantsSearch.getAdapter()).setDataList(occupants);
    }

    @Override
    public void getOccupantsCount(int count) {
        // The count is passed as a string into the formatted title resource.
        mTitleBar.setTitleText(getString(R.string.groupchat_occupant_title_count, String.valueOf(count)));
    }

    /**
     * 用户信息发生了改变
     */
    @Override
    public void handleEvent(EventBusEntity<Object> busEntity) {
        // Only USERINFO_CHANGED events are acted on; the payload is cast to UserDetailBean.
        if (busEntity == null) return;
        int eventType = busEntity.getEventType();
        if(eventType == EventBusEntity.Type.USERINFO_CHANGED.getValue()){
            UserDetailBean userDetailBean = (UserDetailBean) busEntity.getData();
            //群聊联系人更新缓存
            JMClient.SINGLETON.getGroupChatMemberManager().updateCache(mLocalpart,userDetailBean);
            //刷新联系人
            getPresenter().updateOccupantInfo(userDetailBean,mLocalpart);
        }
    }

    /**
     * Styles every tab's custom label. The selected one gets dark text and the tab background
     * drawable; every other tab gets lighter text, and resource id 0 clears its background. Tabs
     * without a custom view or label are skipped.
     */
    private void changeTabState(int position) {
        for (int i = 0; i < mTlContactType.getTabCount(); i++) {
            TabLayout.Tab tab = mTlContactType.getTabAt(i);
            if (tab == null)
                continue;
            View customView = tab.getCustomView();
            if (customView == null)
                continue;
            TextView tvName = customView.findViewById(R.id.tv_name);
            if (tvName == null)
                continue;
            tvName.setTextColor(i == position ? 0xFF333333 : 0xFF666666);
            tvName.setBackgroundResource(i == position ? R.drawable.contact_tab_type_tv_name_bg : 0);
        }
    }

}
