/*
 * Shows a group chat's members so the user can pick one and confirm handing the group over to
 * them. initView builds the list with sticky letter headers, setListener wires search, the side
 * letter bar, row selection and the confirm button, and initData asks the presenter for members.
 * The presenter answers through getOccupantsSuccess, getOccupantsFailed and matchOccupantsSuccess.
 * The chosen member's login name lives in mCheckedLoginName and is re-applied to the checked flags
 * whenever the adapter gets a new list. Confirm opens a bottom dialog whose confirm button calls
 * transferOwner, posts an EventBus event and closes the page.
 */
package com.mivato.message.chat.view.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatTransferContract;
import com.mivato.message.chat.presenter.GroupChatTransferPresenter;
import com.mivato.message.chat.view.adapter.RcvGroupChatTransferOccupantsAdapter;
import com.mivato.message.contact.view.widget.SiderBarView;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 群聊转让界面
 */
public class GroupChatTransferFragment extends JMFragment<GroupChatTransferPresenter> implements IGroupChatTransferContract.IView {
    /**
     * Enabled after a member is picked; disabled when search results are empty or nothing is
     * picked. Pressing it opens the transfer dialog.
     */
    private Button mBtnConfirm;
    private EditText mEtInput;
    private LinearLayout mLlHint;
    private LinearLayout mLlInput;
    private ImageView mIvClear;
    private RecyclerView mRcvOccupants;
    private RcvGroupChatTransferOccupantsAdapter mOccupantsAdapter;

    /**
     * Created lazily by showPop on the first side bar touch and reused afterwards to show the
     * touched letter beside the bar.
     */
    private PopupWindow mPopupWindow;
    /**
     * Content view of mPopupWindow; it is measured once at creation, and that measured size is
     * reused for every later placement.
     */
    private View mMPupContentView;
    private TextView mMsSelectText;
    private SiderBarView mSiderBarView;
    /**
     * Container of the side letter bar; hidden together with the list on load failure or empty
     * search results.
     */
    private View mSiderView;
    private LinearLayout mLlSearchResultEmpty;
    private RelativeLayout mRl_transfer;
    /**
     * Built on the first confirm press and reused; its content view is re-inflated on each
     * showTransferDialog call, and it is dismissed in onDestroy.
     */
    private Dialog mDialogTransfer;
    private LinearLayout mLlDataError;

    /**
     * Null or empty means nothing is picked. Every list handed to the adapter has its checked
     * flags recomputed from this name, so a pick survives filtering and clearing the query.
     */
    private String mCheckedLoginName;//记录选中用户的登录名
    /**
     * Source list for searches and the list restored when the query is cleared; it stays empty if
     * the load returned no members.
     */
    private List<MivatoUserBean> mAllOccupants = new ArrayList<>();//所有群成员
    private List<String> mAllLetters = new ArrayList<>();//所有群成员的索引字母
    private View mRootView;

