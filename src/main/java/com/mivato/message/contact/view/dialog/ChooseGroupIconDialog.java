/*
 * Bottom sheet offering two ways to choose a group icon. The two option buttons only record the
 * choice in mCurChoose and dismiss. The choice reaches the caller in onDismiss, not at the moment
 * of the tap. Cancel leaves the value at 0, and the listener receives 0.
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

/**
 * 选择群头像图片的方式
 */
public class ChooseGroupIconDialog extends AbsDialogFragment {
    /**
     * Holds TAKE_PHOTO (1), SELECT_FROM_PICTURES (2) or 0. Only the two option buttons change it.
     */
    private int mCurChoose; // 未选择时为0
    private IOnDismissListener mOnDismissListener;

    public static final int TAKE_PHOTO   = 1;
    public static final int SELECT_FROM_PICTURES = 2;

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findViewByID(R.id.btn_take_photo)
                .setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        mCurChoose = TAKE_PHOTO;
                        dismiss();
                    }
                });
        findViewByID(R.id.btn_select)
                .setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        mCurChoose = SELECT_FROM_PICTURES;
                        dismiss();
                    }
                });
        findViewByID(R.id.btn_cancel)
                .setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        dismiss();
                    }
                });
    }

    @Override
    public int initLayoutId() {
        return R.layout.dialog_choose_group_icon;
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        // The window may be null, so it is checked first. The sheet is pinned to the bottom, full
        // width and as tall as its content.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * This runs on every dismissal, whichever way it happens, so the listener also hears about
     * cancel and back presses, with mCurChoose still 0.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener == null) {
            return;
        }
        mOnDismissListener.onDismiss(dialog, mCurChoose);
    }

    public void setOnDismissListener(IOnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public interface IOnDismissListener {
        void onDismiss(DialogInterface dialogInterface, int choose);
    }
}
