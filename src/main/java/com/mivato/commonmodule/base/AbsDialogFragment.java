package com.mivato.commonmodule.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 对话框基类：无标题、透明窗口背景的 Dialog，内容为 initLayoutId() 布局；
 * 依次调用 initView / setListener / initData，最后交给 customDialog 设置窗口。
 */
public abstract class AbsDialogFragment extends DialogFragment {
    private View mRootView;

    public abstract int initLayoutId();

    public abstract void initView();

    public abstract void setListener();

    public abstract void initData();

    /**
     * 设置窗口位置、大小等，返回传入的 dialog
     */
    public abstract Dialog customDialog(Dialog dialog);

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = LayoutInflater.from(dialog.getContext()).inflate(initLayoutId(), null);
        dialog.setContentView(mRootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        initView();
        setListener();
        initData();
        return customDialog(dialog);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByID(int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }
}
