/*
 * A centered, fixed-size dialog that cannot be cancelled. It shows a message passed through
 * newInstance and, on confirm, opens the login screen and dismisses itself. The message travels in
 * the arguments bundle under the "Info" key, and initData reads it into the text view found in
 * initView.
 */
package com.mivato.message.login.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivato.commonmodule.base.BaseDialogFragment;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.view.fragment.LoginFragment;

/**
 * 被强制退出时显示的对话框
 */
public class ForceLogoutDialog extends BaseDialogFragment {
    private static final String INFO = "Info";
    private TextView mTvInfo;

    @Override
    public int initLayoutId() {
        return R.layout.dialog_force_logout;
    }

    @Override
    public void initView() {
        // Not cancelable, so Back or an outside tap cannot close it; confirm is the only way out.
        setCancelable(false);
        mTvInfo = (TextView) findViewByID(R.id.tv_info);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // A dialog created without newInstance has no arguments, so the text view keeps its layout
        // text.
        if (arguments == null)
            return;
        String info = arguments.getString(INFO);
        mTvInfo.setText(info);
    }

    @Override
    public void setListener() {
        findViewByID(R.id.btn_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                LoginFragment.start(getContext());
                dismiss();
            }
        });
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.px548), getResources().getDimensionPixelSize(R.dimen.px334));
        }
        return dialog;
    }


    /**
     * Passing the message as arguments lets it survive the fragment being recreated by the system.
     */
    public static ForceLogoutDialog newInstance(String info) {
        Bundle bundle = new Bundle();
        bundle.putString(INFO, info);
        ForceLogoutDialog forceLogoutDialog = new ForceLogoutDialog();
        forceLogoutDialog.setArguments(bundle);
        return forceLogoutDialog;
    }
}
