/*
 * Second registration step, where the user enters the code sent to their phone or email. start()
 * packs the username and mode into arguments for ContainerActivity. initData gives the mode to the
 * presenter and requests a code at once. A successful request starts a Handler-driven resend
 * countdown. The flow is: Next sends the trimmed code for checking, a passing check triggers
 * registration with the device id, and a successful registration opens RegisterSuccessFragment and
 * finishes this screen.
 */
package com.mivato.message.login.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.listener.ClearErrorInfoTextWatcher;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.message.login.contract.IRegisterInputCheckCodeContract;
import com.mivato.message.login.presenter.RegisterInputCheckCodePresenter;
import com.mivato.message.util.DisplayUtil;
import com.mivato.message.util.SystemUtil;

public class RegisterInputCheckCodeFragment extends JMFragment<RegisterInputCheckCodePresenter> implements IRegisterInputCheckCodeContract.IView {
    /**
     * Argument keys shared by start() and initData.
     */
    private static final String USERNAME = "Username";
    private static final String REGISTER_MODE = "RegisterMode";
    private String mUsername;

    /**
     * START begins a countdown and DECREASE continues one. Each message is handled once per
     * MESSAGE_DELAY milliseconds.
     */
    private final int MESSAGE_WHAT_COUNTDOWN_START = 1;
    private final int MESSAGE_WHAT_COUNTDOWN_DECREASE = 2;
    private final int MESSAGE_DELAY = 1000;
    private TextView mTvInfo;
    private EditText mEtCheckCode;
    private TextView mTvCheckCodeFailureInfo;
    private TextView mTvSendCheckCode;
    private Button mBtnNext;

    /**
     * Decremented before it is displayed, so the visible countdown runs from 119 to 1. It is reset
     * to 120 when the countdown ends.
     */
    private int mCountdown = 120;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A START message that arrives while the resend view is disabled is dropped, so a
            // second successful code request does not run two countdown chains at the same time.
            if (!mTvSendCheckCode.isEnabled() && msg.what == MESSAGE_WHAT_COUNTDOWN_START) {
                return true;
            }

