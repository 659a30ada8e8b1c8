/*
 * Screen for choosing occupants of a group chat and passing their login names to the group chat
 * manager's kick call. initView reads the group localpart from the arguments and builds two lists:
 * a vertical occupant list with dividers and type-based sticky headers, and a horizontal strip of
 * picked occupants. initData asks the presenter for occupants, and getGroupChatOccupantsSuccess
 * stores them in mAllOccupants, which the search box filters by substring. Tapping an occupant
 * toggles its checked flag and adds or removes the matching entry in the strip. Tapping a strip
 * entry removes it and unchecks the occupant with the same login name. After either tap, the strip
 * width, the search margins and the finish button are recomputed.
 */
package com.mivato.message.chat.view.fragment;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantRemoveContract;
import com.mivato.message.chat.presenter.GroupChatOccupantRemovePresenter;
import com.mivato.message.chat.view.adapter.RcvGroupChatInviteeAdapter;
import com.mivato.message.chat.view.adapter.RcvGroupChatOccupantsRemoveAdapter;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.SoftKeyboardUtil;
import com.mivato.message.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 群聊剔除群成员页面
 * </pre>
 */
public class GroupChatOccupantRemoveFragment extends JMFragment<GroupChatOccupantRemovePresenter> implements IGroupChatOccupantRemoveContract.IView {
    private RecyclerView mRcvOccupants;
    private RecyclerView mRcvInvitee;
    private LinearLayout mLlSearch;
    private EditText mEtInput;
    private Button mBtnFinish;
    private TextView mTvClose;
    private RcvGroupChatOccupantsRemoveAdapter mRcvGroupChatOccupantsAdapter;
    private RcvGroupChatInviteeAdapter mRcvGroupChatInviteeAdapter;
    /**
     * Fixed pixel width of one picked-strip item, multiplied by the pick count to decide whether
     * the strip still leaves room for the search box.
     */
    private int mMRcvInviteeItemWidth;
    private int mScreenWidth;
    /**
     * Minimum width kept free for the search box beside the picked strip.
     */
    private int mSearchLlMinWidth;
    private String mLocalpart;
    /**
     * Full, unfiltered occupant list, restored when the query is cleared; null until occupants are
     * delivered.
     */
    private List<MivatoUserBean> mAllOccupants;
    private View mRootView;
    /**
     * Last visible window height recorded by the global layout listener; 0 means no baseline yet.
     */
    int mRootViewVisibleHeight;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_chat_occupant_remove;
    }

    @Override
    public void initView() {
        // 获取群聊 localpart
        mLocalpart = getArguments().getString("GroupChatLocalpart");
        // 初始化 mRcvOccupants
        mRcvOccupants = (RecyclerView) findViewByID(R.id.rcv_occupants);
        mRcvOccupants.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is assigned to its field inside the setAdapter call, so the field and the
        // RecyclerView share one instance.
        mRcvOccupants.setAdapter(mRcvGroupChatOccupantsAdapter = new RcvGroupChatOccupantsRemoveAdapter(getContext()));
        // 设置分割线
        DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1), 0XFFF2F2F2);
        dividerDecoration.setShowLast(true);
        dividerDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px212), 0, 0, 0);
        mRcvOccupants.addItemDecoration(dividerDecoration);
        // Item size changes are not expected to change the RecyclerView's own size, so it can skip
        // relayout of itself on adapter updates.
        mRcvOccupants.setHasFixedSize(true);
        mRcvOccupants.setNestedScrollingEnabled(false);
        // 获取屏幕宽度
        mScreenWidth = SystemUtil.getScreenWidth(getContext());
        // 获取mLlSearch的最小宽度
        mSearchLlMinWidth = getResources().getDimensionPixelOffset(R.dimen.px195);
        // 获取mRcvInviteeItem的固定宽度
        mMRcvInviteeItemWidth = getResources().getDimensionPixelOffset(R.dimen.px106);
        // 初始化 视图
        mLlSearch = (LinearLayout) findViewByID(R.id.ll_search);
        mEtInput = (EditText) findViewByID(R.id.et_input);
        mRcvInvitee = (RecyclerView) findViewByID(R.id.rcv_invitee);
        mBtnFinish = (Button) findViewByID(R.id.btn_finish);
        mTvClose = (TextView) findViewByID(R.id.tv_close);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRcvInvitee.setLayoutManager(linearLayoutManager);
        mRcvGroupChatInviteeAdapter = new RcvGroupChatInviteeAdapter(getContext());
        mRcvInvitee.setAdapter(mRcvGroupChatInviteeAdapter);
        //    设置粘性表头
        StickyDecoration decoration = new StickyDecoration() {

            @Override
            public String getStickyHeaderName(int position) {
                // The adapter is read at each call, so the header always follows whatever list
                // search last set, filtered or full.
                RcvGroupChatOccupantsRemoveAdapter adapter = (RcvGroupChatOccupantsRemoveAdapter) mRcvOccupants.getAdapter();
                //超过数据长度，无效
                if (position >= adapter.getDataList().size()) {
                    // Positions past the current data have no header name.
                    return null;
                }
                //根据成员类型返回表头名称
                switch (adapter.getDataList().get(position).getType()) {
                    // Member type 1, 2 and 3 each map to their own header label; any other type
                    // gets null.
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
        decoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px56));
        decoration.setColor(0XFFF0F1F4);
        decoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
        decoration.setTextColor(0XFF666666);
        decoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));
        mRcvOccupants.addItemDecoration(decoration);
        ((DefaultItemAnimator) mRcvInvitee.getItemAnimator()).setSupportsChangeAnimations(false);
        ((DefaultItemAnimator) mRcvOccupants.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Uses the views and adapters created in initView, so it must run after initView.
     */
    @Override
    public void setListener() {
        mEtInput.addTextChangedListener(mTextWatcher);
        mLlSearch.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // The tappable search placeholder is swapped for the real input, which takes focus
                // and opens the keyboard.
                mLlSearch.setVisibility(View.GONE);
                mEtInput.setVisibility(View.VISIBLE);
                mEtInput.requestFocus();
                SoftKeyboardUtil.showSoftKeyboard(getContext(), mEtInput);
            }
        });
        mRcvOccupants.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll-state change on the occupant list closes an open keyboard so the list
                // can be read.
                if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                    SoftKeyboardUtil.hideSoftKeyboard(getContext(), mEtInput);
                }
            }
        });
        mRcvGroupChatInviteeAdapter.setOnItemClickListener(mInviteeItemClickListener);
        mRcvGroupChatOccupantsAdapter.setOnItemClickListener(mOccupantsItemClickListener);
        mTvClose.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        mBtnFinish.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // With nothing picked, the screen just closes and no kick call is made.
                if (mRcvGroupChatInviteeAdapter.getDataList() == null || mRcvGroupChatInviteeAdapter.getDataList().size() == 0) {
                    finish();
                    return;
                }
                // Only login names are sent, in the order the occupants were picked.
                List<MivatoUserBean> allInvitee = mRcvGroupChatInviteeAdapter.getDataList();
                ArrayList<String> inviteeList = new ArrayList<>();
                for (MivatoUserBean mivatoUserBean : allInvitee) {
                    inviteeList.add(mivatoUserBean.getLoginName());
                }
                // The screen closes right after the call; nothing here waits for or checks its
                // outcome.
                JMClient.SINGLETON.getGroupChatManager().kick(mLocalpart, inviteeList);
                finish();
            }
        });
        mRootView = getActivity().getWindow().getDecorView();
        // Tracks the visible window height. The first layout stores the baseline. After that, only
        // jumps of more than 200 px in either direction replace it. For example, going from 1800
        // to 1100 is a 700 px drop, so 1100 is stored. A change of 200 px or less keeps the old
        // value.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mRootView.getWindowVisibleDisplayFrame(rect);
                int curRootViewVisibleHeight = rect.height();
                if (mRootViewVisibleHeight == 0) {
                    mRootViewVisibleHeight = curRootViewVisibleHeight;
                    return;
                }
                if (mRootViewVisibleHeight == curRootViewVisibleHeight) {
                    return;
                }
                if (mRootViewVisibleHeight - curRootViewVisibleHeight > 200) {
                    mRootViewVisibleHeight = curRootViewVisibleHeight;
                    return;
                }
                if (curRootViewVisibleHeight - mRootViewVisibleHeight > 200) {
                    mRootViewVisibleHeight = curRootViewVisibleHeight;
                }
            }
        });
    }

    @Override
    public void initData() {
        // 获取群成员列表
        getPresenter().getGroupChatOccupants(mLocalpart);
    }

    @Override
    public void getGroupChatOccupantsSuccess(List<MivatoUserBean> allOccupants) {
        // The same list reference is kept for search and also shown in the adapter.
        this.mAllOccupants = allOccupants;
        mRcvGroupChatOccupantsAdapter.setDataList(mAllOccupants);
    }

    @Override
    public void networkError() {
        onNetworkError();
    }

    /**
     * Toggles an occupant between checked and picked. position indexes the adapter's current list,
     * which may be a search result rather than the full list.
     */
    private IOnItemClickListener<MivatoUserBean> mOccupantsItemClickListener = new IOnItemClickListener<MivatoUserBean>() {
        @Override
        public void onItemClick(BaseViewHolder holder, MivatoUserBean bean, int position) {
            // Already checked: uncheck it and drop the strip entry with the same login name. Only
            // the first match is removed.
            if (bean.isChecked()) {
                // 检查到选中状态为true
                mRcvGroupChatOccupantsAdapter.getDataList().get(position).setChecked(false);
                mRcvGroupChatOccupantsAdapter.notifyItemChanged(position);
                List<MivatoUserBean> asInvitee = mRcvGroupChatInviteeAdapter.getDataList();
                for (int i = 0; i < asInvitee.size(); i++) {
                    if (TextUtils.equals(bean.getLoginName(), asInvitee.get(i).getLoginName())) {
                        asInvitee.remove(i);
                        mRcvGroupChatInviteeAdapter.notifyItemRemoved(i);
                        // Scrolls the strip to its new last item; after removing the only item
                        // this scrolls to position -1.
                        mRcvInvitee.scrollToPosition(mRcvGroupChatInviteeAdapter.getDataList().size() - 1);
                        break;
                    }
                }
                // Strip width rule. With an example screen of 1080, item width 106 and search
                // minimum 195, eight picks leave 1080 − 848 = 232 > 195, so the strip wraps its
                // content. Nine picks leave 126, so the strip is fixed at 1080 − 195 = 885 and
                // scrolls instead.
                if (mScreenWidth - mMRcvInviteeItemWidth * mRcvGroupChatInviteeAdapter.getDataList().size() > mSearchLlMinWidth) {
                    mRcvInvitee.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    mRcvInvitee.getLayoutParams().width = mScreenWidth - mSearchLlMinWidth;
                }
                // The search box and input sit farther left-indented when the strip is empty and
                // closer when it holds items.
                if (mRcvGroupChatInviteeAdapter.getDataList().size() == 0) {
                    ((LinearLayout.LayoutParams) mLlSearch.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px32);
                    ((LinearLayout.LayoutParams) mEtInput.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px32);
                } else {
                    ((LinearLayout.LayoutParams) mLlSearch.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px15);
                    ((LinearLayout.LayoutParams) mEtInput.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px15);
                }
                // The finish button is enabled only while at least one occupant is picked.
                mBtnFinish.setEnabled(mRcvGroupChatInviteeAdapter.getDataList().size() > 0 ? true : false);
                return;
            }
            // 检查到选中状态为false
            mRcvGroupChatOccupantsAdapter.getDataList().get(position).setChecked(true);
            mRcvGroupChatOccupantsAdapter.notifyItemChanged(position);
            // The bean object itself is appended, so the strip and the occupant list share it. It
            // is then scrolled into view at the end.
            mRcvGroupChatInviteeAdapter.getDataList().add(bean);
            mRcvGroupChatInviteeAdapter.notifyItemInserted(mRcvGroupChatInviteeAdapter.getDataList().size() - 1);
            mRcvInvitee.scrollToPosition(mRcvGroupChatInviteeAdapter.getDataList().size() - 1);
            if (mScreenWidth - mMRcvInviteeItemWidth * mRcvGroupChatInviteeAdapter.getDataList().size() > mSearchLlMinWidth) {
                mRcvInvitee.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                mRcvInvitee.getLayoutParams().width = mScreenWidth - mSearchLlMinWidth;
            }
            // Right after an add the strip is never empty, so this always takes the
            // narrower-margin branch.
            if (mRcvGroupChatInviteeAdapter.getDataList().size() == 0) {
                ((LinearLayout.LayoutParams) mLlSearch.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px32);
                ((LinearLayout.LayoutParams) mEtInput.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px32);
            } else {
                ((LinearLayout.LayoutParams) mLlSearch.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px15);
                ((LinearLayout.LayoutParams) mEtInput.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px15);
            }
            mBtnFinish.setEnabled(mRcvGroupChatInviteeAdapter.getDataList().size() > 0 ? true : false);
        }
    };

    /**
     * Removes a tapped strip entry by its position, then recomputes the width and margins with the
     * same rules as the occupant listener.
     */
    private IOnItemClickListener<MivatoUserBean> mInviteeItemClickListener = new IOnItemClickListener<MivatoUserBean>() {
        @Override
        public void onItemClick(BaseViewHolder holder, MivatoUserBean bean, int position) {
            mRcvGroupChatInviteeAdapter.getDataList().remove(position);
            mRcvGroupChatInviteeAdapter.notifyItemRemoved(position);
            if (mScreenWidth - mMRcvInviteeItemWidth * mRcvGroupChatInviteeAdapter.getDataList().size() > mSearchLlMinWidth) {
                mRcvInvitee.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                mRcvInvitee.getLayoutParams().width = mScreenWidth - mSearchLlMinWidth;
            }
            if (mRcvGroupChatInviteeAdapter.getDataList().size() == 0) {
                ((LinearLayout.LayoutParams) mLlSearch.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px32);
                ((LinearLayout.LayoutParams) mEtInput.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px32);
            } else {
                ((LinearLayout.LayoutParams) mLlSearch.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px15);
                ((LinearLayout.LayoutParams) mEtInput.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px15);
            }
            // Finds the occupant with the same login name in the adapter's current list and
            // unchecks the first match; if none matches, no row is changed.
            List<MivatoUserBean> asInvitee = mRcvGroupChatOccupantsAdapter.getDataList();
            for (int i = 0; i < asInvitee.size(); i++) {
                if (TextUtils.equals(asInvitee.get(i).getLoginName(), bean.getLoginName())) {
                    asInvitee.get(i).setChecked(false);
                    mRcvGroupChatOccupantsAdapter.notifyItemChanged(i);
                    break;
                }
            }
            mBtnFinish.setEnabled(mRcvGroupChatInviteeAdapter.getDataList().size() > 0 ? true : false);
        }
    };

    /**
     * Only afterTextChanged acts: each edit reruns search on the whole current text.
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
            search(s.toString());
        }
    };

    /**
     * Filters mAllOccupants into the occupant adapter. An empty query, or no occupants, restores
     * the full list, which may itself be null.
     */
    private void search(String value) {
        // Guards against text changes arriving before initView has created the list.
        if (mRcvOccupants == null) {
            return;
        }
        // Matching is case-sensitive substring search over remark, nickname and login name; a hit
        // in any one keeps the occupant. Empty fields are skipped. For example, "li" matches
        // nickname "Alice" but not "LIU". Order follows mAllOccupants.
        List<MivatoUserBean> searchedOccupants = new ArrayList<>();
        if (TextUtils.isEmpty(value) || mAllOccupants == null || mAllOccupants.size() == 0) {
            mRcvGroupChatOccupantsAdapter.setDataList(mAllOccupants);
        } else {
            for (int i = 0; i < mAllOccupants.size(); i++) {
                MivatoUserBean mivatoUserBean = mAllOccupants.get(i);
                if ((!TextUtils.isEmpty(mivatoUserBean.getRemark()) && mivatoUserBean.getRemark().contains(value))
                        || (!TextUtils.isEmpty(mivatoUserBean.getNickname()) && mivatoUserBean.getNickname().contains(value))
                        || (!TextUtils.isEmpty(mivatoUserBean.getLoginName()) && mivatoUserBean.getLoginName().contains(value))) {
                    // The same bean objects are added, so checked flags set while filtered still
                    // show after the full list returns.
                    searchedOccupants.add(mivatoUserBean);
                }
            }
            if (mRcvOccupants == null) {
                return;
            }
            mRcvGroupChatOccupantsAdapter.setDataList(searchedOccupants);
        }
    }

    @Override
    public int initStatusBarColor() {
        // Status bar color matches the sticky header background set in initView.
        return 0XFFF0F1F4;
    }

}
