/*
 * Bottom sheet dialog that confirms logging out. Confirming dismisses the dialog, logs out of
 * JMClient, removes the stored loginKey preference and opens the login screen; cancel only
 * dismisses.
 */
package com.mivato.message.mine.view.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivato.commonmodule.base.AbsDialogFragment;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.view.fragment.LoginFragment;

public class LogoutDialog extends AbsDialogFragment {

    @Override
    public int initLayoutId() {
        return R.layout.dialog_logout;
    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {
        // 退出登录
        findViewByID(R.id.tv_logout).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                dismiss();
                // Logout runs first, then the saved key is cleared, then login starts, so the
                // login screen opens with no saved login key left.
                JMClient.SINGLETON.logout();
                // This key name must match the one used wherever the login is saved, or the
                // removal clears nothing.
                SharedPreferencesHelper.SINGLETON.remove("loginKey");
                LoginFragment.start(getContext());
            }
        });
        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        final Window window = dialog.getWindow();
        if (window != null) {
            // Places the dialog at the bottom of the screen, stretched to full width and as tall
            // as its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void initData() {

    }
}
