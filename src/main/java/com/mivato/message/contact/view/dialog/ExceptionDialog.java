/*
 * Centred, fixed-size dialog that shows an error message. start() creates the instance, puts the
 * text in its arguments, attaches the confirm listener and shows it tagged with the class's simple
 * name. initData writes into the TextView that initView looks up, so initView must run first.
 * Tapping confirm does not close the dialog; the listener receives the fragment and decides.
 */
package com.mivato.message.contact.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivato.commonmodule.base.AbsDialogFragment;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;

public class ExceptionDialog extends AbsDialogFragment {
    /**
     * Argument key under which start() stores the message and initData reads it back.
     */
    private static final String EXCEPYION_TEXT = "exceptionText";
    private onClickConfirmlistener mListener;
    private TextView mTVExceptionText;


    @Override
    public void initView() {
        mTVExceptionText = findViewByID(R.id.tv_exception_text);
    }

    @Override
    public void setListener() {
        findViewByID(R.id.rl_confirm)
                .setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // The dialog stays open after this call; the listener gets this fragment
                        // so it can dismiss it.
                        if (mListener != null) {
                            mListener.onClickConfirm(ExceptionDialog.this);
                        }
                    }
                });
    }


    @Override
    public void initData() {
        // The text travels in the arguments bundle, which Android restores when the fragment is
        // recreated. mListener is a plain field that only start() or the setter assigns.
        Bundle bundle = getArguments();
        String exceptionText = bundle.getString(EXCEPYION_TEXT);
        mTVExceptionText.setText(exceptionText);
    }

    @Override
    public int initLayoutId() {
        return R.layout.dialog_create_groupchat_failure;
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The size comes from the px520 and px220 dimension resources, for width and height.
            window.setLayout(getResources().getDimensionPixelOffset(R.dimen.px520), getResources().getDimensionPixelOffset(R.dimen.px220));
        }
        return dialog;
    }

    public void setOnclickConfirmListener(onClickConfirmlistener listener) {
        mListener = listener;
    }

    public interface onClickConfirmlistener {
        void onClickConfirm(DialogFragment dialog);
    }

    /**
     * @param fragmentManager
     * @param exceptionText     异常信息
     * @return ExceptionDialog dialog
     */
    public static ExceptionDialog start(FragmentManager fragmentManager, String exceptionText, onClickConfirmlistener listener) {
        ExceptionDialog exceptionDialog = new ExceptionDialog();
        Bundle bundle = new Bundle();
        bundle.putString(EXCEPYION_TEXT, exceptionText);
        exceptionDialog.setArguments(bundle);
        exceptionDialog.setOnclickConfirmListener(listener);
        exceptionDialog.show(fragmentManager, ExceptionDialog.class.getSimpleName());
        return exceptionDialog;
    }
}
