/*
 * Bottom sheet menu with save, scan and reset QR code options and a cancel. Each option reports
 * its choice through an optional IOnDismissListener, as a Type value together with the dialog, and
 * then dismisses; cancel dismisses without reporting. The listener must be set with
 * setOnDismissListener before a tap for the choice to reach anyone.
 */
package com.mivato.message.mine.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivato.commonmodule.base.AbsDialogFragment;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;

public class MyQRCodeMoreDialog extends AbsDialogFragment {
    /**
     * This may stay null, in which case option taps only close the dialog.
     */
    private IOnDismissListener mOnDismissListener;

    @Override
    public int initLayoutId() {
        return R.layout.dialog_my_qr_code_more;
    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_save_qr_code).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                if (mOnDismissListener != null) {
                    // The listener is called before dismiss(), so the choice is reported while the
                    // dialog is still open.
                    mOnDismissListener.onDismiss(getDialog(), Type.SAVE_QR_CODE);
                }
                dismiss();
            }
        });

        findViewByID(R.id.tv_scan_qr_code).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(getDialog(), Type.SCAN_QR_CODE);
                }
                dismiss();
            }
        });

        findViewByID(R.id.tv_reset_qr_code).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(getDialog(), Type.RESET_QR_CODE);
                }
                dismiss();
            }
        });

        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                // Cancel reports nothing to the listener.
                dismiss();
            }
        });
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void initData() {

    }

    /**
     * This replaces any listener set before; passing null stops all reports.
     */
    public void setOnDismissListener(IOnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Receives the dialog and which option was tapped; it is never called for cancel.
     */
    public interface IOnDismissListener {
        void onDismiss(DialogInterface dialogInterface, Type type);
    }

    /**
     * Holds one value for each reporting option; cancel has none.
     */
    public enum Type {
        SAVE_QR_CODE, SCAN_QR_CODE, RESET_QR_CODE
    }
}
