package com.mivato.message.contact.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.enums.Source;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.contact.contract.ISetAdditionalMessageContract;
import com.mivato.message.contact.presenter.SetAdditionalMessagePresenter;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Friend request form: the request text the other party reads and the remark to give them once
 * they accept. Send closes the screen when the request has gone out.
 */
public class SetAdditionalMessageFragment extends JMFragment<SetAdditionalMessagePresenter> implements ISetAdditionalMessageContract.IView {
    private static final String LOGIN_NAME = "LoginName";
    private static final String REMARK = "Remark";
    private static final String SOURCE = "Source";
    private EditText mEtVerifyMsg;
    private EditText mEtRemark;
    private View mBtnSend;
    private String mLoginName;
    private int mSource;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_additional_message;
    }

    @Override
    public void initView() {
        mEtVerifyMsg = findViewByID(R.id.et_verify_msg);
        mEtRemark = findViewByID(R.id.et_remark);
        mBtnSend = findViewByID(R.id.btn_send);
        mEtVerifyMsg.setFilters(MivatoUtil.getInputFilters(50));
        mEtRemark.setFilters(MivatoUtil.getInputFilters(20));
    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        mBtnSend.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                SoftKeyboardUtil.hideSoftKeyboard(getContext(), mEtVerifyMsg);
                if (TextUtils.isEmpty(mLoginName)) {
                    return;
                }
                // The presenter hands its arguments on in this order to the friend manager's
                // add(loginName, remark, source, invitationMessage).
                mBtnSend.setEnabled(false);
                getPresenter().addFriend(mLoginName, mEtRemark.getText().toString().trim(),
                        Source.getValueByType(mSource), mEtVerifyMsg.getText().toString().trim());
            }
        });
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        mLoginName = bundle.getString(LOGIN_NAME);
        mSource = bundle.getInt(SOURCE);
        String remark = bundle.getString(REMARK);
        mEtRemark.setText(remark == null ? "" : remark);
        // The request text starts as "我是<own nickname>".
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        if (userBean != null && !TextUtils.isEmpty(userBean.getUserName())) {
            mEtVerifyMsg.setText(getString(R.string.views_set_additional_message_et_verify_msg_text, userBean.getUserName()));
        }
        mEtVerifyMsg.setSelection(mEtVerifyMsg.getText().length());
    }

    @Override
    public void addFriendSuccess() {
        toastShort(getString(R.string.views_set_additional_message_toast_success_text));
        // The detail page that opened this form closes with it.
        EventBus.getDefault().post(new EventBusEntity<Object>(EventBusEntity.Type.FINISH_CURRENT_PAGE.getValue(), null));
        finish();
    }

    @Override
    public void addFriendFailure(Exception e) {
        mBtnSend.setEnabled(true);
        toastShort(getString(R.string.views_set_additional_message_toast_failure_text));
    }

    @Override
    public void networkError() {
        mBtnSend.setEnabled(true);
        onNetworkError();
    }

    /**
     * remark is the name the user already gave this person, source the way they were found
     * (a Source type).
     */
    public static void start(Context context, String loginName, String remark, int source) {
        Bundle bundle = new Bundle();
        bundle.putString(LOGIN_NAME, loginName);
        bundle.putString(REMARK, remark);
        bundle.putInt(SOURCE, source);
        context.startActivity(ContainerActivity.getJumpIntent(context, SetAdditionalMessageFragment.class, bundle));
    }
}
