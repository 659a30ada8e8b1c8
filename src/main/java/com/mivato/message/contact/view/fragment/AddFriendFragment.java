package com.mivato.message.contact.view.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.contact.contract.IAddFriendContract;
import com.mivato.message.contact.presenter.AddFriendPresenter;
import com.mivato.message.listener.ClearErrorInfoTextWatcher;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

/**
 * Finds a person by account to add as a friend. A found user is shown as one row, which opens the
 * user's detail page; from there the friend request is sent.
 */
public class AddFriendFragment extends JMFragment<AddFriendPresenter> implements IAddFriendContract.IView {
    private EditText mEtContent;
    private Button mBtnSearch;
    private View mLlResult;
    private ImageView mIvHeadImg;
    private TextView mTvNickname;
    private TextView mTvLoginName;
    private TextView mTvNoResult;
    private UserDetailBean mUserDetailBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_friend;
    }

    @Override
    public void initView() {
        mEtContent = findViewByID(R.id.et_content);
        mBtnSearch = findViewByID(R.id.btn_search);
        mLlResult = findViewByID(R.id.ll_result);
        mIvHeadImg = findViewByID(R.id.iv_head_img);
        mTvNickname = findViewByID(R.id.tv_nickname);
        mTvLoginName = findViewByID(R.id.tv_login_name);
        mTvNoResult = findViewByID(R.id.tv_no_result);
        mBtnSearch.setEnabled(false);
        mEtContent.setFilters(MivatoUtil.getInputFilters(100));
        mEtContent.requestFocus();
        SoftKeyboardUtil.showSoftKeyboard(getContext(), mEtContent);
    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        // A new keyword hides the previous result until the next search.
        mEtContent.addTextChangedListener(new ClearErrorInfoTextWatcher(null) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mBtnSearch.setEnabled(!TextUtils.isEmpty(mEtContent.getText().toString().trim()));
                mLlResult.setVisibility(View.GONE);
                mTvNoResult.setVisibility(View.GONE);
            }
        });
        mEtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        mBtnSearch.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                search();
            }
        });
        mLlResult.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                if (mUserDetailBean != null) {
                    UserDetailFragment.start(getContext(), mUserDetailBean.getLoginName());
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    private void search() {
        String keyword = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        SoftKeyboardUtil.hideSoftKeyboard(getContext(), mEtContent);
        try {
            getPresenter().getUserInfo(keyword);
        } catch (NullPointerException e) {
            // The model throws when no one is logged in.
            getUserInfoFailure(e);
        }
    }

    @Override
    public void getUserInfoSuccess(UserDetailBean userDetailBean) {
        mUserDetailBean = userDetailBean;
        if (userDetailBean == null) {
            mLlResult.setVisibility(View.GONE);
            mTvNoResult.setVisibility(View.VISIBLE);
            return;
        }
        MivatoUtil.loadHeadImg(getContext(), userDetailBean.getHeadImg(), mIvHeadImg);
        mTvNickname.setText(userDetailBean.getDisplayName());
        mTvLoginName.setText(getString(R.string.views_add_friend_tv_login_name_text, userDetailBean.getLoginName()));
        mTvNoResult.setVisibility(View.GONE);
        mLlResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void getUserInfoFailure(Exception e) {
        mUserDetailBean = null;
        mLlResult.setVisibility(View.GONE);
        mTvNoResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void networkError() {
        onNetworkError();
    }
}
