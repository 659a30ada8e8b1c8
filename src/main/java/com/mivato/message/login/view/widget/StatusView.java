package com.mivato.message.login.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivato.message.R;

/**
 * Switches a fragment's screen between its content, a loading view and a failure view. It is
 * created in code and placed over the fragment's content view, inside the fragment's container,
 * once that view exists; it goes away with the fragment's view. The content shows through only in
 * the CONTENT status, or when no view was set for the current status.
 */
public class StatusView extends FrameLayout {
    private View mLoadingView;
    private View mFailureView;
    private Status mCurStatus = Status.CONTENT;

    public StatusView(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.activity_background_color));
        // Touches on the loading or failure view must not reach the content underneath.
        setClickable(true);
        setVisibility(View.GONE);
    }

    /**
     * May be called while the fragment creates its view: the status view is placed as soon as the
     * fragment's view has been added to its container.
     */
    public void init(final Fragment fragment) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                if (f == fragment) {
                    attachTo(v);
                }
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f != fragment) {
                    return;
                }
                fm.unregisterFragmentLifecycleCallbacks(this);
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(StatusView.this);
                }
            }
        }, false);
        if (fragment.getView() != null) {
            attachTo(fragment.getView());
        }
    }

    /**
     * Added right after the content view in the same parent, so it is drawn over it with the
     * same size.
     */
    private void attachTo(View content) {
        if (getParent() != null || !(content.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        parent.addView(this, parent.indexOfChild(content) + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLoadingView(View loadingView) {
        if (mLoadingView != null) {
            removeView(mLoadingView);
        }
        mLoadingView = loadingView;
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        changeStatus(mCurStatus);
    }

    public void setFailureView(View failureView) {
        if (mFailureView != null) {
            removeView(mFailureView);
        }
        mFailureView = failureView;
        addView(failureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        changeStatus(mCurStatus);
    }

    public void changeStatus(Status status) {
        mCurStatus = status;
        View shown = null;
        if (status == Status.LOADING) {
            shown = mLoadingView;
        } else if (status == Status.FAILURE) {
            shown = mFailureView;
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(shown == mLoadingView ? View.VISIBLE : View.GONE);
        }
        if (mFailureView != null) {
            mFailureView.setVisibility(shown == mFailureView ? View.VISIBLE : View.GONE);
        }
        setVisibility(shown == null ? View.GONE : View.VISIBLE);
    }

    public Status getCurStatus() {
        return mCurStatus;
    }

    public enum Status {
        LOADING, CONTENT, FAILURE
    }
}
