/*
 * Screen for renaming a group chat. The current name is loaded into a text field with the keyboard
 * shown. A TextWatcher keeps the finish button disabled while the text equals the current name and
 * shows a clear icon only when the trimmed text is not empty. On finish, blank input is rejected
 * with a toast. Otherwise the presenter sends the rename and the screen closes. The class takes
 * the whole group-chat settings view contract, but only the rename callbacks do anything.
 */
package com.mivato.message.chat.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.contract.IGroupChatSettingContract;
import com.mivato.message.chat.presenter.GroupChatSettingPresenter;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

import java.util.List;

/**
 * 修改群聊名称
 */
public class GroupChatNameUpdateFragment extends JMFragment<GroupChatSettingPresenter> implements IGroupChatSettingContract.IView {

    private EditText mEtInput;
    private ImageView mIvClear;
    private Button mBtnFinish;
    private String mGroupChatLocalpart;
    private String mGroupChatNickname;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_groupchat_name_update;
    }

    @Override
    public void initView() {
        mEtInput = findViewByID(R.id.et_input);
        mIvClear = findViewByID(R.id.iv_clear);
        mBtnFinish = findViewByID(R.id.btn_finish);
        // Starts disabled. The watcher turns it on once the text differs from the current name.
        mBtnFinish.setEnabled(false);
        mEtInput.requestFocus();
        // Keeps the soft keyboard open while the screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEtInput.setFilters(MivatoUtil.getInputFilters(20));
    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        mBtnFinish.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                String input = mEtInput.getText().toString();
                // Whitespace-only input is refused here. For example, with a current name of
                // "Team", typing "   " enables the button because it differs, but a tap only shows
                // this toast.
                if (TextUtils.isEmpty(input.trim())) {
                    toastShort(getString(R.string.set_remark_name_et_remark_name_empty_text2));
                    SoftKeyboardUtil.hideSoftKeyboard(getActivity(), mEtInput);
                    return;
                }
                // With no group chat manager, the screen closes and sends no request.
                if(JMClient.SINGLETON.getGroupChatManager() == null){
                    finish();
                    return;
                }
                getPresenter().updateGroupChatRemarkName(mGroupChatLocalpart,input);
                finish();
            }
        });
        mIvClear.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Clearing the text also fires the watcher. The icon is hidden here directly as
                // well.
                mEtInput.setText(null);
                mIvClear.setVisibility(View.INVISIBLE);
            }
        });

        mEtInput.addTextChangedListener(mTextWatcher);
        // setFilters replaces the whole filter array, so once both have run this length limit
        // takes over from the one set in initView.
        mEtInput.setFilters(MivatoUtil.getInputFilters(50));
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing "Team " against a current name of "Team" enables the button, because the
            // match is exact and untrimmed.
            if (mGroupChatNickname.equals(s.toString())) {
                mBtnFinish.setEnabled(false);
            } else {
                mBtnFinish.setEnabled(true);
            }
            if (TextUtils.isEmpty(mEtInput.getText().toString().trim())) {
                mIvClear.setVisibility(View.INVISIBLE);
            } else {
                mIvClear.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        mGroupChatLocalpart = bundle.getString("GroupChatLocalpart");
        mGroupChatNickname = bundle.getString("GroupChatNickname");
        // Puts the cursor after the preset name so typing continues from the end.
        mEtInput.setText(mGroupChatNickname);
        mEtInput.setSelection(mEtInput.getText().length());
    }

    /**
     *  修改群聊名称成功
     * @param remarkName 要修改的名称
     */
    @Override
    public void updateGroupChatRemarkNameSuccess(String remarkName) {
        // Closes the screen after the success toast. A failure only shows a toast and leaves the
        // screen open.
        toastShort(getString(R.string.group_chat_set_name_toast_success_text));
        finish();
    }

    @Override
    public void updateGroupChatRemarkNameFailure(Exception e) {
        toastShort(getString(R.string.group_chat_set_name_toast_failure_text));
    }

    /**
     * Left empty: this screen handles only the rename result from the shared contract.
     */
    @Override
    public void getGroupChatInfoSuccess(GroupChatBean groupChatBean) {

    }

    @Override
    public void getGroupChatInfoFailed(Exception exception) {

    }

    @Override
    public void getGroupChatOccupantsSuccess(List<UserDetailBean> groupChatOccupants) {

    }

    @Override
    public void getGroupChatOccupantsFailed(Exception exception) {

    }

    @Override
    public void setDisplayOccupantNameSuccess(int displayOccupantName) {

    }

    @Override
    public void setDisplayOccupantNameFailure() {

    }

    @Override
    public void setTopSuccess() {

    }

    @Override
    public void setTopFailure(Exception e) {

    }

    @Override
    public void setDoNotDisturbSuccess(int doNotDisturb) {

    }

    @Override
    public void setDoNotDisturbFailure(Exception e) {

    }

    @Override
    public void networkError(int requestCode) {

    }

    /**
     * Opens this fragment inside ContainerActivity, with the group's localpart and current name as
     * arguments.
     */
    public static void start(Context context, String groupChatLocalpart, String groupChatNickname) {
        Bundle bundle = new Bundle();
        bundle.putString("GroupChatLocalpart", groupChatLocalpart);
        bundle.putString("GroupChatNickname", groupChatNickname);
        context.startActivity(ContainerActivity.getJumpIntent(context, GroupChatNameUpdateFragment.class, bundle));
    }
}
