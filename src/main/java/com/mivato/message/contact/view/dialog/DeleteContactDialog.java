/*
 * Bottom-sheet confirmation for deleting a contact. The listener is called straight from the
 * confirm and cancel handlers, with DELETE or CANCEL, before dismiss(). Because onDismiss is not
 * overridden here, a dismissal by any other route does not notify the listener.
 */
package com.mivato.message.contact.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mivato.commonmodule.base.AbsDialogFragment;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;

public class DeleteContactDialog extends AbsDialogFragment {
    private IOnDismissListener mOnDismissListener;

    @Override
    public void initView() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_confirm)
                .setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // The listener is told before dismiss(), so it receives the dialog while
                        // it is still showing.
                        if (mOnDismissListener != null) {
                            mOnDismissListener.onDismiss(getDialog(), Type.DELETE);
                        }
                        dismiss();
                    }
                });

        findViewByID(R.id.tv_cancel)
                .setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        if (mOnDismissListener != null) {
                            mOnDismissListener.onDismiss(getDialog(), Type.CANCEL);
                        }
                        dismiss();
                    }
                });
    }

    @Override
    public int initLayoutId() {
        return R.layout.dialog_delete_contact;
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        // The window is checked for null, then anchored to the bottom at full width and
        // wrap-content height.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    public void setOnDismissListener(IOnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Despite the name, this fires only from the two buttons, not on every dismissal.
     */
    public interface IOnDismissListener {
        void onDismiss(DialogInterface dialogInterface, Type type);
    }

    public enum Type {
        DELETE,
        CANCEL,
    }
}
