/*
 * Sign-in screen for an account already known to exist: it shows the user's avatar, nickname and
 * phone number or email, and logs in with a password or, for phone accounts, with a verification
 * code. start() packs a UserBean and RegisterMode into the arguments and opens the fragment inside
 * ContainerActivity, and initData reads them back. Clicks go to UserExistPresenter, which answers
 * through the IView callbacks to switch modes, report code requests and report login results. A
 * Handler runs the code-resend countdown, and a successful login saves the login key and username
 * before opening MainActivity.
 */
package com.mivato.message.login.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.bean.RegisterMode;
import com.mivato.message.login.contract.IUserExistContract;
import com.mivato.message.login.presenter.UserExistPresenter;
import com.mivato.message.util.DisplayUtil;
import com.mivato.message.util.SoftKeyboardUtil;

import org.jivesoftware.smack.sasl.SASLErrorException;

public class UserExistFragment extends JMFragment<UserExistPresenter> implements IUserExistContract.IView {
    /**
     * Bundle keys that start() writes and initData() reads, so the two must stay the same.
     */
    private static final String USER_BEAN = "UserBean";
    private static final String REGISTER_MODE = "RegisterMode";
    private ImageView mIvHeadImg;
    private TextView mTvNickname;
    private TextView mTvUsername;
    private TextView mTvInfo;
    private ImageView mIvPassword;
    private EditText mEtPassword;
    private TextView mTvPasswordFailureInfo;
    private TextView mTvSendCheckCode;
    private Button mBtnLogin;
    private TextView mTvChangeLoginMode;

    /**
     * Message codes for the countdown Handler: START begins a countdown one second after a code is
     * sent, and DECREASE is each later tick.
     */
    private final int MESSAGE_WHAT_COUNTDOWN_START = 1;
    private final int MESSAGE_WHAT_COUNTDOWN_DECREASE = 2;
    private final int MESSAGE_DELAY = 1000;
    /**
     * Seconds left before a new code may be requested; it is reset to 120 once the countdown
     * reaches zero.
     */
    private int mCountdown = 120;
    private Handler mHandler;

    private TextWatcher mTextWatcher;
    private View.OnClickListener mOnClickListener;

    private RegisterMode mRegisterMode;

    public static void start(Context context, UserBean userBean, RegisterMode registerMode) {
        Bundle args = new Bundle();
        args.putParcelable(USER_BEAN, userBean);
        args.putSerializable(REGISTER_MODE, registerMode);
        context.startActivity(ContainerActivity.getJumpIntent(context, UserExistFragment.class, args));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_exist;
    }

    /**
     * The listeners are built here, before any view exists, and only read the view fields when
     * they fire.
     */
    public UserExistFragment() {
        // Check code resend countdown, ticking once per second
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A disabled button means a countdown is already running, so a second START is
                // dropped to keep a single chain of DECREASE ticks; DECREASE messages always pass.
                if (!mTvSendCheckCode.isEnabled() && msg.what == MESSAGE_WHAT_COUNTDOWN_START) {
                    return true;
                }

                // The first tick brings 120 to 119, so the label runs from "119 s" down to "1 s",
                // and the tick that reaches 0 re-enables the button, about 120 seconds after the
                // code was sent.
                mCountdown--;

                if (mCountdown > 0) {
                    mTvSendCheckCode.setEnabled(false);

                    String number = "" + mCountdown;
                    String text = number + " s";
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // The text starts with the number, so for "57 s" the number spans index 0 to
                    // 2: it gets the 14sp size and the first colour, and " s" gets the second
                    // colour.
                    int numberStart = text.indexOf(number);
                    int numberEnd = text.indexOf(number) + number.length();
                    style.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getContext(), 14f)), numberStart, numberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(0xFF4B7EFF), numberStart, numberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(0xFFDCDFE6), numberEnd, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvSendCheckCode.setText(style);