            mCountdown--;
            if (mCountdown > 0) {
                mTvSendCheckCode.setEnabled(false);
                // For mCountdown 119 the text is "119 s". The digits span [0, 3) gets 14sp and
                // blue, and the suffix " s" span [3, 5) is gray.
                String star = "" + mCountdown;
                String text = star + " s";
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                int keyColorStartIndex = text.indexOf(star);
                int keyColorEndIndex = text.indexOf(star) + star.length();
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getContext(), 14.0F)), keyColorStartIndex, keyColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff4b7eff), keyColorStartIndex, keyColorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffdcdfe6), keyColorEndIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvSendCheckCode.setText(spannableStringBuilder);
                // Each tick schedules the next one, so the chain continues until the count reaches
                // 0.
                mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN_DECREASE, MESSAGE_DELAY);
            } else {
                // 倒计时完了
                mTvSendCheckCode.setEnabled(true);
                mTvSendCheckCode.setText(getString(R.string.login_btn_send_check_code_text_2));
                // At 0 the resend view is re-enabled with its label, and the counter is restored
                // for the next request.
                mCountdown = 120;
            }

            return true;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the callback does not update views after the fragment is
        // destroyed.
        mHandler.removeMessages(MESSAGE_WHAT_COUNTDOWN_START);
        mHandler.removeMessages(MESSAGE_WHAT_COUNTDOWN_DECREASE);
    }

    @Override
    public void initView() {
        mTvInfo = findViewByID(R.id.tv_info);
        mEtCheckCode = findViewByID(R.id.et_check_code);
        mTvCheckCodeFailureInfo = findViewByID(R.id.tv_check_code_failure_info);
        mTvSendCheckCode = findViewByID(R.id.tv_send_check_code);
        mBtnNext = findViewByID(R.id.btn_next);
    }

    @Override
    public void setListener() {
        findViewByID(R.id.iv_back).setOnClickListener(mOnClickListener);
        mTvSendCheckCode.setOnClickListener(mOnClickListener);
        mBtnNext.setOnClickListener(mOnClickListener);
        // Next is enabled only while the code field is non-empty; the base watcher is given the
        // error view.
        mEtCheckCode.addTextChangedListener(new ClearErrorInfoTextWatcher(mTvCheckCodeFailureInfo) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (TextUtils.isEmpty(mEtCheckCode.getText())) {
                    mBtnNext.setEnabled(false);
                } else {
                    mBtnNext.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // Without arguments mUsername stays null, no code is requested, and the resend click
        // returns early.
        if (null == bundle) {
            return;
        }

        mUsername = bundle.getString(USERNAME);
        // The resend view must be enabled here, or the first START message would be dropped by the
        // guard in the handler.
        mTvSendCheckCode.setEnabled(true);

        // 获取邮箱／手机验证码
        RegisterMode registerMode = (RegisterMode) bundle.getSerializable(REGISTER_MODE);
        // The mode is set on the presenter before the first code request.
        getPresenter().setRegisterMode(registerMode);
        getPresenter().getCheckCode(mUsername);
    }

    @Override
    public void showPhoneNumberRegisterMode() {
        mEtCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtCheckCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // The username must appear literally in the formatted string; its range is located with
        // indexOf and colored.
        String text = getString(R.string.register_input_check_code_tv_info_text, mUsername);
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(0xff327af3), text.indexOf(mUsername), text.indexOf(mUsername) + mUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvInfo.setText(spannable);
    }

    @Override
    public void showEmailRegisterMode() {
        // Email mode uses the same numeric, 10-character code field as phone mode; only the info
        // text differs.
        mEtCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtCheckCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        String text = getString(R.string.register_input_check_code_tv_info_text_2, mUsername);
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(0xff327af3), text.indexOf(mUsername), text.indexOf(mUsername) + mUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvInfo.setText(spannable);
    }

    @Override
    public void getCheckCodeSuccess() {
        // The countdown starts only after the code has been sent successfully; the first visible
        // tick follows one second later.
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN_START, MESSAGE_DELAY);
    }

    @Override
    public void getCheckCodeFailure(Exception e) {
        mTvCheckCodeFailureInfo.setText(e.getMessage());
    }

    @Override
    public void checkCheckCodeSuccess() {
        // Registration follows only after the code check succeeds and sends the username with the
        // device id.
        getPresenter().register(mUsername, SystemUtil.getDeviceId(getContext()));
    }

    @Override
    public void checkCheckCodeFailure(Exception e) {
        mEtCheckCode.setText("");
        // The exception message is shown when present; otherwise a generic error string is used.
        // The field is cleared either way.
        mTvCheckCodeFailureInfo.setText(TextUtils.isEmpty(e.getMessage()) ? getString(R.string.register_tv_check_code_failure_info_text_1) : e.getMessage());
    }

    @Override
    public void registerSuccess(UserBean userBean) {
        RegisterSuccessFragment.start(getContext(), userBean);
        // Finished so that Back from the success screen does not reach this form.
        finish();
    }

    @Override
    public void registerFailure(Exception e) {
        toastShort(e.getMessage());
    }

    @Override
    public void networkError() {
        onNetworkError();
    }

    private void register() {
        // The code is trimmed here, unlike the captcha on the previous screen.
        String checkCode = mEtCheckCode.getText().toString().trim();
        // 先校验邮箱／手机验证码再进行注册
        getPresenter().checkCheckCode(mUsername, checkCode);
    }

    /**
     * Opens this fragment inside ContainerActivity, with username and mode carried as arguments.
     */
    public static void start(Context context, String username, RegisterMode registerMode) {
        Bundle bundle = new Bundle();
        bundle.putString(USERNAME, username);
        bundle.putSerializable(REGISTER_MODE, registerMode);
        context.startActivity(ContainerActivity.getJumpIntent(context,
                RegisterInputCheckCodeFragment.class, bundle));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_input_check_code;
    }

    private View.OnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_next:
                    register();
                    break;
                case R.id.tv_send_check_code:
                    // The resend click is ignored if no username arrived. While a countdown runs,
                    // the view is disabled, so this branch only runs after it ends.
                    if (TextUtils.isEmpty(mUsername)) {
                        return;
                    }
                    // 获取邮箱／手机验证码
                    getPresenter().getCheckCode(mUsername);
            }
        }
    };
}
