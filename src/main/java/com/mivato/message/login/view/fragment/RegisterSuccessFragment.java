/*
 * Confirmation screen shown after registration. It counts down five seconds, then logs in
 * automatically; the start button logs in at once. login stops the countdown and turns the
 * registered user's login key into two values through RSA.getKey, which it passes to the
 * presenter. Success saves the client's login key and opens MainActivity, while failure shows a
 * toast; both then finish this screen.
 */
package com.mivato.message.login.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.util.RSA;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.contract.IRegisterSuccessContract;
import com.mivato.message.login.presenter.RegisterSuccessPresenter;

import org.jivesoftware.smack.sasl.SASLErrorException;

public class RegisterSuccessFragment extends JMFragment<RegisterSuccessPresenter> implements IRegisterSuccessContract.IView {
    private final int MESSAGE_WHAT_COUNTDOWN = 1;
    private final int MESSAGE_DELAY = 1000;

    private static final String USER_BEAN = "UserBean";
    private UserBean mUserBean;
    private TextView mTvCountdown;
    /**
     * The display goes 4, 3, 2, 1 at one-second intervals, and login runs when the counter reaches
     * 0, about five seconds after initView.
     */
    private int mCountdown = 5;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_COUNTDOWN) {
                mCountdown--;
                if (mCountdown == 0) {
                    // 进入用户主页面
                    login();
                } else {
                    mTvCountdown.setText(String.valueOf(mCountdown));
                    mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN, MESSAGE_DELAY);
                }
            }

            return true;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MESSAGE_WHAT_COUNTDOWN);
    }

    @Override
    public void initView() {
        mTvCountdown = findViewByID(R.id.tv_countdown);
        // The first tick is posted one second after the view is created.
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN, MESSAGE_DELAY);
    }

    @Override
    public void setListener() {
        findViewByID(R.id.btn_start).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                login();
            }
        });

        findViewByID(R.id.iv_back).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }

        // mUserBean remains null if the fragment was started without arguments.
        mUserBean = bundle.getParcelable(USER_BEAN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_success;
    }

    public static void start(Context context, UserBean userBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_BEAN, userBean);
        context.startActivity(ContainerActivity.getJumpIntent(context,
                RegisterSuccessFragment.class, bundle));
    }

    @Override
    public void loginSuccess() {
        // The stored key comes from the client's current user bean, not from the bean passed in
        // through the arguments.
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        // 存储 loginKey
        SharedPreferencesHelper.SINGLETON.putString("loginKey", userBean.getLoginKey());

        Intent intent = new Intent(getContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void loginFailure(Exception e) {
        String msg = null;
        if (e instanceof SASLErrorException) {
            // The SASL failure message is preferred; any other exception, or an empty message,
            // falls back to the generic login-failure string.
            msg = ((SASLErrorException) e).getSASLFailure().getMsg();
        }
        toastShort(TextUtils.isEmpty(msg) ? getString(R.string.login_toast_login_failure_text) : msg);
        finish();
    }

    private void login() {
        // 登录开始后停止倒计时
        mHandler.removeMessages(MESSAGE_WHAT_COUNTDOWN);
        // 有loginKey则使用loginKey进行登录
        String loginKey = mUserBean.getLoginKey();
        // With no login key there is nothing to log in with, so the screen simply closes.
        if (TextUtils.isEmpty(loginKey)) {
            finish();
            return;
        }
        String[] splits = RSA.getKey(loginKey);
        // When RSA.getKey yields null the screen closes; otherwise its first two elements are
        // passed to the presenter.
        if (null == splits) {
            finish();
            return;
        }

        getPresenter().login(splits[0], splits[1]);
    }
}
