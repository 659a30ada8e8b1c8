/*
 * First registration step, where the user enters a phone number or an email address plus an image
 * captcha. The register button is enabled only while both fields are non-empty. A click first
 * checks the username format locally, then asks the presenter to verify the captcha. On success it
 * asks whether the user exists and opens either UserExistFragment or
 * RegisterInputCheckCodeFragment, finishing this screen. The current mode is read from the
 * presenter, and the two show...Mode callbacks reconfigure and clear the username field whenever
 * the mode is switched.
 */
package com.mivato.message.login.view.fragment;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.R;
import com.mivato.message.WebActivity;
import com.mivato.message.base.JMFragment;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.listener.ClearErrorInfoTextWatcher;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.message.login.contract.IRegisterContract;
import com.mivato.message.login.presenter.RegisterPresenter;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

/**
 * View half of the register contract: it reads input, validates its shape and hands every server
 * check to RegisterPresenter, whose callbacks drive navigation.
 */
public class RegisterFragment extends JMFragment<RegisterPresenter> implements IRegisterContract.IView {
    private EditText mEtUsername;
    private TextView mTvUsernameFailureInfo;
    private EditText mEtPictureCheckCode;
    private ImageView mIvPictureCheckCode;
    private TextView mTvPictureCheckCodeFailureInfo;
    private Button mBtnRegister;
    private TextView mTvChangeRegisterMode;

    @Override
    public void initView() {
        mEtUsername = findViewByID(R.id.et_username);
        mTvUsernameFailureInfo = findViewByID(R.id.tv_username_failure_info);
        mEtPictureCheckCode = findViewByID(R.id.et_picture_check_code);
        mIvPictureCheckCode = findViewByID(R.id.iv_picture_check_code);
        mTvPictureCheckCodeFailureInfo = findViewByID(R.id.tv_picture_check_code_failure_info);
        mBtnRegister = findViewByID(R.id.btn_register);
        TextView tvAgreement = findViewByID(R.id.tv_agreement);
        initAgreementView(tvAgreement);
        mTvChangeRegisterMode = findViewByID(R.id.tv_change_register_mode);
    }

    @Override
    public void setListener() {
        mEtPictureCheckCode.setFilters(MivatoUtil.getInputFilters(10));
        // These settings match what showPhoneNumberRegisterMode applies (numeric keyboard,
        // 20-character cap), so the field starts out configured for phone numbers.
        mEtUsername.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        findViewByID(R.id.iv_back).setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_change_register_mode).setOnClickListener(mOnClickListener);
        mIvPictureCheckCode.setOnClickListener(mOnClickListener);

        // One watcher instance is added to both fields. Typing in either field clears the captcha
        // error text and re-evaluates whether the register button may be enabled.
        ClearErrorInfoTextWatcher etUsernameTextWatcher = new ClearErrorInfoTextWatcher(mTvUsernameFailureInfo) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mTvPictureCheckCodeFailureInfo.setText("");

