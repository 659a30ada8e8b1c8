/*
 * Shows contacts split into tabs so the user can pick people to invite to a group chat. initView
 * builds one tab and one page per contact type. Each page has a RecyclerView with sticky letter
 * headers and a side letter bar. setListener wires the tabs, pager, letter bars and item clicks,
 * and initData then seeds the selection and asks the presenter for every tab's data. Results come
 * back through getContactsSuccess, indexed by tab position. Selection state lives in three places
 * that must agree: mSelectList, each bean's checked flag and the per-tab count badge.
 */
package com.mivato.message.chat.view.fragment;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantInviteAllContactContract;
import com.mivato.message.chat.presenter.GroupChatOccupantInviteAllContactPresenter;
import com.mivato.message.chat.view.activity.GroupChatOccupantsInviteActivity;
import com.mivato.message.chat.view.adapter.RcvAllContactAdapter;
import com.mivato.message.contact.view.adapter.VpSingleViewAdapter;
import com.mivato.message.contact.view.widget.SiderBarView;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Item clicks are announced through EventBus. Changes made by the host activity come back through
 * mItemChangeListener, which keeps the list, the beans and the badges in step.
 */
public class GroupChatOccupantInviteAllContactFragment extends JMFragment<GroupChatOccupantInviteAllContactPresenter> implements IGroupChatOccupantInviteAllContactContract.IView{
    private PopupWindow mPopupWindow;
    private List<View> mViews = new ArrayList<>();
    private TabLayout mTlNavigation;
    private ViewPager mVpController;
    private ArrayList<RecyclerView> mRecyclerViewList = new ArrayList<>();
    private ArrayList<SiderBarView> mSiderBarViews = new ArrayList<>();
    private ArrayList<View> mSideViews = new ArrayList<>();
    /**
     * Mode read from the "flag" argument; 1005 and 1006 decide which rows a click may toggle, and
     * the value is also passed to the presenter and to each adapter.
     */
    private int mFlag;

    /**
     * Login names of the currently selected invitees. Adds append without a duplicate check, and
     * removes drop only the first equal entry.
     */
    private ArrayList<String> mSelectList = new ArrayList<>();
    private TextView mSelectText;
    private View mPupContentView;

    /**
     * Operation codes understood by updateSelectList; any other value is ignored there.
     */
    private final int ADD_ITEM = 100;
    private final int DELETE_ITEM = 101;

    /**
     * Registered on the host activity in setListener and removed in onDestroy, so the activity can
     * tell this fragment when an invitee is added or removed elsewhere.
     */
    private GroupChatOccupantsInviteActivity.InviteeItemChangeListener mItemChangeListener = new GroupChatOccupantsInviteActivity.InviteeItemChangeListener() {
        @Override
        public void onItemInserted(String localpart) {
            // An empty login name cannot match a contact, so it changes nothing.
            if (TextUtils.isEmpty(localpart)){ return;}
            updateSelectList(ADD_ITEM,localpart);
            for (int i = 0; i < mTlNavigation.getTabCount(); i++) {
                RcvAllContactAdapter adapter = (RcvAllContactAdapter) mRecyclerViewList.get(i).getAdapter();
                List<MivatoUserBean> list = adapter.getDataList();
                // mSelectList is already updated at this point, so the badge recount includes the
                // new entry.
                updateSelectCount(i,list);
                for (int i1 = 0; i1 < list.size(); i1++) {
                    MivatoUserBean bean = list.get(i1);
                    // Contacts are matched by login name, and the scan ends at the first match.
                    if (TextUtils.equals(bean.getLoginName(),localpart)){
                        bean.setChecked(true);
                        adapter.notifyItemChanged(i1);
                        return;
                    }
                }
            }
        }

        @Override
        public void onItemRemoved(String localpart) {
            if (TextUtils.isEmpty(localpart)){ return;}
            updateSelectList(DELETE_ITEM,localpart);
            for (int i = 0; i < mTlNavigation.getTabCount(); i++) {
                RcvAllContactAdapter adapter = (RcvAllContactAdapter) mRecyclerViewList.get(i).getAdapter();
                List<MivatoUserBean> list = adapter.getDataList();
                updateSelectCount(i, list);
                for (int i1 = 0; i1 < list.size(); i1++) {
                    MivatoUserBean bean = list.get(i1);
                    if (TextUtils.equals(bean.getLoginName(),localpart)){
                        // A bean that is already unchecked needs no redraw.
                        if (!bean.isChecked()){ return;}
                        bean.setChecked(false);
                        adapter.notifyItemChanged(i1);
                        return;
                    }
                }
            }
        }
    };

