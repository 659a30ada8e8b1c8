/*
 * Lets the user change their nickname in one group chat. The group id and current nickname arrive
 * as intent extras and prefill the input. The finish button is enabled only while the text differs
 * from that old name, and tapping it sends the group id and text to the presenter. The presenter
 * answers through updateOccupantNameSuccess, which returns the new name to the caller and closes
 * the screen, or through the failure and network callbacks, which show a message and leave the
 * screen open.
 */
package com.mivato.message.chat.view.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivato.message.R;
import com.mivato.message.base.JMActivity;
import com.mivato.message.chat.contract.IGroupChatOccupantNameUpdateContract;
import com.mivato.message.chat.presenter.GroupChatOccupantNameUpdatePresenter;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;

public class GroupChatOccupantNameUpdateActivity
        extends JMActivity<GroupChatOccupantNameUpdatePresenter>
        implements IGroupChatOccupantNameUpdateContract.IView {


    /**
     * Extra key under which the result intent carries the new nickname, returned together with
     * RESULT_CODE.
     */
    public static final String NEW_NICKNAME = "nickName";
    public static final int RESULT_CODE = 1002;

    private EditText mEtInput;
    private Button mBtnFinish;
    private ImageView mIvClear;//清除输入框按钮
    /**
     * Every edit is compared with this value to decide whether finish is enabled; it stays null
     * when no intent arrives.
     */
    private String mOldNickName;//之前的名字
    private String mGroupChatLocalpart;//群组id
    /**
     * Extra key callers use to pass in the current nickname that prefills the input.
     */
    public static final String CURRENT_NICKNAME = "CURRENT_NICKNAME";


    @Override
    public int getLayoutId() {
        return R.layout.fragment_groupchat_occupant_name_update;
    }

    @Override
    public void initView() {
        mEtInput = findViewByID(R.id.et_input);
        mIvClear = findViewByID(R.id.iv_clear);
        mBtnFinish = findViewByID(R.id.btn_finish);
        // Starts disabled so the unchanged prefilled name cannot be submitted; afterTextChanged
        // enables it once the text differs.
        mBtnFinish.setEnabled(false);
        mEtInput.requestFocus();//强制EditText获取焦点
        mEtInput.setFilters(MivatoUtil.getInputFilters(20));
        // 软键盘输入会自动弹出来
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //传过来的旧昵称
        Intent intent = getIntent();
        if (intent != null) {
            mGroupChatLocalpart = intent.getStringExtra("GroupChatLocalpart");
            mOldNickName = intent.getStringExtra(CURRENT_NICKNAME);
            // If the extra is absent, getStringExtra returns null and setText(null) leaves the box
            // empty.
            mEtInput.setText(mOldNickName);
            mEtInput.setSelection(mEtInput.getText().length());//将光标移动到文本末尾
        }
        //显示清除按钮
        mIvClear.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        //取消按钮
        findViewByID(R.id.tv_cancel)
                .setOnClickListener(
                        new PreventRepeatOnClickListener() {
                            @Override
                            public void onNotRepeatClick(View v) {
                                finish();
                            }
                        });
        //完成按钮
        mBtnFinish.setOnClickListener(
                new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // The text is sent as typed, with no trimming or emptiness check in this
                        // class.
                        String inputName = mEtInput.getText().toString();
                        getPresenter().updateOccupantName(mGroupChatLocalpart, inputName);
                    }
                });
        //清除按钮点击事件
        mIvClear.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Clearing fires afterTextChanged, which enables finish unless the old name was
                // also empty.
                mEtInput.setText(null);
                mIvClear.setVisibility(View.INVISIBLE);
            }
        });
        //给编辑框设置监听
        mEtInput.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void updateOccupantNameSuccess(String newNickname) {
        Intent data = new Intent();
        data.putExtra(NEW_NICKNAME, newNickname);
        // RESULT_CODE 1002 is used instead of RESULT_OK, so the caller must match this value.
        setResult(RESULT_CODE, data);
        finish();
    }

    @Override
    public void updateOccupantNameFaulure(Exception e) {
        // Prefers the exception's message and falls back to the string resource when e is null or
        // its message is empty.
        toastShort(
                e != null && !TextUtils.isEmpty(e.getMessage())
                        ? e.getMessage()
                        : getString(R.string.groupchat_occupant_name_update_error));
    }

    @Override
    public void networkError() {
        onNetworkError();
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
            // Example: with old name "Tom", typing "Tomm" enables finish and deleting back to
            // "Tom" disables it again; if mOldNickName is null, equals is false for every edit, so
            // any change enables finish.
            if (s.toString().equals(mOldNickName)) {//如果输入框内是原数据,设置不可点击状态
                mBtnFinish.setEnabled(false);
            } else {
                mBtnFinish.setEnabled(true);
            }
            if (TextUtils.isEmpty(mEtInput.getText())) {
                mIvClear.setVisibility(View.INVISIBLE);
            } else {
                mIvClear.setVisibility(View.VISIBLE);
            }
        }
    };
}
