/*
 * Collects a feedback text, an optional phone number and a type, which is product or opinion, then
 * sends them through the presenter. Two image toggles act as a single choice that can also be
 * cleared. The commit button is enabled only when a type is chosen and the text is longer than 10
 * characters; both the text watcher and the toggle clicks enforce this. The presenter reports back
 * through onFeedBackSuccess or onFeedBackFailure, and both show a toast and close the screen.
 */
package com.mivato.message.mine.view.fragment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.util.JMUtils;
import com.mivato.message.App;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.contract.IFeedbackContract;
import com.mivato.message.mine.presenter.FeedbackPresenter;

public class FeedBackFragment extends JMFragment<FeedbackPresenter> implements IFeedbackContract.IView {

    private TextView mTvCommit;
    private EditText mEditContent, mEitPhoneNumber;
    private ImageView mIvProduct, mIvFeedback;
    /**
     * The click handlers clear one flag before toggling the other, so at most one of these is
     * true.
     */
    private boolean mIsSelectProduct, mIsSelectFeedback;
    private TextView mTvCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void initView() {
        mTvCommit = findViewByID(R.id.btn_commit);
        mIvProduct = findViewByID(R.id.iv_product);
        mIvFeedback = findViewByID(R.id.iv_feedback);
        mTvCount = findViewByID(R.id.tv_count);
        mEditContent = findViewByID(R.id.edt_content);
        mEitPhoneNumber = findViewByID(R.id.edt_phone_number);
    }

    @Override
    public void setListener() {
        // Caps the feedback text at 500 characters and the phone number at 11.
        mEditContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        mEitPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        findViewByID(R.id.iv_go_back).setOnClickListener(mOnclickListener);
        mTvCommit.setOnClickListener(mOnclickListener);
        mIvProduct.setOnClickListener(mOnclickListener);
        mIvFeedback.setOnClickListener(mOnclickListener);
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvCount.setText(String.format(getString(R.string.feedback_count_text), s.length()));
                // At 10 characters or fewer the button is always disabled. Above 10 it is enabled
                // only if a type is chosen; otherwise it keeps its current, disabled state.
                if (s.length() > 10) {
                    if (mIsSelectFeedback || mIsSelectProduct) {
                        mTvCommit.setEnabled(true);
                    }
                } else {
                    mTvCommit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        mTvCount.setText(String.format(getString(R.string.feedback_count_text), 0));
    }

    /**
     * 点击了意见反馈
     */
    private void onClickFeedback(boolean isSelected) {
        // If the item is already selected, it is cleared whatever the argument. If not, it is
        // selected only when isSelected is true. Passing false therefore only ever clears it.
        if (mIsSelectFeedback) {
            mIvFeedback.setImageResource(R.drawable.mine_feedback_unselect);
            mIsSelectFeedback = !mIsSelectFeedback;
        } else if (isSelected) {
            mIvFeedback.setImageResource(R.drawable.mine_feedback_selected);
            mIsSelectFeedback = !mIsSelectFeedback;
        }
    }

    /**
     * 点击了产品反馈
     */
    private void onClickProduct(boolean isSelected) {
        if (mIsSelectProduct) {
            mIvProduct.setImageResource(R.drawable.mine_feedback_unselect);
            mIsSelectProduct = !mIsSelectProduct;
        } else if (isSelected) {
            mIvProduct.setImageResource(R.drawable.mine_feedback_selected);
            mIsSelectProduct = !mIsSelectProduct;
        }
    }

    private PreventRepeatOnClickListener mOnclickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            switch (v.getId()) {
                //返回
                case R.id.iv_go_back:
                    finish();
                    break;
                //提交
                case R.id.btn_commit:
                    UserBean userBean = JMClient.SINGLETON.getUserBean();
                    // The type is "1" for product and "2" otherwise, which means opinion feedback,
                    // since commit needs one type chosen.
                    getPresenter().feedBackInfo(String.valueOf(userBean.getId()), mIsSelectProduct ? "1" : "2", mEditContent.getText().toString(), mEitPhoneNumber.getText().toString()
                            , userBean.getToken(), userBean.getTokenExpires(), JMUtils.getDeviceId(App.getInstance()));
                    break;
                // 产品反馈
                case R.id.iv_product:
                    // The other type is cleared first, then product is toggled. Tapping an already
                    // selected product clears it and disables commit.
                    onClickFeedback(false);
                    onClickProduct(true);
                    if (mIsSelectProduct) {
                        // The same over-10 rule as the text watcher is applied, so a long enough
                        // text enables commit as soon as a type is picked.
                        if (mEditContent.getText().length() > 10) {
                            mTvCommit.setEnabled(true);
                        }
                    } else {
                        mTvCommit.setEnabled(false);
                    }
                    break;
                // 意见反馈
                case R.id.iv_feedback:
                    // Mirrors the product case: product is cleared first, then the opinion type is
                    // toggled.
                    onClickProduct(false);
                    onClickFeedback(true);
                    if (mIsSelectFeedback) {
                        if (mEditContent.getText().length() > 10) {
                            mTvCommit.setEnabled(true);
                        }
                    } else {
                        mTvCommit.setEnabled(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onFeedBackSuccess() {
        //上传成功
        toastShort(getString(R.string.feedback_success_text));
        finish();
    }

    @Override
    public void onFeedBackFailure(Exception e) {
        //上传失败
        toastShort(getString(R.string.feedback_failure_text));
        // Failure also closes the screen after its toast, so the typed text is not kept for a
        // retry.
        finish();
    }
}
