/*
 * Screen for editing a remark name. It opens with the old remark already filled in and keeps the
 * finish button disabled until the text differs from it. On finish it returns the trimmed new
 * remark to the caller. start() launches it through ActivityResultUtil and forwards only results
 * that carry both REQUEST_CODE and RESULT_CODE. Cancelling or leaving without finishing never
 * reaches the caller's callback. mOldRemarkName is read from the launch Intent in initData, and
 * the text watcher compares every edit against it.
 */
package com.mivato.message.contact.view.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivato.commonmodule.util.activityresultutil.ActivityResultUtil;
import com.mivato.commonmodule.util.activityresultutil.OnActivityResultCallBack;
import com.mivato.message.R;
import com.mivato.message.base.JMActivity;
import com.mivato.message.contact.contract.ISetRemarkNameContract;
import com.mivato.message.contact.presenter.SetRemarkNamePresenter;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

/**
 * ClassName:SetRemarkNameActivity
 * Description:设置备注名称
 */
public class SetRemarkNameActivity extends JMActivity<SetRemarkNamePresenter> implements ISetRemarkNameContract.IView {
    private EditText mEtInput;
    private ImageView mIvClear;
    private Button mBtnFinish;
    private String mOldRemarkName;

    /**
     * start() checks both codes and the finish button sets RESULT_CODE, so the two places must
     * agree on these values.
     */
    public static final int REQUEST_CODE = 1001;
    public static final int RESULT_CODE = 1002;
    private static final String OLD_REMARK = "OldRemark";
    /**
     * Key under which the caller reads the new remark from the result Intent. OLD_REMARK stays
     * private because only start() and initData use it.
     */
    public static final String NEW_REMARK = "NewRemark";
    private String mGroupChatLocalpart;


    @Override
    public int getLayoutId() {
        return R.layout.activity_set_remark_name;
    }

    @Override
    public void initView() {
        mEtInput = (EditText) findViewByID(R.id.et_input);
        mIvClear = (ImageView) findViewByID(R.id.iv_clear);
        mBtnFinish = (Button) findViewByID(R.id.btn_finish);


        // Starts disabled; only the text watcher enables it, once the input differs from the old
        // remark.
        mBtnFinish.setEnabled(false);
        //显示软键盘(自动弹出)
        mEtInput.requestFocus();
        //setSoftInputMode软键盘弹出方式
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                finish();
            }
        });

        mBtnFinish.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                SoftKeyboardUtil.hideSoftKeyboard(SetRemarkNameActivity.this, mEtInput);
                // The text is trimmed before the empty check, so input of only spaces counts as
                // empty: the toast shows and the screen stays open.
                String newRemarkName = mEtInput.getText().toString().trim();
                if (TextUtils.isEmpty(newRemarkName)) {
                    toastShort(getString(R.string.set_remark_name_et_remark_name_empty_text1));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(NEW_REMARK, newRemarkName);
                    // start() forwards only this custom RESULT_CODE, so any other result code set
                    // here would never reach the caller.
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            }
        });

        mIvClear.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                // setText(null) also fires mTextWatcher. Its comparison then disables the finish
                // button only if the old remark was itself empty.
                mEtInput.setText(null);
                mIvClear.setVisibility(View.INVISIBLE);
            }
        });

        mEtInput.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void initData() {
        mOldRemarkName = getIntent().getStringExtra(OLD_REMARK);
        mEtInput.setText(mOldRemarkName);
        mEtInput.setFilters(MivatoUtil.getInputFilters(20));
        // Moves the cursor to the end of the pre-filled remark so that typing adds to it.
        mEtInput.setSelection(mEtInput.getText().length());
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
            // Equality with the old remark is checked again on every edit. Changing "Ann" to
            // "Anna" enables the button, and deleting the last "a" again disables it.
            if (mOldRemarkName.equals(s.toString())) {
                mBtnFinish.setEnabled(false);
            } else {
                mBtnFinish.setEnabled(true);
            }

            // The clear icon is visible only while there is text to clear.
            if (TextUtils.isEmpty(mEtInput.getText())) {
                mIvClear.setVisibility(android.view.View.INVISIBLE);
            } else {
                mIvClear.setVisibility(android.view.View.VISIBLE);
            }
        }
    };

    /**
     * 启动设置备注
     *
     * @param activity
     */
    public static void start(FragmentActivity activity, String oldRemarkName, final OnActivityResultCallBack onActivityResultCallBack) {
        Intent intent = new Intent(activity, SetRemarkNameActivity.class);
        // oldRemarkName is sent as the OLD_REMARK extra and read back in initData.
        intent.putExtra(OLD_REMARK, oldRemarkName);
        ActivityResultUtil.startActivityForResult(activity, intent, REQUEST_CODE,
                new OnActivityResultCallBack() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Results with other request codes, or with any other result code such as
                        // a closed screen without setResult, are dropped here. The caller's
                        // callback therefore sees only confirmed new remarks.
                        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
                            onActivityResultCallBack.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                });
    }
}