                    // Each tick schedules the next one, so the countdown keeps going until the
                    // else branch stops it.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN_DECREASE, MESSAGE_DELAY);
                } else {
                    mTvSendCheckCode.setEnabled(true);
                    mTvSendCheckCode.setText(getString(R.string.login_btn_send_check_code_text_2));
                    mCountdown = 120;
                }
                return true;
            }
        });
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field instead of s; the login button is enabled only while the field
                // holds text.
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    mBtnLogin.setEnabled(false);
                } else {
                    mBtnLogin.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mOnClickListener = new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Clicks are dispatched by view id; ids with no case, such as the forget-password
                // text, do nothing.
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.btn_login:
                        login();
                        break;
                    case R.id.ll_change_login_mode:
                        // Code login is not offered for email accounts, so a message is shown and
                        // the presenter is not called.
                        if (mRegisterMode == RegisterMode.EMAIL) {
                            mTvPasswordFailureInfo.setText(getString(R.string.login_toast_not_support_email_and_check_code_text));
                            return;
                        }
                        getPresenter().changeLoginMode();
                        break;
                    case R.id.tv_send_check_code:
                        // The code is requested for the account shown on screen, which is the
                        // phone number in phone mode.
                        String account = mTvUsername.getText().toString().trim();
                        getPresenter().getCheckCode(account);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so the callback never touches views after the fragment
        // is destroyed.
        mHandler.removeMessages(MESSAGE_WHAT_COUNTDOWN_START);
        mHandler.removeMessages(MESSAGE_WHAT_COUNTDOWN_DECREASE);
    }

    @Override
    public void initView() {
        mIvHeadImg = (ImageView) findViewByID(R.id.iv_head_img);
        mTvNickname = (TextView) findViewByID(R.id.tv_nickname);
        mTvUsername = (TextView) findViewByID(R.id.tv_username);
        mTvInfo = (TextView) findViewByID(R.id.tv_info);
        mIvPassword = (ImageView) findViewByID(R.id.iv_password_input_prompt);
        mEtPassword = (EditText) findViewByID(R.id.et_password);
        mTvPasswordFailureInfo = (TextView) findViewByID(R.id.tv_password_failure_info);
        mTvSendCheckCode = (TextView) findViewByID(R.id.tv_send_check_code);
        mBtnLogin = (Button) findViewByID(R.id.btn_login);
        mTvChangeLoginMode = (TextView) findViewByID(R.id.tv_change_login_mode);
    }

    @Override
    public void setListener() {
        // A 20-character limit matches the password mode the screen starts in;
        // showCheckCodeLoginMode narrows it to 10.
        mEtPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mEtPassword.addTextChangedListener(mTextWatcher);
        findViewByID(R.id.iv_back).setOnClickListener(mOnClickListener);
        mTvSendCheckCode.setOnClickListener(mOnClickListener);
        findViewByID(R.id.tv_forget_password).setOnClickListener(mOnClickListener);
        mBtnLogin.setOnClickListener(mOnClickListener);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // With no arguments or no UserBean, the views keep their layout defaults.
        if (arguments == null) {
            return;
        }

        UserBean userBean = (UserBean) arguments.getParcelable(USER_BEAN);
        if (userBean == null) {
            return;
        }

        if (TextUtils.isEmpty(userBean.getImgUrl())) {
            mIvHeadImg.setImageResource(R.drawable.iv_head_img_src_default);
        } else {
            ImageLoadUtil.SINGLETON.loadImage(getContext(), userBean.getImgUrl(), mIvHeadImg);
        }

        mTvNickname.setText(userBean.getUserName());

        mRegisterMode = (RegisterMode) arguments.getSerializable(REGISTER_MODE);
        LinearLayout changeLoginModeContainer = (LinearLayout) findViewByID(R.id.ll_change_login_mode);
        // Only phone accounts get the mode switch; any other value, including a null mode, shows
        // the email and hides the switch while keeping its space.
        if (mRegisterMode == RegisterMode.PHONE_NUMBER) {
            mTvUsername.setText(userBean.getUserPhone());
            changeLoginModeContainer.setVisibility(View.VISIBLE);
            changeLoginModeContainer.setOnClickListener(mOnClickListener);
        } else {
            findViewByID(R.id.ll_change_login_mode);
            mTvUsername.setText(userBean.getUserEmail());
            changeLoginModeContainer.setVisibility(View.INVISIBLE);
            changeLoginModeContainer.setOnClickListener(null);
        }
    }

    @Override
    public void showPasswordLoginMode() {
        // Restores the 20-character limit that code mode lowered to 10.
        mEtPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        mTvInfo.setText(getString(R.string.user_exist_tv_info_text));
        mIvPassword.setImageResource(R.drawable.login_iv_password_input_prompt_src);
        mEtPassword.setHint(getString(R.string.login_et_password_hint));
        // Clearing the field fires the text watcher, which disables the login button until
        // something is typed.
        mEtPassword.setText("");
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mTvSendCheckCode.setVisibility(View.GONE);
        mTvChangeLoginMode.setText(getString(R.string.login_tv_change_login_mode_text));
        if (!TextUtils.isEmpty(mTvPasswordFailureInfo.getText())) {
            mTvPasswordFailureInfo.setText(null);
        }
    }

    @Override
    public void showCheckCodeLoginMode() {
        mEtPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        mTvInfo.setText(getString(R.string.user_exist_tv_info_text_2));
        mIvPassword.setImageResource(R.drawable.login_iv_password_input_prompt_src_2);
        mEtPassword.setHint(getString(R.string.login_et_password_hint_2));
        mEtPassword.setText("");
        mEtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Limits typed characters to the ten digits, on top of the numeric keyboard.
        mEtPassword.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mTvSendCheckCode.setVisibility(View.VISIBLE);
        mTvChangeLoginMode.setText(getString(R.string.login_tv_change_login_mode_text_2));
        if (!TextUtils.isEmpty(mTvPasswordFailureInfo.getText())) {
            mTvPasswordFailureInfo.setText(null);
        }
    }

    @Override
    public void getCheckCodeSuccess() {
        toastShort(getString(R.string.login_toast_get_check_code_success_text));
        // The countdown begins one second later; the first tick disables the resend button.
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN_START, MESSAGE_DELAY);
    }

    @Override
    public void getCheckCodeFailure(Exception exception) {
        mTvPasswordFailureInfo.setText(exception.getMessage());
    }

    @Override
    public void loginSuccess() {
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        // The key is read from the client's current user instead of the UserBean argument; the
        // trimmed username is the phone number or email shown on screen.
        SharedPreferencesHelper.SINGLETON.putString("loginKey", userBean.getLoginKey());
        SharedPreferencesHelper.SINGLETON.putString("lastLoginUsername", mTvUsername.getText().toString().trim());

        Intent intent = new Intent(getContext(), MainActivity.class);
        startActivity(intent);
        // Closing this screen keeps it out of the back stack behind MainActivity.
        finish();
    }

    @Override
    public void loginFailure(Exception exception) {
        // Clearing the field fires the text watcher, which disables the button, so it is
        // re-enabled afterwards; a tap on an empty field then reaches login() and shows the hint.
        mEtPassword.setText(null);
        mBtnLogin.setEnabled(true);

        String message = null;
        // The server's SASL failure text is preferred; other exceptions, or an empty message, fall
        // back to the generic login-failure string.
        if (exception instanceof SASLErrorException) {
            SASLErrorException saslErrorException = (SASLErrorException) exception;
            message = saslErrorException.getSASLFailure().getMsg();
        }
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.login_toast_login_failure_text);
        }

        mTvPasswordFailureInfo.setText(message);
    }

    @Override
    public void networkError() {
        onNetworkError();
    }

    private void login() {
        // The keyboard is hidden first so the toast or the error text below it is not covered.
        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
        String account = mTvUsername.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        // An empty account returns without feedback; an empty password shows the current hint,
        // which reads differently in password mode and in code mode.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toastShort(mEtPassword.getHint().toString());
            return;
        }
        getPresenter().login(account, password);
        // Disabled while the request runs to block repeated submits; loginFailure re-enables it,
        // and loginSuccess closes the screen.
        mBtnLogin.setEnabled(false);
    }

}