    /**
     * Group identifier read from the fragment arguments; sent to the presenter both for loading
     * members and for the transfer.
     */
    private String mLocalpart;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_groupchat_transfer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when confirm was never pressed, since the dialog is created on demand.
        if (mDialogTransfer != null) {
            mDialogTransfer.dismiss();
        }
    }

    @Override
    public void initView() {
        // The arguments must carry this key; without it a null identifier is passed to every
        // presenter call.
        mLocalpart = getArguments().getString("GroupChatLocalpart");

        mBtnConfirm = (Button) findViewByID(R.id.btn_confirm);
        mEtInput = (EditText) findViewByID(R.id.et_input);
        mLlHint = (LinearLayout) findViewByID(R.id.ll_hint);
        mLlInput = (LinearLayout) findViewByID(R.id.ll_input);
        mIvClear = (ImageView) findViewByID(R.id.iv_clear);
        mRcvOccupants = (RecyclerView) findViewByID(R.id.rcv_occupants);
        mSiderView = findViewByID(R.id.ll_slider);
        mRcvOccupants.setLayoutManager(new LinearLayoutManager(getContext()));
        mOccupantsAdapter = new RcvGroupChatTransferOccupantsAdapter(getContext());
        mRcvOccupants.setAdapter(mOccupantsAdapter);
        mSiderBarView = (SiderBarView) findViewByID(R.id.sbv_contract);
        mLlSearchResultEmpty = (LinearLayout) findViewByID(R.id.ll_search_result_empty);
        mRl_transfer = (RelativeLayout) findViewByID(R.id.rl_transfer);
        mLlDataError = (LinearLayout) findViewByID(R.id.ll_data_error);

        // Returns the header text for a row, which is the member's getPt value, or null when the
        // list is empty or the position is out of range, e.g. position 5 with 5 rows gives null.
        // It reads the RecyclerView's current adapter, so it follows whichever list was set last.
        StickyDecoration decoration = new StickyDecoration() {
            @Override
            public String getStickyHeaderName(int position) {
                RcvGroupChatTransferOccupantsAdapter adapter = (RcvGroupChatTransferOccupantsAdapter) mRcvOccupants.getAdapter();
                String title;
                if (adapter.getDataList().size() == 0
                        || position >= adapter.getDataList().size()
                        || position < 0) {
                    title = null;
                } else {
                    MivatoUserBean mivatoUserBean = (MivatoUserBean) adapter.getDataList().get(position);
                    title = mivatoUserBean.getPt();
                }
                return title;
            }
        };

        decoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px65));
        decoration.setColor(0xfff0f1f4);
        decoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
        decoration.setTextColor(0xff666666);
        decoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));

        mRcvOccupants.addItemDecoration(decoration);

        // 关闭局部刷新时的变化动画
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) mRcvOccupants.getItemAnimator();
        // Without this, notifyItemChanged from the row click listener would cross-fade each
        // changed row; the cast above requires the list to keep its default item animator.
        itemAnimator.setSupportsChangeAnimations(false);
    }

    @Override
    public void setListener() {
        // 添加输入框的过滤规则
        mEtInput.setFilters(MivatoUtil.getInputFilters(500));

        mOccupantsAdapter.setOnItemClickListener(mIOccupantsAdapterItemClickListener);
        findViewByID(R.id.iv_back).setOnClickListener(
                new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        finish();
                    }
                }
        );
        findViewByID(R.id.rl_search).setOnClickListener(
                new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        /*显示输入法*/
                        mLlHint.setVisibility(View.GONE);
                        // Swaps the static hint for the real input row, then focuses the field so
                        // the keyboard opens on it.
                        mLlInput.setVisibility(View.VISIBLE);
                        mEtInput.requestFocus();
                        SoftKeyboardUtil.showSoftKeyboard(getContext(), mEtInput);
                    }
                }
        );
        mBtnConfirm.setOnClickListener(
                new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // The keyboard is closed before the dialog opens, because the dialog is
                        // pinned to the bottom of the window.
                        if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                            SoftKeyboardUtil.hideSoftKeyboard(getActivity(), mEtInput);
                        }
                        showTransferDialog();
                    }
                }
        );
        mEtInput.addTextChangedListener(mTextWatcher);
        mSiderBarView.setOnSideBarTouchListener(new SiderBarView.SideBarTouchListener() {
            @Override
            public void onTouch(String letter, Boolean show, int y) {
                // The popup is shown or hidden first according to the touch state; the list then
                // jumps to the letter's section.
                showPop(letter, y, show);
                //滚动RecyclerView的显示区域,显示索引处的内容
                int position = mOccupantsAdapter.getPositionForSection(letter);
                // -1 means no row has this letter, and the list stays where it is; offset 0 puts
                // the section's first row at the top.
                if (position != -1) {
                    LinearLayoutManager manager = (LinearLayoutManager) mRcvOccupants.getLayoutManager();
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        // Watching the decor view's layout passes lets mOnGlobalLayoutListener track the window's
        // visible height.
        mRootView = getActivity().getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // 滚动列表时收起软键盘
        mRcvOccupants.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change closes an open keyboard, so dragging the list never
                // leaves it covering rows.
                if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                    SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                }
            }
        });

        // 清除键的事件
        mIvClear.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Clearing the text triggers mTextWatcher, which restores the full list; the next
                // line re-applies the button state from the current pick.
                mEtInput.setText(null);
                mBtnConfirm.setEnabled(!TextUtils.isEmpty(mCheckedLoginName));
            }
        });

        // 重新请求数据的按钮
        mLlDataError.findViewById(R.id.btn_try_again).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Retry sends the same request as initData, and the answer arrives again in
                // getOccupantsSuccess or getOccupantsFailed.
                getPresenter().getOccupants(mLocalpart);
            }
        });
    }

    @Override
    public void initData() {
        getPresenter().getOccupants(mLocalpart);
    }

    @Override
    public void getOccupantsSuccess(List<MivatoUserBean> occupants, List<String> letters) {
        // Returns without touching any view when the list view is not bound.
        if (mRcvOccupants == null) return;
        mLlDataError.setVisibility(View.GONE);
        mRl_transfer.setVisibility(View.VISIBLE);
        // A non-empty result becomes the search source and letter index, sizes the side bar and
        // fills the adapter; an empty result leaves mAllOccupants as it was.
        if (occupants != null && occupants.size() != 0) {
            mSiderView.setVisibility(View.VISIBLE);
            // The lists are kept by reference, so later changes to checked flags act on these same
            // objects.
            this.mAllOccupants = occupants;
            this.mAllLetters = letters;
            mSiderBarView.setLetters(letters);
            /*动态设置布局高度*/
            ViewGroup.LayoutParams layoutParams = mSiderBarView.getLayoutParams();
            // The bar's height is set from getRealHeight so it fits the current letter set rather
            // than the layout's fixed height.
            layoutParams.height = mSiderBarView.getRealHeight();
            mSiderBarView.setLayoutParams(layoutParams);
            mOccupantsAdapter.setDataList(occupants);
        } else {
            mLlSearchResultEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void getOccupantsFailed(Exception e) {
        // Hides the list area and the side bar and shows the error view whose retry button reloads
        // the members.
        mSiderView.setVisibility(View.GONE);
        mRl_transfer.setVisibility(View.GONE);
        mLlDataError.setVisibility(View.VISIBLE);
    }

    @Override
    public void matchOccupantsSuccess(List<MivatoUserBean> occupants, List<String> letters) {
        if (mRcvOccupants == null) return;
        // With results, the pick is re-applied and the list shown; with none, the list and bar are
        // hidden and confirm is disabled.
        if (occupants != null && occupants.size() > 0) {
            // When something is picked, each result's flag is set to whether its login name
            // matches; e.g. picked "a" with results a and b checks a and unchecks b. With no pick
            // the flags are left alone.
            if (!TextUtils.isEmpty(mCheckedLoginName)) {
                for (MivatoUserBean occupant : occupants) {
                    occupant.setChecked(TextUtils.equals(mCheckedLoginName, occupant.getLoginName()));
                }
            }
            mBtnConfirm.setEnabled(!TextUtils.isEmpty(mCheckedLoginName));
            mRcvOccupants.setVisibility(View.VISIBLE);
            mLlSearchResultEmpty.setVisibility(View.GONE);
            mSiderView.setVisibility(View.VISIBLE);
            mRl_transfer.setVisibility(View.VISIBLE);
            mSiderBarView.setLetters(letters);

            /*动态设置布局高度*/
            ViewGroup.LayoutParams layoutParams = mSiderBarView.getLayoutParams();
            layoutParams.height = mSiderBarView.getRealHeight();
            mSiderBarView.setLayoutParams(layoutParams);
            mOccupantsAdapter.setDataList(occupants);
        } else {
            mSiderView.setVisibility(View.GONE);
            mRcvOccupants.setVisibility(View.GONE);
            mLlSearchResultEmpty.setVisibility(View.VISIBLE);
            mBtnConfirm.setEnabled(false);
        }
    }


    @Override
    public void networkError() {
        onNetworkError();
    }

    /**
     * Records the tapped member's login name, then walks the adapter's current list, checking the
     * matching row and unchecking the others. It notifies only rows whose flag actually flips;
     * switching from row 2 to row 5 redraws just those two rows.
     */
    private IOnItemClickListener<MivatoUserBean> mIOccupantsAdapterItemClickListener = new IOnItemClickListener<MivatoUserBean>() {
        @Override
        public void onItemClick(BaseViewHolder holder, MivatoUserBean mivatoUserBean, int position) {
            // A null item is ignored, leaving the current pick unchanged.
            if (mivatoUserBean == null) return;
            if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                SoftKeyboardUtil.hideSoftKeyboard(getActivity());
            }

            mCheckedLoginName = mivatoUserBean.getLoginName();
            List<MivatoUserBean> occupants = mOccupantsAdapter.getDataList();
            for (int i = 0; i < occupants.size(); i++) {
                MivatoUserBean occupant = occupants.get(i);
                if (TextUtils.equals(mCheckedLoginName, occupant.getLoginName())) {
                    if (!occupant.isChecked()) {
                        occupant.setChecked(true);
                        mOccupantsAdapter.notifyItemChanged(i);
                    }
                } else {
                    if (occupant.isChecked()) {
                        occupant.setChecked(false);
                        mOccupantsAdapter.notifyItemChanged(i);
                    }
                }
            }
            // A member is now picked, so confirm is always enabled here.
            mBtnConfirm.setEnabled(true);
        }
    };

    /**
     * An empty query restores the full list with the current pick; any other text shows the clear
     * icon and asks the presenter to filter mAllOccupants, with results coming back through
     * matchOccupantsSuccess.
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
            if (TextUtils.isEmpty(s)) {
                mLlSearchResultEmpty.setVisibility(View.GONE);
                mRcvOccupants.setVisibility(View.VISIBLE);
                // With no loaded members there is nothing to restore, so confirm and the side bar
                // stay off.
                if (mAllOccupants.size() > 0) {
                    /*解决搜索的时候设置禁用，但是选中并不消失的情况*/
                    mBtnConfirm.setEnabled(!TextUtils.isEmpty(mCheckedLoginName));
                    mSiderView.setVisibility(View.VISIBLE);
                    /*动态设置布局高度*/
                    mSiderBarView.setLetters(mAllLetters);
                    ViewGroup.LayoutParams layoutParams = mSiderBarView.getLayoutParams();
                    layoutParams.height = mSiderBarView.getRealHeight();
                    mSiderBarView.setLayoutParams(layoutParams);
                    // getAllMembers re-applies the pick to the full list before it returns to the
                    // adapter.
                    mOccupantsAdapter.setDataList(getAllMembers());
                } else {
                    mBtnConfirm.setEnabled(false);
                    mSiderView.setVisibility(View.GONE);
                }

                // The clear icon is shown only while the field has text.
                mIvClear.setVisibility(View.GONE);
                return;
            }
            mIvClear.setVisibility(View.VISIBLE);
            // Filtering always runs against the full list, never the previous results, so deleting
            // characters widens the match again.
            getPresenter().matchOccupants(s.toString(), mAllOccupants);
        }
    };

    /**
     * With show true it creates the popup once, sets the letter and places the popup left of the
     * side bar; with show false it dismisses the popup if one exists.
     */
    private void showPop(String letter, int y, Boolean show) {
        if (show) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow();
                mMPupContentView = LayoutInflater.from(getContext()).inflate(R.layout.ppw_contract_sider_view, null);
                mMsSelectText = (TextView) mMPupContentView.findViewById(R.id.tv_side_select);
                mPopupWindow.setContentView(mMPupContentView);
                // measure(0, 0) passes an unspecified spec for both sides, so the content takes
                // its natural size, which then becomes the popup size.
                mMPupContentView.measure(0, 0);
                int width = mMPupContentView.getMeasuredWidth();
                int height = mMPupContentView.getMeasuredHeight();
                mPopupWindow.setWidth(width);
                mPopupWindow.setHeight(height);
                // Focusable plus outside touchable lets a tap elsewhere close the popup.
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
            }
            mMsSelectText.setText(letter);
            // 指示点的中心点就是当前点击的点
            int realY = y + mMPupContentView.getMeasuredHeight() / 2;
            int width = mMPupContentView.getMeasuredWidth();
            int[] poss = MivatoUtil.calculatePopWindowPos(mSiderBarView, mMPupContentView);
            // A popup that is already showing is moved with update; otherwise it is shown for the
            // first time at the same computed spot.
            if (mPopupWindow.isShowing()) {
                /*poss中存储的是弹窗的左上角位置,要在点击点的左边居中展示,所以要减去内容的宽度*/
                mPopupWindow.update(poss[0] - width, poss[1] - realY, mMPupContentView.getMeasuredWidth(), mMPupContentView.getMeasuredHeight());
            } else {
                mPopupWindow.showAtLocation(mSiderBarView, Gravity.START | Gravity.TOP,
                        poss[0] - width, poss[1] - realY);
            }
        } else {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Re-inflates the dialog content on every call, so the click handlers always read the current
     * mCheckedLoginName.
     */
    private void showTransferDialog() {
        if (mDialogTransfer == null) {
            mDialogTransfer = new Dialog(getContext(), R.style.GroupChatLeave);
        }
        View mLeaveDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_leave_groupchat, null);
        ((TextView) mLeaveDialogView.findViewById(R.id.tv_warning)).setText(getString(R.string.groupchat_transfer_tv_warning));
        mLeaveDialogView.findViewById(R.id.tv_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                mDialogTransfer.dismiss();
                // 没有选中成员时直接关闭当前页
                if (TextUtils.isEmpty(mCheckedLoginName)) {
                    finish();
                    return;
                }

                /*发起转让，通知其他页面后关闭当前页*/
                getPresenter().transferOwner(mLocalpart, mCheckedLoginName);
                EventBus.getDefault().post(new EventBusEntity<>(303));
                finish();
            }
        });

        mLeaveDialogView.findViewById(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                mDialogTransfer.dismiss();
            }
        });

        mDialogTransfer.setContentView(mLeaveDialogView);
        Window window = mDialogTransfer.getWindow();
        // Full width at the bottom of the screen, with a transparent window background so only the
        // inflated layout's own background shows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogTransfer.setCancelable(true);
        mDialogTransfer.show();
    }

    /*所有成员的会把选中的那个设置成选中状态*/
    private List<MivatoUserBean> getAllMembers() {
        if (TextUtils.isEmpty(mCheckedLoginName)) {
            return mAllOccupants;
        }
        for (MivatoUserBean occupant : mAllOccupants) {
            if (TextUtils.equals(occupant.getLoginName(), mCheckedLoginName)) {
                occupant.setChecked(true);
            } else {
                occupant.setChecked(false);
            }
        }
        return mAllOccupants;
    }


    /**
     * Zero means not yet recorded; the first layout pass stores the visible height here.
     */
    int mRootViewVisibleHeight;
    /**
     * Compares the current visible frame height with the stored one and stores the new height only
     * when it differs by more than 200 px either way. E.g. stored 1800 and new 1000 store 1000;
     * stored 1800 and new 1700 keep 1800.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            final Rect r = new Rect();
            // 获取窗口当前可见区域
            mRootView.getWindowVisibleDisplayFrame(r);

            int rootViewVisibleHeight = r.height();
            /*第一次进来记录可见区域高度*/
            if (mRootViewVisibleHeight == 0) {
                mRootViewVisibleHeight = rootViewVisibleHeight;
                return;
            }

            /* 键盘状态没有改变*/
            if (mRootViewVisibleHeight == rootViewVisibleHeight) {
                return;
            }

            // 因为全局变量存储的显示高度减去 这次的显示高度大于200则说明
            //显示区域变小,即键盘已经弹出
            if (mRootViewVisibleHeight - rootViewVisibleHeight > 200) {
                mRootViewVisibleHeight = rootViewVisibleHeight;
                return;
            }

            // 否则说明显示区域增大,即键盘收起了
            if (rootViewVisibleHeight - mRootViewVisibleHeight > 200) {
                mRootViewVisibleHeight = rootViewVisibleHeight;
            }
        }
    };
}
