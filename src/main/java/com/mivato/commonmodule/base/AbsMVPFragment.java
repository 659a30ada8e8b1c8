package com.mivato.commonmodule.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * MVP 基类 Fragment：onCreateView 加载 getLayoutId() 布局并绑定 Presenter，
 * 然后依次调用 initView / setListener / initData；视图销毁时解绑。
 */
public abstract class AbsMVPFragment<P extends AbsPresenter> extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    private P mPresenter;
    private View mRootView;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void setListener();

    public abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = (P) AbsPresenter.newPresenter(getClass());
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        if (mPresenter != null && this instanceof IBaseView) {
            mPresenter.attachView((IBaseView) this);
        }
        initView();
        setListener();
        initData();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            applyStatusBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            applyStatusBar();
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroyView();
    }

    /**
     * 只有直接挂在 Activity 上的 Fragment 设置状态栏，嵌套的子 Fragment 不改
     */
    private void applyStatusBar() {
        Activity activity = getActivity();
        if (activity != null && getParentFragment() == null) {
            AbsMVPActivity.applyStatusBar(activity, initStatusBarColor(), initStatusBarDark());
        }
    }

    public boolean initStatusBarDark() {
        return true;
    }

    public int initStatusBarColor() {
        return Color.WHITE;
    }

    public P getPresenter() {
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByID(int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    /**
     * 关闭宿主 Activity
     */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void toastShort(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void toastLong(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }
}
