/*
 * A small, centered loading indicator that cannot be cancelled. It is shown through the static
 * start methods, which can also turn off the dimming behind it.
 */
package com.mivato.message.login.view.dialog;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mivato.commonmodule.base.BaseDialogFragment;
import com.mivato.message.R;

public class LoadingDialog extends BaseDialogFragment {

    /**
     * Static, so it holds the value from the latest start call and is shared by every instance;
     * customDialog reads it when the dialog window is set up.
     */
    private static boolean mShowOutBackground;

    @Override
    public int initLayoutId() {
        return R.layout.layout_loading_view;
    }

    @Override
    public void initView() {
        setCancelable(false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.px111),
                    getResources().getDimensionPixelSize(R.dimen.px111));
            // A dim amount of zero leaves the screen behind the indicator undarkened.
            if (mShowOutBackground) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0f;
                window.setAttributes(lp);
            }
        }
        return dialog;
    }

    public static LoadingDialog start(FragmentManager fragmentManager, boolean isShowOutBackground) {
        mShowOutBackground = isShowOutBackground;
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(fragmentManager, "LoadingDialog");
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }

    /**
     * The one-argument form keeps the normal dimming.
     */
    public static LoadingDialog start(FragmentManager fragmentManager) {
        return start(fragmentManager, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
