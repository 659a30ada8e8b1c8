/*
 * Runs the screen for choosing contacts to invite to a group chat. A horizontal strip shows the
 * chosen invitees above a container that switches between recent-contact, all-contact and search
 * fragments. The fragments report picks and page changes as EventBus events that handleEvent
 * routes to add, remove or navigate. Every change to the strip is passed by login name to the
 * registered InviteeItemChangeListeners. The finish button either returns the list as the activity
 * result or sends a group invitation, depending on the FLAG extra read in initView, which must run
 * before initData since initData branches on it.
 */
package com.mivato.message.chat.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.message.R;
import com.mivato.message.base.JMActivity;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantsInviteContract;
import com.mivato.message.chat.presenter.GroupChatOccupantsInvitePresenter;
import com.mivato.message.chat.view.adapter.RcvGroupChatInviteeAdapter;
import com.mivato.message.chat.view.fragment.GroupChatOccupantInviteAllContactFragment;
import com.mivato.message.chat.view.fragment.GroupChatOccupantInviteRecentContactFragment;
import com.mivato.message.chat.view.fragment.GroupChatOccupantInviteSearchFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.FragmentUtil;
import com.mivato.message.util.SoftKeyboardUtil;
import com.mivato.message.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupChatOccupantsInviteActivity extends JMActivity<GroupChatOccupantsInvitePresenter> implements IGroupChatOccupantsInviteContract.IView {
    /**
     * Event type handled in handleEvent; it switches the container to the all-contacts fragment.
     */
    public static final int CHANGE_TO_ALL_CONTACT_VIEW = 1003;
    /**
     * Values of the FLAG extra: in create-group mode finish returns the invitees as a result, and
     * in invite mode it sends an invitation.
     */
    public static final int FLAG_CREATE_GROUP = 1006;
    public static final int FLAG_INVITE_GROUP_MEBER = 1005;

    /**
     * Bundle key under which every fragment receives the login names of the current invitees.
     */
    public static final String SELECT_ITEMS = "selectItems";
    /**
     * Registered through addInviteeItemChangeListener; each entry is told the login name of every
     * invitee added or removed, whether by a tap on the strip or by an event.
     */
    private List<InviteeItemChangeListener> mInviteeItemChangeListeners = new ArrayList<>();

    private ImageView mTvClose;
    private TextView mBtnFinish;
    private LinearLayout mLlSearch;
    private EditText mEtInput;
    private RecyclerView mRcvInvitee;
    private RcvGroupChatInviteeAdapter mRcvGroupChatInviteeAdapter;

    /**
     * Pixel widths read once in initView; they decide whether the invitee strip wraps its content
     * or is capped so the search area keeps its minimum width.
     */
    private int mScreenWidth, mSearchLlMinWidth, mMRcvInviteeItemWidth;
    /**
     * Stays -1 when the extra is absent; finish then only closes the screen, with no result and no
     * invitation.
     */
    private int mFlag;
    /**
     * Value of the "GroupChatLocalpart" extra, forwarded in every fragment bundle and used as the
     * first argument of sendGroupChatInvitation.
     */
    private String mLocalpart;
    private ArrayList<MivatoUserBean> mSelectedContacts;

    /**
     * The list page the user is on; the search fragment replaces it without changing this value,
     * so clearing the search returns here.
     */
    private PageType mCurPageType = PageType.RECENT;

    private GroupChatOccupantInviteAllContactFragment mAllContactFragment;
    private GroupChatOccupantInviteRecentContactFragment mRecentContactFragment;
    private GroupChatOccupantInviteSearchFragment mSearchFragment;

    /**
     * Event types that fragments post: add, remove, add and leave search, and hide the text input.
     */
    public static final int INVITEE_ADD = 1002;
    public static final int INVITEE_DELETE = 1001;
    public static final int INVITEE_ADD_AND_HIDE_SEARCH_VIEW = 10011;
    public static final int HIDE_INPUT_VIEW = 1004;

    public static final String FLAG = "flag";
    public static final String CONTACT_INFO = "contactInfo";

    /**
     * Tapping an invitee in the strip removes it and then relayouts the strip exactly as
     * updateRemoveAlternativeContactView does.
     */
    private IOnItemClickListener<MivatoUserBean> mIOnItemClickListener = new IOnItemClickListener<MivatoUserBean>() {
        @Override
        public void onItemClick(BaseViewHolder holder, MivatoUserBean data, int position) {
            // Removal happens before notifyItemRemoved so the adapter's count already matches when
            // the animation runs.
            mRcvGroupChatInviteeAdapter.getDataList().remove(position);
            mRcvGroupChatInviteeAdapter.notifyItemRemoved(position);
            for (InviteeItemChangeListener listener : mInviteeItemChangeListeners) {
                listener.onItemRemoved(data.getLoginName());
            }
            // Uses the count after removal. For example, with screen 1000, item 100 and minimum
            // 200: three invitees leave 700 > 200, so the strip wraps; eight leave 200, not
            // greater, so it is fixed at 800.
            if ((mScreenWidth - mMRcvInviteeItemWidth * mRcvGroupChatInviteeAdapter.getDataList().size()) > mSearchLlMinWidth) {
                mRcvInvitee.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                mRcvInvitee.getLayoutParams().width = mScreenWidth - mSearchLlMinWidth;
            }
            // The left margins of the search pill and the input use px32 when the strip is empty
            // and px15 otherwise.
            if (mRcvGroupChatInviteeAdapter.getDataList().size() == 0) {
                ((LinearLayout.LayoutParams) mLlSearch.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px32);
                ((LinearLayout.LayoutParams) mEtInput.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px32);
            } else {
                ((LinearLayout.LayoutParams) mLlSearch.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px15);
                ((LinearLayout.LayoutParams) mEtInput.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.px15);
            }
            // The finish button is enabled only with at least one invitee, and its text is
            // formatted with the count.
            if (mRcvGroupChatInviteeAdapter.getDataList().size() > 0) {
                mBtnFinish.setEnabled(true);
                mBtnFinish.setText(String.format(getString(R.string.groupchat_occupant_invite_title_finish_1), mRcvGroupChatInviteeAdapter.getDataList().size()));
            } else {
                mBtnFinish.setEnabled(false);
                mBtnFinish.setText(getString(R.string.groupchat_occupant_invite_title_finish));
            }
        }
    };

    /**
     * Drives search from the input: every edit either runs a search or, once the text is empty,
     * restores the list page.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text hides the input, shows the search pill and puts back the page named by
            // mCurPageType. Only the all-contacts page gets a fresh bundle of current invitee
            // names; the recent page is shown without arguments.
            if (TextUtils.isEmpty(editable)) {
                mEtInput.setVisibility(View.GONE);
                mLlSearch.setVisibility(View.VISIBLE);
                SoftKeyboardUtil.hideSoftKeyboard(getContext(), mEtInput);
                if (mCurPageType == PageType.RECENT) {
                    FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mRecentContactFragment);
                } else if (mCurPageType == PageType.ALL) {
                    ArrayList<String> nameArrayList = new ArrayList<>();
                    for (MivatoUserBean userBean : mRcvGroupChatInviteeAdapter.getDataList()) {
                        nameArrayList.add(userBean.getLoginName());
                    }
                    Bundle args = new Bundle();
                    args.putStringArrayList(SELECT_ITEMS, nameArrayList);
                    args.putInt(FLAG, mFlag);
                    args.putString("GroupChatLocalpart", mLocalpart);
                    FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mAllContactFragment, args);
                }
            } else {
                // Runs on every non-empty edit, so each typed character starts a new search.
                search(editable.toString());
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_groupchat_invite;
    }

    @Override
    public void initView() {
        mLocalpart = getIntent().getStringExtra("GroupChatLocalpart");
        // Read here, before initData, which depends on it.
        mFlag = getIntent().getIntExtra(FLAG, -1);

        mScreenWidth = SystemUtil.getScreenWidth(getContext());
        mSearchLlMinWidth = getResources().getDimensionPixelOffset(R.dimen.px195);
        mMRcvInviteeItemWidth = getResources().getDimensionPixelOffset(R.dimen.px106);

        mBtnFinish = (TextView) findViewByID(R.id.btn_finish);
        mTvClose = (ImageView) findViewByID(R.id.iv_close);
        mLlSearch = (LinearLayout) findViewByID(R.id.ll_search);
        mEtInput = (EditText) findViewByID(R.id.et_input);
        mRcvInvitee = (RecyclerView) findViewByID(R.id.rcv_invitee);
        // A horizontal layout makes the invitees a single scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRcvInvitee.setLayoutManager(layoutManager);
        mRcvGroupChatInviteeAdapter = new RcvGroupChatInviteeAdapter(this);
        mRcvGroupChatInviteeAdapter.setOnItemClickListener(mIOnItemClickListener);
        mRcvInvitee.setAdapter(mRcvGroupChatInviteeAdapter);
        ((DefaultItemAnimator) mRcvInvitee.getItemAnimator()).setSupportsChangeAnimations(false);
        // The fragments are created once and reused on every switch. Only the recent fragment gets
        // the localpart through a setter; the others receive it in their bundles.
        mRecentContactFragment = new GroupChatOccupantInviteRecentContactFragment();
        mAllContactFragment = new GroupChatOccupantInviteAllContactFragment();
        mSearchFragment = new GroupChatOccupantInviteSearchFragment();
        mRecentContactFragment.setLocalpart(mLocalpart);
    }

    @Override
    public void setListener() {
        mEtInput.addTextChangedListener(mTextWatcher);
        mBtnFinish.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                List<MivatoUserBean> inviteeList = mRcvGroupChatInviteeAdapter.getDataList();
                // With no invitees a toast is shown and the screen stays open.
                if (inviteeList.size() == 0) {
                    toastShort("您还未选择联系人！");
                } else {
                    if (mFlag == FLAG_CREATE_GROUP) {
                        Intent intent = new Intent();
                        // The adapter's own list is put as the result under CONTACT_INFO with
                        // RESULT_OK.
                        intent.putParcelableArrayListExtra(CONTACT_INFO, (ArrayList<? extends Parcelable>) inviteeList);
                        setResult(Activity.RESULT_OK, intent);
                    } else if (mFlag == FLAG_INVITE_GROUP_MEBER) {
                        // Invite mode sends only login names and sets no activity result.
                        ArrayList<String> ownerList = new ArrayList<>();
                        for (MivatoUserBean userBean : inviteeList) {
                            ownerList.add(userBean.getLoginName());
                        }
                        JMClient.SINGLETON.getGroupChatManager().sendGroupChatInvitation(mLocalpart, ownerList, null);
                    }
                    // Reached in every mode once at least one invitee is chosen, including when
                    // mFlag matches neither constant.
                    finish();
                }
                // Runs whether or not the screen closes, so the keyboard also goes away after the
                // empty-selection toast.
                SoftKeyboardUtil.hideSoftKeyboard(getContext(), mEtInput);
            }
        });
        mTvClose.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Same navigation as the back key in onKeyDown: from all contacts it steps back to
                // recent contacts, and anywhere else it closes.
                if (mCurPageType == PageType.ALL) {
                    FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mRecentContactFragment);
                    mCurPageType = PageType.RECENT;
                } else {
                    finish();
                }
                SoftKeyboardUtil.hideSoftKeyboard(getContext(), mEtInput);
            }
        });
        // Swaps the search pill for the text input and opens the keyboard on it; afterTextChanged
        // swaps them back once the text is emptied.
        mLlSearch.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                mLlSearch.setVisibility(View.GONE);
                mEtInput.setVisibility(View.VISIBLE);
                mEtInput.requestFocus();
                SoftKeyboardUtil.showSoftKeyboard(getContext(), mEtInput);
            }
        });
        // Only letters, digits and '@', '-', '_', '.' may be typed
        mEtInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the whole inserted chunk if any character is disallowed, so
                // pasting "ab c" inserts nothing because of the space. Returning null keeps the
                // input unchanged. isLetterOrDigit also accepts letters outside ASCII.
                for (int index = start; index < end; index++) {
                    char character = source.charAt(index);
                    boolean letterOrDigit = Character.isLetterOrDigit(character);
                    if (letterOrDigit) {
                        continue;
                    }
                    String charStr = String.valueOf(character);
                    if (TextUtils.equals("@", charStr)
                            || TextUtils.equals("-", charStr)
                            || TextUtils.equals("_", charStr)
                            || TextUtils.equals(".", charStr)) {
                        continue;
                    }
                    return "";
                }
                return null;
            }
        }});
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (mFlag == FLAG_CREATE_GROUP) {
            // In create-group mode the contacts already chosen are preloaded from the
            // "addedContacts" extra.
            mSelectedContacts = intent.getParcelableArrayListExtra("addedContacts");
            mRcvGroupChatInviteeAdapter.getDataList().addAll(mSelectedContacts);
            if (mRcvGroupChatInviteeAdapter.getDataList().size() > 0) {
                mBtnFinish.setEnabled(true);
                mBtnFinish.setText(String.format(getString(R.string.groupchat_occupant_invite_title_finish_1), mRcvGroupChatInviteeAdapter.getDataList().size()));
            } else {
                mBtnFinish.setEnabled(false);
                mBtnFinish.setText(getString(R.string.groupchat_occupant_invite_title_finish));
            }
            // Scrolls so the last preloaded invitee is visible.
            mRcvInvitee.scrollToPosition(mRcvGroupChatInviteeAdapter.getDataList().size() - 1);
            // Uses the count-based width rule, which does not depend on the strip having been
            // measured.
            updateRemoveAlternativeContactView();
        }
        // Every mode starts on the recent page, with the names of any preloaded invitees.
        ArrayList<String> nameArrayList = new ArrayList<>();
        for (MivatoUserBean userBean : mRcvGroupChatInviteeAdapter.getDataList()) {
            nameArrayList.add(userBean.getLoginName());
        }
        Bundle args = new Bundle();
        args.putStringArrayList(SELECT_ITEMS, nameArrayList);
        args.putInt(FLAG, mFlag);
        args.putString("GroupChatLocalpart", mLocalpart);
        FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mRecentContactFragment, args);
        mCurPageType = PageType.RECENT;
    }

    @Override
    public void handleEvent(EventBusEntity<Object> busEntity) {
        // The super call runs first, then a null entity is ignored.
        super.handleEvent(busEntity);
        if (busEntity == null) {
            return;
        }
        int eventType = busEntity.getEventType();
        switch (eventType) {
            // Both add events share one path; the event type only decides whether search is closed
            // afterwards.
            case INVITEE_ADD:
            case INVITEE_ADD_AND_HIDE_SEARCH_VIEW: {
                updateAddContactView((MivatoUserBean) busEntity.getData(), busEntity.getEventType());
                break;
            }
            case INVITEE_DELETE: {
                updateRemoveContactView((MivatoUserBean) busEntity.getData());
                break;
            }
            case CHANGE_TO_ALL_CONTACT_VIEW: {
                showAllContactView();
                break;
            }
            case HIDE_INPUT_VIEW: {
                hideInputView();
                break;
            }
        }
    }

    /**
     * Adds one invitee unless one with the same login name is already present. Duplicates return
     * early, so listeners and the button are not updated twice.
     */
    private void updateAddContactView(MivatoUserBean bean, int type) {
        if (bean == null) {
            return;
        }
        boolean isRepeat = false;
        for (MivatoUserBean userBean : mRcvGroupChatInviteeAdapter.getDataList()) {
            if (TextUtils.equals(userBean.getLoginName(), bean.getLoginName())) {
                isRepeat = true;
                break;
            }
        }
        if (isRepeat) {
            return;
        }
        mRcvGroupChatInviteeAdapter.getDataList().add(bean);
        // Notifies the insert at the new last index, then scrolls there so the newest invitee is
        // visible.
        mRcvGroupChatInviteeAdapter.notifyItemInserted(mRcvGroupChatInviteeAdapter.getDataList().size() - 1);
        mRcvInvitee.scrollToPosition(mRcvGroupChatInviteeAdapter.getDataList().size() - 1);
        // Width is adjusted before listeners run; this variant uses the measured width from before
        // the new item is laid out.
        updateAddAlternativeContactView();
        for (InviteeItemChangeListener listener : mInviteeItemChangeListeners) {
            listener.onItemInserted(bean.getLoginName());
        }
        if (mRcvGroupChatInviteeAdapter.getDataList().size() > 0) {
            mBtnFinish.setEnabled(true);
            mBtnFinish.setText(String.format(getString(R.string.groupchat_occupant_invite_title_finish_1), mRcvGroupChatInviteeAdapter.getDataList().size()));
        } else {
            mBtnFinish.setEnabled(false);
            mBtnFinish.setText(getString(R.string.groupchat_occupant_invite_title_finish));
        }
        // For the hide-search variant, restores the list page and clears the query.
        if (type == INVITEE_ADD_AND_HIDE_SEARCH_VIEW) {
            updateFragmentView();
        }
    }

    /**
     * Removes the first invitee whose login name matches; a bean that is not in the strip is
     * ignored.
     */
    private void updateRemoveContactView(MivatoUserBean bean) {
        if (bean == null) {
            return;
        }
        int position = -1;
        List<MivatoUserBean> dataList = mRcvGroupChatInviteeAdapter.getDataList();
        for (int i = 0; i < dataList.size(); i++) {
            if (TextUtils.equals(dataList.get(i).getLoginName(), bean.getLoginName())) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }
        mRcvGroupChatInviteeAdapter.getDataList().remove(position);
        mRcvGroupChatInviteeAdapter.notifyItemRemoved(position);
        for (InviteeItemChangeListener listener : mInviteeItemChangeListeners) {
            listener.onItemRemoved(bean.getLoginName());
        }
        // The count-based relayout runs after removal, so it sees the reduced size.
        updateRemoveAlternativeContactView();
        if (mRcvGroupChatInviteeAdapter.getDataList().size() > 0) {
            mBtnFinish.setEnabled(true);
            mBtnFinish.setText(String.format(getString(R.string.groupchat_occupant_invite_title_finish_1), mRcvGroupChatInviteeAdapter.getDataList().size()));
        } else {
            mBtnFinish.setEnabled(false);
            mBtnFinish.setText(getString(R.string.groupchat_occupant_invite_title_finish));
        }

    }

    /**
     * Passes the current invitee names so the all-contacts fragment matches the strip, and records
     * ALL so back and close return to recent.
     */
    private void showAllContactView() {
        ArrayList<String> nameArrayList = new ArrayList<>();
        for (MivatoUserBean userBean : mRcvGroupChatInviteeAdapter.getDataList()) {
            nameArrayList.add(userBean.getLoginName());
        }
        Bundle args = new Bundle();
        args.putStringArrayList(SELECT_ITEMS, nameArrayList);
        args.putInt(FLAG, mFlag);
        args.putString("GroupChatLocalpart", mLocalpart);
        FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mAllContactFragment, args);
        mCurPageType = PageType.ALL;
    }

    private void hideInputView() {
        // Clearing the text runs mTextWatcher, whose empty branch also restores the current page
        // fragment.
        mEtInput.setText(null);
        mEtInput.setVisibility(View.GONE);
        mLlSearch.setVisibility(View.VISIBLE);
        // The keyboard is hidden only if it is reported as shown.
        if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
            SoftKeyboardUtil.hideSoftKeyboard(getActivity(), mEtInput);
        }
    }

    /**
     * Shows the page recorded in mCurPageType; only the all-contacts page is given a new bundle of
     * selections.
     */
    private void updateFragmentView() {
        if (mCurPageType == PageType.RECENT) {
            FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mRecentContactFragment);
        } else if (mCurPageType == PageType.ALL) {
            ArrayList<String> nameArrayList = new ArrayList<>();
            for (MivatoUserBean userBean : mRcvGroupChatInviteeAdapter.getDataList()) {
                nameArrayList.add(userBean.getLoginName());
            }
            Bundle args = new Bundle();
            args.putStringArrayList(SELECT_ITEMS, nameArrayList);
            args.putInt(FLAG, mFlag);
            args.putString("GroupChatLocalpart", mLocalpart);
            FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mAllContactFragment, args);
        }
        // Clearing the query afterwards runs mTextWatcher's empty branch, which hides the input
        // and shows the same page a second time.
        mEtInput.setText(null);
    }

    private void updateAddAlternativeContactView() {
        // The measured width still reflects the strip before the new item. For example, with
        // screen 1000, measured 600, item 100 and minimum 200: 1000-600-100 = 300 > 200, so it
        // wraps; with measured 700 the result is 200, so it is fixed at 800.
        int measuredWidth = mRcvInvitee.getMeasuredWidth();
        if (mScreenWidth - measuredWidth - mMRcvInviteeItemWidth > mSearchLlMinWidth) {
            mRcvInvitee.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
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
    }

    private void updateRemoveAlternativeContactView() {
        // Estimates the strip width as count times item width instead of measuring it, so it stays
        // correct before layout and right after removals.
        if ((mScreenWidth - mMRcvInviteeItemWidth * mRcvGroupChatInviteeAdapter.getDataList().size()) > mSearchLlMinWidth) {
            mRcvInvitee.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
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
    }

    private void search(String factor) {
        // With the fragments created in initView this guard only matters if search runs earlier.
        if (mSearchFragment == null) {
            return;
        }
        ArrayList<String> nameArrayList = new ArrayList<>();
        for (MivatoUserBean userBean : mRcvGroupChatInviteeAdapter.getDataList()) {
            nameArrayList.add(userBean.getLoginName());
        }
        Bundle args = new Bundle();
        args.putStringArrayList(SELECT_ITEMS, nameArrayList);
        args.putInt(FLAG, mFlag);
        args.putString("GroupChatLocalpart", mLocalpart);

        // The search fragment is shown with the current invitee bundle before search(factor) is
        // called on it.
        FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mSearchFragment, args);
        mSearchFragment.search(factor);
    }

    /**
     * No duplicate check is made, so a listener added twice is notified twice per change.
     */
    public void addInviteeItemChangeListener(InviteeItemChangeListener listener) {
        if (mInviteeItemChangeListeners == null) {
            return;
        }
        mInviteeItemChangeListeners.add(listener);
    }

    /**
     * List.remove(Object) removes only the first matching registration.
     */
    public void removeInviteeItemChangeListener(InviteeItemChangeListener listener) {
        if (mInviteeItemChangeListeners == null) {
            return;
        }
        mInviteeItemChangeListeners.remove(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: from all contacts it returns to recent, otherwise the activity
        // finishes; other keys fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurPageType == PageType.ALL) {
                FragmentUtil.showFragment(getActivity(), R.id.fl_fragment_container, mRecentContactFragment);
                mCurPageType = PageType.RECENT;
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The two list pages; search is not a page type and leaves the current value unchanged.
     */
    public enum PageType {
        RECENT,
        ALL
    }

    /**
     * The String passed to both methods is the invitee's login name.
     */
    public interface InviteeItemChangeListener {
        void onItemInserted(String owner);

        void onItemRemoved(String owner);
    }
}
