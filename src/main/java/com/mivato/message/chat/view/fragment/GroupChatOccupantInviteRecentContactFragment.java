/*
 * Shows up to 20 recent contacts as a checkable list for inviting people to a group chat, and
 * reports each check or uncheck on the default EventBus. initData reads the "selectItems" and
 * "flag" arguments and asks the presenter for the list for localpart. The presenter's success
 * callback pre-checks selected names in mode 1006 and fills the adapter. While attached, the
 * fragment registers with the host GroupChatOccupantsInviteActivity, which reports names added to
 * or removed from the invitee selection so matching rows stay in step. Clicks on the "show all"
 * row and list scrolling are passed on as EventBus codes 1003 and 1004.
 */
package com.mivato.message.chat.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantInviteRecentContact;
import com.mivato.message.chat.presenter.GroupChatOccupantInviteRecentContactPresenter;
import com.mivato.message.chat.view.activity.GroupChatOccupantsInviteActivity;
import com.mivato.message.chat.view.adapter.RcvRecentContactAdapter;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupChatOccupantInviteRecentContactFragment extends JMFragment<GroupChatOccupantInviteRecentContactPresenter> implements IGroupChatOccupantInviteRecentContact.IView {

    /**
     * Replaced in initData by the "selectItems" argument, which is null when that key is missing;
     * it is read only to pre-check rows when mFlag is 1006.
     */
    private ArrayList<String> mSelectList = new ArrayList<>();
    /**
     * Mode taken from the "flag" argument; 1006 is the only value this fragment acts on.
     */
    private int mFlag;
    private String localpart;

    /**
     * Call this before initData runs, because localpart goes straight to the presenter and is null
     * otherwise.
     */
    public void setLocalpart(String localpart) {
        this.localpart = localpart;
    }

    private RcvRecentContactAdapter mRcvRecentContactAdapter;

    /**
     * Toggles one row's checked state and tells EventBus subscribers which contact was added
     * (1002) or removed (1001).
     */
    private IOnItemClickListener<MivatoUserBean> mRecentContactBeanIOnItemClickListener = new IOnItemClickListener<MivatoUserBean>() {
        @Override
        public void onItemClick(BaseViewHolder viewHolder, MivatoUserBean bean, int position) {
            // A contact with a join time is already a member, so its row cannot be toggled.
            if (!TextUtils.isEmpty(bean.getJoinTime())) return;
            int action = 0;
            if (bean.isChecked()) {
                bean.setChecked(false);
                action = 1001;
                // Only the check icon of the clicked holder is reloaded, with no adapter notify,
                // so the row is not rebound.
                ImageLoadUtil.SINGLETON.loadImage(getContext(), R.drawable.groupchat_contact_unchecked, viewHolder.getImageView(R.id.iv_checked));
            } else {
                bean.setChecked(true);
                action = 1002;
                ImageLoadUtil.SINGLETON.loadImage(getContext(), R.drawable.groupchat_contact_checked, viewHolder.getImageView(R.id.iv_checked));
            }
            EventBusEntity<MivatoUserBean> event = new EventBusEntity<>(action, bean);
            EventBus.getDefault().post(event);
        }
    };
    private RecyclerView mRcvRecentContact;

    /**
     * 接收Item添加/移除通知, 同步其选中状态
     */
    private GroupChatOccupantsInviteActivity.InviteeItemChangeListener mInviteeItemChangeListener = new GroupChatOccupantsInviteActivity.InviteeItemChangeListener() {
        @Override
        public void onItemInserted(String loginName) {
            // A row matches only on a non-empty login name; only the first row with that name is
            // updated.
            if (TextUtils.isEmpty(loginName)) return;
            List<MivatoUserBean> list = mRcvRecentContactAdapter.getDataList();
            for (int i = 0; i < list.size(); i++) {
                MivatoUserBean userBean = list.get(i);
                if (TextUtils.equals(userBean.getLoginName(), loginName)) {
                    // If the row is already checked, nothing is set or redrawn, so an echo of this
                    // fragment's own click causes no extra rebind.
                    if (userBean.isChecked()) return;
                    userBean.setChecked(true);
                    mRcvRecentContactAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void onItemRemoved(String loginName) {
            if (TextUtils.isEmpty(loginName)) return;
            List<MivatoUserBean> list = mRcvRecentContactAdapter.getDataList();
            for (int i = 0; i < list.size(); i++) {
                MivatoUserBean userBean = list.get(i);
                if (TextUtils.equals(userBean.getLoginName(), loginName)) {
                    // Same guard as for insertion: a row that is already unchecked is left alone.
                    if (!userBean.isChecked()) return;
                    userBean.setChecked(false);
                    mRcvRecentContactAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in setListener so the activity stops calling into a destroyed
        // fragment; the cast assumes this host activity.
        if (getActivity() != null) {
            ((GroupChatOccupantsInviteActivity) getActivity()).removeInviteeItemChangeListener(mInviteeItemChangeListener);
        }
    }

    @Override
    public void getRecentContactListSuccess(List<MivatoUserBean> list) {
        // Results that arrive before initView has found the RecyclerView are dropped.
        if (mRcvRecentContact != null) {
            if (mFlag == 1006) {
                // Each contact is compared with every selected name; a name that occurs twice only
                // sets checked twice.
                if (mSelectList != null && mSelectList.size() > 0) {
                    for (MivatoUserBean mivatoUserBean : list) {
                        for (String select : mSelectList) {
                            if (select.equals(mivatoUserBean.getLoginName())) {
                                mivatoUserBean.setChecked(true);
                            }
                        }
                    }
                }
            }
            // The list is capped at its first 20 entries, for example 35 contacts show 20 and 12
            // contacts show all 12; subList is a view backed by the presenter's list.
            mRcvRecentContactAdapter.setDataList(list.size() > 20 ? list.subList(0, 20) : list);
        }
    }

    /**
     * On failure the list is left as it was, empty if nothing has loaded yet.
     */
    @Override
    public void getRecentContactListFailed(Exception exception) {

    }

    @Override
    public void initView() {
        mRcvRecentContact = (RecyclerView) findViewByID(R.id.rcv_recent);
        mRcvRecentContact.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcvRecentContactAdapter = new RcvRecentContactAdapter(getContext());
        // Dividers are one px1 tall in a light grey, drawn after the last row as well, and inset
        // on the left by px213.
        DividerDecoration mRecentDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1), 0xFFF2F2F2);
        mRecentDecoration.setShowLast(true);
        mRecentDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px213), 0, 0, 0);
        mRcvRecentContact.addItemDecoration(mRecentDecoration);
        mRcvRecentContact.setAdapter(mRcvRecentContactAdapter);
    }

    @Override
    public void setListener() {
        // Uses the adapter created in initView, so initView must already have run.
        if (getActivity() != null) {
            ((GroupChatOccupantsInviteActivity) getActivity()).addInviteeItemChangeListener(mInviteeItemChangeListener);
        }
        mRcvRecentContactAdapter.setOnItemClickListener(mRecentContactBeanIOnItemClickListener);
        findViewByID(R.id.ll_show_all).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Asks subscribers to open the full contact list; the payload is null.
                EventBusEntity<Object> event = new EventBusEntity<Object>(1003, null);
                EventBus.getDefault().post(event);
            }
        });
        mRcvRecentContact.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // onScrollStateChanged fires on each change between dragging, settling and idle,
                // so one fling hides the keyboard and posts 1004 more than once.
                if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                    SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                }
                EventBus.getDefault()
                        .post(new EventBusEntity<Object>(1004));
            }
        });

    }

    @Override
    public void initData() {
        // Expects an arguments bundle; getArguments() is dereferenced without a check.
        Bundle args = getArguments();
        mSelectList = args.getStringArrayList("selectItems");
        mFlag = args.getInt("flag");

        getPresenter().getRecentContactListAndGroupChatOccupantsList(localpart);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_chat_occupant_invite_recent_contact;
    }
}