                // Only emptiness is checked here; the length and "@" checks wait until the button
                // is clicked, so the button can be enabled for input that will still be rejected.
                if (btnRegisterEnable()) {
                    mBtnRegister.setEnabled(true);
                } else {
                    mBtnRegister.setEnabled(false);
                }
            }
        };
        mEtUsername.addTextChangedListener(etUsernameTextWatcher);
        mEtPictureCheckCode.addTextChangedListener(etUsernameTextWatcher);

        mBtnRegister.setOnClickListener(mOnClickListener);
        // Tapping the background layout only dismisses the keyboard if it is showing.
        findViewByID(R.id.rl_register).setOnClickListener(mOnClickListener);
    }

    @Override
    public void initData() {
        // 获取图片验证码
        ImageLoadUtil.SINGLETON.loadImage(getContext(),
                UrlConstant.getGetPictureCheckCodeUrl() + "?currentTime=" + System.currentTimeMillis(), mIvPictureCheckCode);
    }

    /**
     * 校验图片验证码
     */
    private void checkPictureCheckCode() {
        // Format gate before any network call. In phone mode, "1380013800" (10 characters) is
        // rejected and an 11-character entry passes. In email mode, any text containing "@"
        // passes, for example "a@". A failure shows the mode's error text and returns without
        // contacting the presenter.
        if (getPresenter().getRegisterMode() == RegisterMode.PHONE_NUMBER) {
            if (mEtUsername.getText().length() != 11) {
                mTvUsernameFailureInfo.setText(getString(R.string.register_tv_username_failure_info_text));
                return;
            }
        } else {
            if (!mEtUsername.getText().toString().contains("@")) {
                mTvUsernameFailureInfo.setText(getString(R.string.register_tv_username_failure_info_text_2));
                return;
            }
        }

        // The captcha is sent exactly as typed, without trimming.
        String pictureCheckCode = mEtPictureCheckCode.getText().toString();
        // 校验图片验证码
        getPresenter().checkPictureCheckCode(pictureCheckCode);
    }

    @Override
    public void showPhoneNumberRegisterMode() {
        // The filter is replaced first so the 20-character cap is in force before the field is
        // cleared. Clearing both fields also disables the register button through the shared
        // watcher.
        mEtUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mEtUsername.setText("");
        mEtUsername.setHint(getString(R.string.register_et_username_hint));
        mEtUsername.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtPictureCheckCode.setText("");
        mTvChangeRegisterMode.setText(getString(R.string.register_tv_change_register_mode_text));
    }

    @Override
    public void showEmailRegisterMode() {
        // Email addresses get a 50-character cap instead of the 20 used for phone numbers.
        mEtUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mEtUsername.setText("");
        mEtUsername.setHint(getString(R.string.register_et_username_hint_2));
        mEtUsername.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // 需设置数字类型的键盘的监听器才能输入字母
        mEtUsername.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.-_"));
        mEtPictureCheckCode.setText("");
        mTvChangeRegisterMode.setText(getString(R.string.register_tv_change_register_mode_text_2));
    }

    @Override
    public void checkPictureCheckCodeSuccess() {
        // 判断用户是否存在
        getPresenter().judgeUserExist(mEtUsername.getText().toString());
    }

    @Override
    public void checkPictureCheckCodeFailure(Exception e) {
        // The wrong code is cleared and a new image is loaded, so the next attempt is made against
        // a fresh picture.
        mEtPictureCheckCode.setText("");
        mTvPictureCheckCodeFailureInfo.setText(getString(R.string.register_wrong_check_code));
        // 刷新验证码
        ImageLoadUtil.SINGLETON.loadImage(getContext(),
                UrlConstant.getGetPictureCheckCodeUrl() + "?currentTime=" + System.currentTimeMillis(), mIvPictureCheckCode);
    }

    @Override
    public void userExist(UserBean userBean, RegisterMode registerMode) {
        // Finishing after starting the next screen means Back does not return to this form.
        UserExistFragment.start(getContext(), userBean, registerMode);
        finish();
    }

    @Override
    public void userNotExist(RegisterMode registerMode) {
        // The username is passed on exactly as typed; the next screen uses it both to request and
        // to verify the emailed or texted code.
        RegisterInputCheckCodeFragment.start(getContext(), mEtUsername.getText().toString(), registerMode);
        finish();
    }

    @Override
    public void networkError() {
        // 网络出错提示页面
        onNetworkError();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    public int initStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Every click on this screen goes through onNotRepeatClick and is dispatched by view id.
     */
    private View.OnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_picture_check_code:
                    // 刷新验证码为防止图片缓存 地址后面加了个时间戳
                    ImageLoadUtil.SINGLETON.loadImage(getContext(),
                            UrlConstant.getGetPictureCheckCodeUrl() + "?currentTime=" + System.currentTimeMillis(), mIvPictureCheckCode);
                    break;
                case R.id.rl_register:
                    // The keyboard is hidden only if it is currently showing.
                    if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                    }
                    break;
                case R.id.btn_register:
                    // The keyboard is hidden before validation so that the error text or the next
                    // screen is not covered.
                    SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                    checkPictureCheckCode();
                    break;
                case R.id.ll_change_register_mode:
                    // 切换注册方式
                    getPresenter().changeRegisterMode();
                    break;
            }
        }
    };

    /**
     * Returns true only when both the username and the captcha contain at least one character.
     */
    private boolean btnRegisterEnable() {
        if (TextUtils.isEmpty(mEtUsername.getText())) {
            return false;
        }
        if (TextUtils.isEmpty(mEtPictureCheckCode.getText())) {
            return false;
        }

        return true;
    }

    private void initAgreementView(TextView tvAgreement) {
        final String agreementText = tvAgreement.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agreementText);
        // 用户协议
        final String userAgreementText = getString(R.string.register_user_agreement_text);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(getContext(), UrlConstant.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // A transparent highlight stops the link from flashing a background color when it
                // is tapped.
                tvAgreement.setHighlightColor(Color.TRANSPARENT);
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        }, agreementText.indexOf(userAgreementText), agreementText.indexOf(userAgreementText) + userAgreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link is colored separately because updateDrawState here only removes the underline
        // and keeps the default link color.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff327af3),
                agreementText.indexOf(userAgreementText),
                agreementText.indexOf(userAgreementText) + userAgreementText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 隐私声明
        final String privacyPolicyText = getString(R.string.register_privacy_policy_text);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(getContext(), UrlConstant.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                tvAgreement.setHighlightColor(Color.TRANSPARENT);
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        }, agreementText.indexOf(privacyPolicyText), agreementText.indexOf(privacyPolicyText) + privacyPolicyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff327af3),
                agreementText.indexOf(privacyPolicyText),
                agreementText.indexOf(privacyPolicyText) + privacyPolicyText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 开启超链接
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set after LinkMovementMethod is installed; the ClickableSpan onClick
        // handlers only fire with that movement method active.
        tvAgreement.setText(spannableStringBuilder);
    }
}
