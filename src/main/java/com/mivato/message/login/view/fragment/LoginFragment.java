/*
 * Runs a login screen with two modes, account plus password or phone number plus SMS check code,
 * and hands every action to the presenter. The presenter reports back through the view callbacks:
 * loginSuccess, loginFailure, getCheckCodeSuccess, getCheckCodeFailure, networkError and the two
 * mode setters. One Handler carries shared timed state: the resend countdown stored in mCountdown
 * and a 30 second timeout that closes the loading dialog. setListener needs the views that
 * initView binds, and the static start methods launch the screen in a fresh task, optionally with
 * a forced-logout dialog.
 */
package com.mivato.message.login.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.contract.ILoginContract;
import com.mivato.message.login.presenter.LoginPresenter;
import com.mivato.message.login.view.dialog.ForceLogoutDialog;
import com.mivato.message.login.view.dialog.LoadingDialog;
import com.mivato.message.util.DisplayUtil;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;
import com.mivato.message.util.SystemUtil;

import org.jivesoftware.smack.sasl.SASLErrorException;

public class LoginFragment extends JMFragment<LoginPresenter> implements ILoginContract.IView {
    private static final String SHOW_FORCE_LOGOUT_DIALOG = "ShowForceLogoutDialog";
    private static final String INFO = "Info";
    private Button mBtnLogin;
    private EditText mEtPassword;
    private EditText mEtUsername;
    private ImageView mIvPassword;
    private LoadingDialog mLoadingDialog;
    private TextView mTvChangeLoginMode;
    private TextView mTvPasswordFailureInfo, mTvUserNameFailureInfo;
    private TextView mTvSendCheckCode;
    private TextView mTvUsernameFailureInfo;
    /**
     * Message codes for mHandler: START begins a resend countdown, DECREASE drives each later
     * tick, and CANCEL_LOADING closes the loading dialog when a login takes too long;
     * MESSAGE_DELAY is the one second tick.
     */
    private final int MESSAGE_WHAT_COUNTDOWN_START = 1;
    private final int MESSAGE_WHAT_COUNTDOWN_DECREASE = 2;
    private final int MESSAGE_WHAT_CANCEL_LOADING = 3;
    private final int MESSAGE_DELAY = 1000;
    /**
     * 120 means no countdown is running; the text watcher and showCheckCodeLoginMode check for
     * exactly this value before they touch the send-code view.
     */
    private int mCountdown = 120;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The timeout message only dismisses the dialog when its inner dialog exists, so a
            // dialog already closed by a login result is left alone.
            if (MESSAGE_WHAT_CANCEL_LOADING == msg.what) {
                if (mLoadingDialog != null && mLoadingDialog.getDialog() != null) {
                    mLoadingDialog.dismiss();
                }
            } else {
                // 重获短信验证码倒计时期间不再发送message
                if (!mTvSendCheckCode.isEnabled() && msg.what == MESSAGE_WHAT_COUNTDOWN_START) {
                    return true;
                }
                // Each tick lowers the count first: the first tick turns 120 into 119 and shows
                // "119 s", and the tick that reaches 0 re-enables the view and restores 120.
                mCountdown--;
                if (mCountdown > 0) {
                    //更新重发验证码按钮的状态
                    mTvSendCheckCode.setEnabled(false);
                    String countdownStr = "" + mCountdown;
                    String s = countdownStr + " s";
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
                    // For "119 s" the number covers indices 0 to 3 and gets 14sp blue, while " s"
                    // covers 3 to 5 and is drawn grey.
                    int startIndex = s.indexOf(countdownStr);
                    int endIndex = s.indexOf(countdownStr) + countdownStr.length();
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getContext(), 14f)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF4B7EFF), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFDCDFE6), endIndex, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvSendCheckCode.setText(spannableStringBuilder);
                    // Each tick schedules the next, so the chain stops only when the count reaches
                    // zero or the messages are removed.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN_DECREASE, MESSAGE_DELAY);
                } else {
                    mTvSendCheckCode.setEnabled(true);
                    mTvSendCheckCode.setText(getString(R.string.login_btn_send_check_code_text_2));
                    mCountdown = 120;
                }
            }
            return true;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before the handler is dropped, so no tick or timeout can
        // reach views after the fragment is destroyed.
        mHandler.removeMessages(MESSAGE_WHAT_COUNTDOWN_START);
        mHandler.removeMessages(MESSAGE_WHAT_COUNTDOWN_DECREASE);
        mHandler.removeMessages(MESSAGE_WHAT_CANCEL_LOADING);
        mHandler = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView() {
        mTvChangeLoginMode = findViewByID(R.id.tv_change_login_mode);
        mEtUsername = findViewByID(R.id.et_username);
        // Prefills the username saved by loginSuccess, so the last account used appears again.
        mEtUsername.setText(SharedPreferencesHelper.SINGLETON.getString("lastLoginUsername"));
        mTvUsernameFailureInfo = findViewByID(R.id.tv_username_failure_info);
        mIvPassword = findViewByID(R.id.iv_password_input_prompt);
        mEtPassword = findViewByID(R.id.et_password);
        mTvPasswordFailureInfo = findViewByID(R.id.tv_password_failure_info);
        mTvUserNameFailureInfo = findViewByID(R.id.tv_username_failure_info);
        mTvSendCheckCode = findViewByID(R.id.tv_send_check_code);
        mBtnLogin = findViewByID(R.id.btn_login);
    }

    @Override
    public void setListener() {
        // 获取并存储软键盘高度
        MivatoUtil.saveSoftKeyBoardHeight(getActivity(), null);
        mEtPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mEtUsername.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.-_"));
        mEtUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // One watcher serves both fields: any edit clears both failure labels, and the login
        // button is enabled only when both fields have text.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvUsernameFailureInfo.setText("");
                mTvPasswordFailureInfo.setText("");
                if (TextUtils.isEmpty(mEtUsername.getText())) {
                    mBtnLogin.setEnabled(false);
                    return;
                }
                // The send-code view is re-enabled only while no countdown is running, so typing
                // cannot unlock it in the middle of a countdown.
                if (mCountdown == 120) {
                    mTvSendCheckCode.setEnabled(true);
                }
                // "登录按钮"激活条件：已经输入了 用户名/手机号、密码
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    mBtnLogin.setEnabled(false);
                    return;
                }
                mBtnLogin.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mEtUsername.addTextChangedListener(textWatcher);
        mEtPassword.addTextChangedListener(textWatcher);
        findViewByID(R.id.ll_change_login_mode).setOnClickListener(mOnClickListener);
        mTvSendCheckCode.setOnClickListener(mOnClickListener);
        mBtnLogin.setOnClickListener(mOnClickListener);
        findViewByID(R.id.tv_register).setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_login_view).setOnClickListener(mOnClickListener);
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        // The arguments use the same keys that start writes, SHOW_FORCE_LOGOUT_DIALOG and INFO;
        // with no arguments the screen opens normally.
        if (args == null) {
            return;
        }
        if (args.getBoolean(SHOW_FORCE_LOGOUT_DIALOG, false)) {
            String info = args.getString(INFO);
            // An info string that is null or empty, such as the one passed by the shorter start
            // overloads, falls back to the default forced-logout text.
            if (TextUtils.isEmpty(info)) {
                info = getString(R.string.force_logout_dialog_tv_info_text_2);
            }
            try {
                // The dialog is shown only while the app is in the foreground. Any exception from
                // checking or showing it is printed and the screen carries on without the dialog.
                if (!SystemUtil.isBackground(getContext())) {
                    if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                    }
                    ForceLogoutDialog.newInstance(info).show(getChildFragmentManager(), ForceLogoutDialog.class.getSimpleName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showPasswordLoginMode() {
        mEtUsername.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.-_"));
        mEtUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        mTvChangeLoginMode.setText(getString(R.string.login_tv_change_login_mode_text));
        mEtUsername.setHint(getString(R.string.login_et_username_hint));
        mIvPassword.setImageResource(R.drawable.login_iv_password_input_prompt_src);
        mEtPassword.setHint(getString(R.string.login_et_password_hint));
        // Clearing the password fires the text watcher, which disables login until a new password
        // is typed.
        mEtPassword.setText(null);
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The send-code view is hidden here; any countdown already running keeps ticking in the
        // handler.
        mTvSendCheckCode.setVisibility(View.GONE);
    }

    @Override
    public void showCheckCodeLoginMode() {
        // Phone mode allows only digits, at most 20, in both fields.
        mEtUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mTvChangeLoginMode.setText(getString(R.string.login_tv_change_login_mode_text_2));
        mEtUsername.setHint(getString(R.string.login_et_username_hint_2));
        mEtUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        mEtUsername.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mIvPassword.setImageResource(R.drawable.login_iv_password_input_prompt_src_2);
        mEtPassword.setHint(getString(R.string.login_et_password_hint_2));
        mEtPassword.setText(null);
        mEtPassword.setInputType(InputType.TYPE_CLASS_PHONE);
        mEtPassword.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mTvSendCheckCode.setVisibility(View.VISIBLE);
        // A running countdown keeps its "N s" text; only an idle view is reset to the send-code
        // label.
        if (mCountdown == 120) {
            mTvSendCheckCode.setText(getString(R.string.login_btn_send_check_code_text));
        }
    }

    @Override
    public void loginSuccess() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // 存储 loginKey 、登录使用的用户名
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        // The trimmed username is saved for the next initView, and the login key is taken from the
        // client's user bean after a successful login.
        SharedPreferencesHelper.SINGLETON.putString("lastLoginUsername",
                mEtUsername.getText().toString().trim());
        SharedPreferencesHelper.SINGLETON.putString("loginKey",
                userBean.getLoginKey());
        startActivity(new Intent(getContext(), MainActivity.class));
        // Finishing this screen after starting MainActivity means the back button will not return
        // to login.
        finish();
    }

    @Override
    public void loginFailure(Exception e) {
        // A pending timeout is cancelled because this method closes the dialog itself.
        mHandler.removeMessages(MESSAGE_WHAT_CANCEL_LOADING);
        SharedPreferencesHelper.SINGLETON.remove("loginKey");
        // The fields are cleared before the error is shown because the text watcher empties both
        // failure labels on every edit. The reverse order would erase the message straight away.
        mEtPassword.setText("");
        // "登录按钮"激活条件：已经输入了 用户名/手机号、密码
        mBtnLogin.setEnabled(false);
        // SASL failures are reported on the password label and IllegalArgumentException on the
        // username label, which also clears the username. Any other exception type closes the
        // dialog and shows no message.
        if (e instanceof SASLErrorException) {
            String errorStr = ((SASLErrorException) e).getSASLFailure().getMsg();
            if (TextUtils.isEmpty(errorStr)) {
                errorStr = getString(R.string.login_toast_login_failure_text);
            }
            mTvPasswordFailureInfo.setText(errorStr);
        } else if (e instanceof IllegalArgumentException) {
            String errorStr = e.getMessage();
            if (TextUtils.isEmpty(errorStr)) {
                errorStr = getString(R.string.login_toast_login_failure_text);
            }
            mEtUsername.setText("");
            mTvUserNameFailureInfo.setText(errorStr);
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void getCheckCodeSuccess() {
        toastShort(getString(R.string.login_toast_get_check_code_success_text));
        // The first countdown tick arrives one second after the code is sent; after that the
        // handler keeps scheduling DECREASE ticks on its own.
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN_START, MESSAGE_DELAY);
    }

    @Override
    public void getCheckCodeFailure(Exception e) {
        // The username is cleared before the error is set, because the watcher clears the failure
        // labels when the field changes.
        mEtUsername.setText("");
        mTvUsernameFailureInfo.setText(e.getMessage());
    }

    @Override
    public void networkError() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // The button is enabled again so the user can retry, but a pending timeout message is not
        // removed here.
        mBtnLogin.setEnabled(true);
        onNetworkError();
    }

    private View.OnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            // Every click listener set in setListener points to this one instance, and the view id
            // chooses the action. The send-code branch passes the trimmed username as the phone
            // number, and a tap on the background view only hides the keyboard.
            switch (v.getId()) {
                case R.id.btn_login:
                    login();
                    break;
                case R.id.ll_change_login_mode:
                    getPresenter().changeLoginMode();
                    break;
                case R.id.tv_send_check_code:
                    String phoneNumber = mEtUsername.getText().toString().trim();
                    getPresenter().getCheckCode(phoneNumber);
                    break;
                case R.id.tv_register:
                    startActivity(ContainerActivity.getJumpIntent(getContext(), RegisterFragment.class));
                    break;
                case R.id.ll_login_view:
                    if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
                        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int initStatusBarColor() {
        return Color.WHITE;
    }

    private void login() {
        // 登录时隐藏软键盘
        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
        String username = mEtUsername.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        // 校验账号是否为空 和 密码是否为空
        if (TextUtils.isEmpty(username)) {
            // An empty field shows that field's hint as its error message, so the message matches
            // the current login mode.
            mTvUsernameFailureInfo.setText(mEtUsername.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mTvPasswordFailureInfo.setText(mEtPassword.getHint().toString());
            return;
        }
        // If the presenter never calls back, the timeout message closes the loading dialog after
        // 30 * 1000 = 30000 ms. An older timeout is removed first so that only one is ever
        // pending.
        mLoadingDialog = LoadingDialog.start(getFragmentManager());
        mHandler.removeMessages(MESSAGE_WHAT_CANCEL_LOADING);
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_CANCEL_LOADING, 30 * 1000);
        // The button stays disabled during the request and is enabled again by networkError or by
        // later typing in the fields.
        mBtnLogin.setEnabled(false);
        getPresenter().login(username, password);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * Both shorter overloads end in the three-argument start, with the dialog off and info set to
     * null by default.
     */
    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean showForceLogoutDialog) {
        start(context, showForceLogoutDialog, null);
    }

    public static void start(Context context, boolean showForceLogoutDialog, String info) {
        Intent intent = ContainerActivity.getJumpIntent(context, LoginFragment.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the
        // existing task so login becomes the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SHOW_FORCE_LOGOUT_DIALOG, showForceLogoutDialog);
        intent.putExtra(INFO, info);
        context.startActivity(intent);
    }
}
