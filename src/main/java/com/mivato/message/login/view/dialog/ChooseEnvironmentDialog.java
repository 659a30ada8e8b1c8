/*
 * A bottom-anchored, full-width dialog with a radio group for choosing a server environment and a
 * cancel button that dismisses it. The choice is reported only through a listener supplied by the
 * caller.
 */
package com.mivato.message.login.view.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.mivato.commonmodule.base.BaseDialogFragment;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;

/**
 * 选择连接服务器的环境
 */
public class ChooseEnvironmentDialog extends BaseDialogFragment {

    /**
     * Read once in setListener, so it must be set before that runs. A later call has no effect on
     * the radio group, and null leaves selections unreported.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    @Override
    public int initLayoutId() {
        return R.layout.dialog_choose_environment;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        ((RadioGroup) findViewByID(R.id.rg_environment)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        findViewByID(R.id.btn_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }
}
