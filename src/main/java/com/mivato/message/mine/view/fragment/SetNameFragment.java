package com.mivato.message.mine.view.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.contract.ISetNameContract;
import com.mivato.message.mine.presenter.SetNamePresenter;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

/**
 * Changes the user's nickname. Finish is enabled once the text differs from the current name and
 * is not blank; the screen closes when the server has taken the new name.
 */
public class SetNameFragment extends JMFragment<SetNamePresenter> implements ISetNameContract.IView {
    private EditText mEtInput;
    private Button mBtnFinish;
    private String mOldNickname = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_name;
    }

    @Override
    public void initView() {
        mEtInput = findViewByID(R.id.et_input);
        mBtnFinish = findViewByID(R.id.btn_finish);
        mBtnFinish.setEnabled(false);
        mEtInput.requestFocus();
    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                mBtnFinish.setEnabled(!TextUtils.isEmpty(input) && !input.equals(mOldNickname));
            }
        });
        mBtnFinish.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(getContext(), mEtInput);
                String nickname = mEtInput.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    toastShort(getString(R.string.views_set_name_toast_empty_text));
                    return;
                }
                mBtnFinish.setEnabled(false);
                getPresenter().setNickname(nickname);
            }
        });
    }

    @Override
    public void initData() {
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        if (userBean != null && userBean.getUserName() != null) {
            mOldNickname = userBean.getUserName();
        }
        mEtInput.setText(mOldNickname);
        mEtInput.setFilters(MivatoUtil.getInputFilters(20));
        mEtInput.setSelection(mEtInput.getText().length());
        SoftKeyboardUtil.showSoftKeyboard(getContext(), mEtInput);
    }

    @Override
    public void networkError() {
        mBtnFinish.setEnabled(true);
        onNetworkError();
    }

    @Override
    public void setNicknameSuccess(String nickname) {
        toastShort(getString(R.string.views_set_name_toast_success_text));
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public void setNicknameFailure(Exception e) {
        mBtnFinish.setEnabled(true);
        toastShort(getString(R.string.views_set_name_toast_failure_text));
    }
}
