/*
 * Runs a contact search inside the group-chat invite screen and lets the user check or uncheck
 * results. Results are shown under sticky section headers for contacts, devices and applications.
 * The "GroupChatLocalpart" and "flag" arguments are read in initView, and "selectItems" in
 * initData. A keyword passed to search before the view exists is stored and used for the first
 * query from initData. mSelectList is kept in step with the host GroupChatOccupantsInviteActivity
 * through its invitee listener, and each new result set is pre-checked against it. Clicks post
 * EventBus codes 1001 for uncheck and 10011 for check.
 */
package com.mivato.message.chat.view.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantInviteSearchContract;
import com.mivato.message.chat.presenter.GroupChatOccupantInviteSearchPresenter;
import com.mivato.message.chat.view.activity.GroupChatOccupantsInviteActivity;
import com.mivato.message.chat.view.adapter.RcvGroupChatContactsSearchResultAdapter;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupChatOccupantInviteSearchFragment extends JMFragment<GroupChatOccupantInviteSearchPresenter> implements IGroupChatOccupantInviteSearchContract.IView {
    /**
     * Stays null until initView runs; search uses this to tell whether it can query now or must
     * store the keyword.
     */
    private RecyclerView mRcvSearchResult;
    private RcvGroupChatContactsSearchResultAdapter mRcvSearchResultAdapter;
    /**
     * Holds a keyword that arrived before the view existed; it is null when none did, and initData
     * then searches with null.
     */
    private String mSearchStr;
    private String mLocalpart;
    /**
     * Names currently invited. The activity listener adds and removes entries, and
     * searchContactSuccess uses it to pre-check new results.
     */
    private ArrayList<String> mSelectList;
    private int mFlag;

    /**
     * Keeps both mSelectList and the visible rows in step when the activity reports an invitee
     * change, so later searches also show the change.
     */
    private GroupChatOccupantsInviteActivity.InviteeItemChangeListener mItemChangeListener = new GroupChatOccupantsInviteActivity.InviteeItemChangeListener() {
        @Override
        public void onItemInserted(String loginName) {
            if (TextUtils.isEmpty(loginName)) return;
            // The list is updated even when no visible row matches, because the name may appear in
            // a later search.
            updateSelectList(ADD_ITEM, loginName);
            List<MivatoUserBean> list = mRcvSearchResultAdapter.getDataList();
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getLoginName(), loginName)) {
                    // Unlike the recent-contact fragment, this sets and redraws the first matching
                    // row even if it is already checked.
                    list.get(i).setChecked(true);
                    mRcvSearchResultAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void onItemRemoved(String loginName) {
            if (TextUtils.isEmpty(loginName)) return;
            updateSelectList(DELETE_ITEM, loginName);
            List<MivatoUserBean> list = mRcvSearchResultAdapter.getDataList();
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getLoginName(), loginName)) {
                    list.get(i).setChecked(false);
                    mRcvSearchResultAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    };

    /**
     * Mode codes for updateSelectList only; any other value leaves the list unchanged.
     */
    private final int ADD_ITEM = 100;
    private final int DELETE_ITEM = 101;

    private IOnItemClickListener<MivatoUserBean> mItemClickListener = new IOnItemClickListener<MivatoUserBean>() {
        @Override
        public void onItemClick(BaseViewHolder viewHolder, MivatoUserBean bean, int position) {
            // 模式 1005 下, 已加入群聊(有加入时间)的人员不能操作.
            if (mFlag == 1005 && !TextUtils.isEmpty(bean.getJoinTime())) return;
            // 只处理 1005 和 1006 两种模式.
            if (mFlag != 1006 && mFlag != 1005) return;
            int action = 0;
            if (bean.isChecked()) {
                bean.setChecked(false);
                // Uncheck posts 1001 and check posts 10011, which differs from the 1002 used by
                // the recent-contact list.
                action = 1001;
                ImageLoadUtil.SINGLETON.loadImage(getContext(), R.drawable.groupchat_contact_unchecked, viewHolder.getImageView(R.id.iv_checked));
            } else {
                bean.setChecked(true);
                action = 10011;
                ImageLoadUtil.SINGLETON.loadImage(getContext(), R.drawable.groupchat_contact_checked, viewHolder.getImageView(R.id.iv_checked));
                // The keyboard is hidden only on check, so the selection is visible.
                SoftKeyboardUtil.hideSoftKeyboard(getActivity());
            }
            EventBusEntity<MivatoUserBean> event = new EventBusEntity<>(action, bean);
            EventBus.getDefault().post(event);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in setListener; the cast assumes this host activity.
        if (getActivity() != null) {
            ((GroupChatOccupantsInviteActivity) getActivity()).removeInviteeItemChangeListener(mItemChangeListener);
        }
    }

    @Override
    public void initView() {
        // Expects an arguments bundle; these two values must be read here, before setListener and
        // initData use them.
        mLocalpart = getArguments().getString("GroupChatLocalpart");
        mFlag = getArguments().getInt("flag");
        mRcvSearchResult = (RecyclerView) findViewByID(R.id.rcv_search_result);
        mRcvSearchResult.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcvSearchResultAdapter = new RcvGroupChatContactsSearchResultAdapter(getContext());
        mRcvSearchResult.setAdapter(mRcvSearchResultAdapter);
        ((DefaultItemAnimator) mRcvSearchResult.getItemAnimator()).setSupportsChangeAnimations(false);
        DividerDecoration decoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL,
                getResources().getDimensionPixelSize(R.dimen.px1), 0xFFF2F2F2);
        decoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px213), 0, 0, 0);
        mRcvSearchResult.addItemDecoration(decoration);
        StickyDecoration sDecoration = new StickyDecoration() {
            @Override
            public String getStickyHeaderName(int currentItemPosition) {
                RcvGroupChatContactsSearchResultAdapter adapter = (RcvGroupChatContactsSearchResultAdapter) mRcvSearchResult.getAdapter();
                String name = "";
                if (currentItemPosition >= 0 && currentItemPosition < adapter.getDataList().size()) {
                    int type = adapter.getDataList().get(currentItemPosition).getType();
                    switch (type) {
                        // 联系人
                        case 1:
                            name = getContext().getString(R.string.contact);
                            break;
                        // 设备
                        case 2:
                            name = getContext().getString(R.string.device);
                            break;
                        // 应用
                        case 3:
                            name = getContext().getString(R.string.application);
                            break;
                        default:
                            break;
                    }
                    return name;
                }
                return null;
            }
        };
        // Header is px56 tall with px24 grey text indented by px34.
        sDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px56));
        sDecoration.setColor(0xFFF0F1F4);
        sDecoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
        sDecoration.setTextColor(0xFF666666);
        sDecoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));
        mRcvSearchResult.addItemDecoration(sDecoration);
    }

    @Override
    public void setListener() {
        if (getActivity() != null) {
            ((GroupChatOccupantsInviteActivity) getActivity()).addInviteeItemChangeListener(mItemChangeListener);
        }
        // Needs the adapter built in initView.
        mRcvSearchResultAdapter.setOnItemClickListener(mItemClickListener);
        mRcvSearchResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                    SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                }
            }
        });
    }

    @Override
    public void initData() {
        // mSelectList stays null if "selectItems" is missing, which leaves pre-checking off;
        // updateSelectList still dereferences it.
        mSelectList = getArguments().getStringArrayList("selectItems");
        getPresenter().searchContact(mSearchStr, mLocalpart, mFlag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_chat_occupant_invite_search;
    }

    @Override
    public void searchContactSuccess(List<MivatoUserBean> list) {

        // Each result is checked against the selection, and the inner loop stops at the first
        // matching name.
        if (mSelectList != null && mSelectList.size() > 0) {
            for (MivatoUserBean mivatoUserBean : list) {
                for (String select : mSelectList) {
                    if (TextUtils.equals(mivatoUserBean.getLoginName(), select)) {
                        mivatoUserBean.setChecked(true);
                        break;
                    }
                }
            }
        }
        // Makes the list visible on the first result, then replaces the whole data set.
        if (mRcvSearchResult.getVisibility() != View.VISIBLE)
            mRcvSearchResult.setVisibility(View.VISIBLE);
        mRcvSearchResultAdapter.setDataList(list);
    }

    public void search(String keyword) {
        if (mRcvSearchResult != null) {
            // Once the view exists, each keyword goes straight to the presenter with the stored
            // localpart and mode.
            getPresenter().searchContact(keyword, mLocalpart, mFlag);
        } else {
            // Before the view exists only the latest keyword is kept, and initData sends it.
            mSearchStr = keyword;
        }
    }

    private void updateSelectList(int mode, String loginName) {
        switch (mode) {
            case ADD_ITEM:
                // ArrayList.add does not check for duplicates, and remove deletes only the first
                // equal entry, so a name added twice needs two removals.
                mSelectList.add(loginName);
                break;
            case DELETE_ITEM:
                mSelectList.remove(loginName);
                break;
        }
    }
}