    @Override
    public void initView() {
        // getArguments must be non-null here; the same bundle also supplies the group localpart
        // and, in initData, "selectItems".
        mFlag = this.getArguments().getInt("flag");
        getPresenter().setFlag(mFlag);
        //增加群组 标记 邀请好友
        getPresenter().setLocalpart(getArguments().getString("GroupChatLocalpart"));
        mTlNavigation = (TabLayout) findViewByID(R.id.tl_all_navigation);
        mVpController = (ViewPager) findViewByID(R.id.vp_all_contact);
        String[] typeNames = getResources().getStringArray(R.array.contact_tab_type_tv_name_text);
        // The loop starts at 1, so the first string in the array gets no tab. For example, four
        // names make three tabs, and only the first added tab (i == 1) is created selected.
        for (int i = 1; i < typeNames.length; i++) {
            TabLayout.Tab tab = mTlNavigation.newTab();
            View inflate = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_tab_all_contact_type, null);
            TextView textView = inflate.findViewById(R.id.tv_tab);
            textView.setText(typeNames[i]);
            tab.setCustomView(inflate);
            mTlNavigation.addTab(tab,i == 1);
        }
        changeTabState(0);
        //初始化每个标签的页面
        for (int i = 0; i < mTlNavigation.getTabCount(); i++) {
            View contractView = LayoutInflater.from(getContext()).inflate(R.layout.layout_contract_rcv, null);
            RecyclerView recyclerView = contractView.findViewById(R.id.rcv_contract);
            View sideView = contractView.findViewById(R.id.ll_sider);
            SiderBarView siderBarView = contractView.findViewById(R.id.sbv_contract);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//禁用更新动画
            // A 1px divider, also drawn after the last row, indented px213 from the left.
            DividerDecoration decoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1), 0XFFF2F2F2);
            decoration.setShowLast(true);
            decoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px213), 0, 0, 0);
            recyclerView.addItemDecoration(decoration);
            RcvAllContactAdapter adapter = new RcvAllContactAdapter(getContext());
            adapter.setFlag(mFlag);
            recyclerView.setAdapter(adapter);
            // The sticky header text is the bean's getPt value. A position outside the current
            // data list gets null instead of an index error.
            StickyDecoration mDecoration = new StickyDecoration() {
                @Override
                public String getStickyHeaderName(int position) {
                    RcvAllContactAdapter adapter = (RcvAllContactAdapter) recyclerView.getAdapter();
                    if(position >= 0 && position < adapter.getDataList().size()){
                        return  adapter.getDataList().get(position).getPt();
                    }else{
                        return null;
                    }

                }
            };
            mDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px56));
            mDecoration.setColor(0XFFF0F1F4);
            mDecoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
            mDecoration.setTextColor(0XFF666666);
            mDecoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));
            recyclerView.addItemDecoration(mDecoration);
            // These four lists are filled in parallel, so index i in each of them belongs to tab
            // i.
            mRecyclerViewList.add(recyclerView);
            mSideViews.add(sideView);
            mSiderBarViews.add(siderBarView);
            mViews.add(contractView);
        }
    }

    /*根据标识位处理是添加 还是删除*/
    private void updateSelectList(int state,String localpart){
        switch (state){
            case ADD_ITEM:
                mSelectList.add(localpart);
                break;
            case DELETE_ITEM:
                mSelectList.remove(localpart);
                break;
        }
    }

    @Override
    public void setListener() {
        // The cast requires the host to be GroupChatOccupantsInviteActivity.
        if (getActivity() != null){
            ((GroupChatOccupantsInviteActivity)getActivity()).addInviteeItemChangeListener(mItemChangeListener);
        }
        mTlNavigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab restyles the tabs, moves the pager and asks the presenter to
                // reload that tab's contacts.
                int position = tab.getPosition();
                changeTabState(position);
                mVpController.setCurrentItem(position);
                getPresenter().getDataByType(position);
                // Event 1004 is also posted when a scroll hides the soft keyboard.
                EventBus.getDefault().post(new EventBusEntity<>(1004));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mVpController.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe selects the matching tab, which runs onTabSelected above, so tab styling
                // and data reloads follow swipes too.
                TabLayout.Tab tab = mTlNavigation.getTabAt(i);
                if (tab == null){
                    return;
                }
                tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        /*遍历设置右侧字母栏点击事件*/
        for (int i = 0; i < mSiderBarViews.size(); i++) {
            // The index is captured so that each letter bar scrolls its own tab's list.
            final int finalIndex = i;
            SiderBarView siderBarView = mSiderBarViews.get(i);
            siderBarView.setOnSideBarTouchListener(new SiderBarView.SideBarTouchListener() {
                /*回调点偏移量 以及 是否显示*/
                @Override
                public void onTouch(String language, Boolean isShow,int offset) {
                    RecyclerView listView = mRecyclerViewList.get(finalIndex);
                    RcvAllContactAdapter adapter = (RcvAllContactAdapter) listView.getAdapter();
                    // The adapter maps the touched letter to the first row of that section, and
                    // the row is scrolled to the top with no offset.
                    int position = adapter.getPositionForSection(language);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position,0);
                    // The same touch also shows, moves or hides the letter popup, depending on
                    // isShow.
                    showPop(siderBarView, language, offset, isShow);
                }
            });
        }
        /*遍历设置 Item 点击事件*/
        for (RecyclerView contactRecyclerView : mRecyclerViewList) {
            RcvAllContactAdapter adapter = (RcvAllContactAdapter) contactRecyclerView.getAdapter();
            adapter.setOnItemClickListener(mItemClickListener);
            contactRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The keyboard is closed only if it is currently shown, so ordinary scrolls
                    // post nothing.
                    if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                        EventBus.getDefault().post(new EventBusEntity<>(1004));
                    }
                }
            });
        }
    }

    /**
     * Shared by the adapters of every tab.
     */
    private IOnItemClickListener<MivatoUserBean> mItemClickListener = new IOnItemClickListener<MivatoUserBean>() {
        @Override
        public void onItemClick(BaseViewHolder viewHolder, MivatoUserBean data, int position) {
            // In mode 1005, a contact that has a join time cannot be toggled.
            if (mFlag == 1005 && !TextUtils.isEmpty(data.getJoinTime())) {
                return;
            }
            // The row toggles its checked flag and swaps the check icon directly on the holder.
            // The posted state is 1002 when the row becomes checked and 1001 when it becomes
            // unchecked. mSelectList and the badges are not touched here; they change only through
            // mItemChangeListener.
            if (mFlag == 1006 || (mFlag == 1005 && TextUtils.isEmpty(data.getJoinTime()))) {
                int state = 1002;
                if (data.isChecked()) {
                    data.setChecked(false);
                    state = 1001;
                    ImageLoadUtil.SINGLETON.loadImage(GroupChatOccupantInviteAllContactFragment.this.getContext(), R.drawable.groupchat_contact_unchecked, viewHolder.getImageView(R.id.iv_checked));
                } else {
                    data.setChecked(true);
                    ImageLoadUtil.SINGLETON.loadImage(GroupChatOccupantInviteAllContactFragment.this.getContext(), R.drawable.groupchat_contact_checked, viewHolder.getImageView(R.id.iv_checked));
                }
                @SuppressWarnings("unchecked") EventBusEntity entity = new EventBusEntity<>(state, data);
                EventBus.getDefault().post(entity);
            }
        }
    };

    /**
     * One PopupWindow is created lazily on the first shown touch and then reused, with its text
     * and position updated on each touch.
     */
    private void showPop(final SiderBarView siderBarView, String language,int offset, Boolean isShow){
        if (isShow) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow();
                mPupContentView = LayoutInflater.from(getContext()).inflate(R.layout.ppw_contract_sider_view, null, false);
                mSelectText = mPupContentView.findViewById(R.id.tv_side_select);
                mPopupWindow.setContentView(mPupContentView);
                // Measuring with unspecified specs gives the content's natural size, which is used
                // for the window size and positioning.
                mPupContentView.measure(0, 0);
                mPopupWindow.setWidth(mPupContentView.getMeasuredWidth());
                mPopupWindow.setHeight(mPupContentView.getMeasuredHeight());
                mPopupWindow.setFocusable(true);
                //点击屏幕，窗口会消失
                mPopupWindow.setOutsideTouchable(true);
            }
            mSelectText.setText(language);

            Rect rect = new Rect();
            // Centres the letter on a fixed px40 point. For example, with px40 = 40 and a text
            // width of 20, leftMargin = 40 - 10 = 30.
            int x1 = getResources().getDimensionPixelOffset(R.dimen.px40);
            mSelectText.getPaint().getTextBounds(language, 0, language.length(), rect);
            x1 = x1 - rect.width() / 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSelectText.getLayoutParams();
            layoutParams.leftMargin = x1;
            mSelectText.setLayoutParams(layoutParams);
            // Half the popup height is added so that the popup's middle lines up with the touch
            // offset on the bar.
            int yOff = offset + mPupContentView.getMeasuredHeight() / 2;

            int width = mPupContentView.getMeasuredWidth();
            // The x position is reduced by the popup width, which places the window to the left of
            // the letter bar's reported position.
            int[] pos = MivatoUtil.calculatePopWindowPos(siderBarView, mPupContentView);

            // An already visible popup is moved with update rather than shown again.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.update(pos[0] - width, pos[1] - yOff, mPupContentView.getMeasuredWidth(), mPupContentView.getMeasuredHeight());
            } else {
                mPopupWindow.showAtLocation(siderBarView, Gravity.START | Gravity.TOP, pos[0] - width, pos[1] - yOff);
            }
        } else {
            // A hide request before any popup exists does nothing.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * The tab at currentIndex gets dark text and a background, and every other tab gets lighter
     * text and none. Tabs lacking a custom view or a tv_tab text are skipped.
     */
    private void changeTabState(int currentIndex) {
        for (int i = 0; i < mTlNavigation.getTabCount(); i++) {
            TabLayout.Tab tabAt = mTlNavigation.getTabAt(i);
            if (tabAt == null) {
                continue;
            }
            View customView = tabAt.getCustomView();
            if (customView == null) {
                continue;
            }
            TextView textView = customView.findViewById(R.id.tv_tab);
            if (textView == null) {
                continue;
            }
            textView.setTextColor(i == currentIndex ? 0xFF333333 : 0xFF666666);
            textView.setBackgroundResource(i == currentIndex ? R.drawable.contact_tab_type_tv_name_bg : 0);
        }
    }

    /**
     * getTabAt(index) must not return null here. The count is the number of (bean, selected name)
     * pairs with equal login names; for example, beans A and B with mSelectList [A, C] give 1.
     */
    private void updateSelectCount(int index, List<MivatoUserBean> list) {
        View customView = mTlNavigation.getTabAt(index).getCustomView();
        if (customView == null) {
            return;
        }
        TextView textView = customView.findViewById(R.id.tv_select_count);
        int count = 0;
        for (MivatoUserBean data : list) {
            for (String s : mSelectList) {
                if (TextUtils.equals(data.getLoginName(),s)) {
                    count++;
                }
            }
        }
        // With no selected contacts in the tab, the badge is hidden rather than showing 0.
        if (count == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(count));
        }
    }

    @Override
    public void initData() {
        // Names passed in as already selected; they are marked checked as each tab's data arrives.
        ArrayList<String> selectItems = this.getArguments().getStringArrayList("selectItems");
        if(selectItems != null){
            if(mSelectList.size() > 0){
                // When the list already has entries, the new names go in before its last element.
                // Order does not matter for the matching and counting done with this list.
                mSelectList.addAll(mSelectList.size()-1,selectItems);
            }else{
                mSelectList.addAll(selectItems);
            }
        }
        // The pages built in initView are handed to the pager only here, so initView must run
        // first.
        mVpController.setAdapter(new VpSingleViewAdapter(mViews));
        for (int i = 0; i < mTlNavigation.getTabCount(); i++) {
            // Each tab's request is answered in getContactsSuccess, using the tab position as tag.
            getPresenter().getDataByType(i);
        }
    }

    @Override
    public void getContactsSuccess(int tag, List<MivatoUserBean> dataList, List<String> strings) {
        if (dataList == null) {
            return;
        }
        // Beans whose login name is in mSelectList start checked, so rows come up already ticked.
        for (MivatoUserBean data : dataList) {
            for (String s : mSelectList) {
                if (s.equals(data.getLoginName())) {
                    data.setChecked(true);
                }
            }
        }
        updateSelectCount(tag, dataList);
        final SiderBarView siderBarView = mSiderBarViews.get(tag);
        View sideView = mSideViews.get(tag);
        // An empty list leaves the adapter's previous data and the side bar unchanged, although
        // the badge above has already been recounted.
        if (dataList.size() > 0) {
            siderBarView.setLetters(strings);
            ViewGroup.LayoutParams layoutParams = siderBarView.getLayoutParams();
            // 根据数据数量重置高度
            layoutParams.height = siderBarView.getRealHeight();
            siderBarView.setLayoutParams(layoutParams);
            sideView.setVisibility(View.VISIBLE);
            RcvAllContactAdapter adapter = (RcvAllContactAdapter) mRecyclerViewList.get(tag).getAdapter();
            adapter.setDataList(dataList);
        }
    }

    @Override
    public void getContactsFailure(Exception e) {
        if (getContext() != null && e != null) {
            // The exception message is shown, or its toString when the message is empty. Nothing
            // is shown if the fragment is detached.
            Toast.makeText(getContext(), TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_chat_occupant_invite_all_contact;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so the activity stops calling into a destroyed fragment.
        super.onDestroy();
        if (getActivity() != null){
            ((GroupChatOccupantsInviteActivity)getActivity()).removeInviteeItemChangeListener(mItemChangeListener);
        }
    }
}
