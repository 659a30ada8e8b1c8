/*
 * Shows an update prompt with the new version's name and a list of change lines, plus an upgrade
 * button and, for non-forced updates, a cancel button. Callers build it through newInstance, which
 * packs the version, lines and force flag into the arguments that initData reads back. initData
 * fills the views and attaches the adapter, and the scroll listener added in setListener reads
 * that adapter later. When the list is long, the list gets a capped height and a shadow view. The
 * shadow hides once scrolling stops with the last line on screen. An optional listener set with
 * setOnUpgradeClickListener is told about upgrade taps before the dialog dismisses itself.
 */
package com.mivato.message.mine.view.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivato.commonmodule.base.AbsDialogFragment;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.view.adapter.VersionTextAdapter;

import java.util.ArrayList;

public class VersionInfoDialog extends AbsDialogFragment {
    public static final String VERSION = "version";
    public static final String CONTENT = "content";
    /**
     * Private, unlike the other two keys, so only newInstance writes this flag.
     */
    private static final String FORCE = "force";
    private TextView mTvVersion, mBtnCancel;
    private RecyclerView mRcv;
    private VersionTextAdapter mAdapter;
    private View mIvShadow;
    private OnUpgradeClickListener listener;


    @Override
    public int initLayoutId() {
        return R.layout.dialog_version_info;
    }

    @Override
    public void initView() {
        mTvVersion = findViewByID(R.id.tv_version);
        mRcv = findViewByID(R.id.rcv_version);
        mBtnCancel = findViewByID(R.id.btn_cancel);
        mIvShadow = findViewByID(R.id.iv_shadow);
        // Only the layout manager is set here; the adapter is attached in initData once the
        // arguments are read.
        mRcv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void setListener() {
        // Lets the version text scroll inside its own bounds instead of being clipped.
        mTvVersion.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewByID(R.id.btn_upgrade).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // The listener is optional; with none set, the upgrade button only dismisses the
                // dialog.
                if (listener != null) {
                    listener.onClick();
                }
                dismiss();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is the idle state, so the shadow is checked once per settled scroll
                // rather than on every frame.
                if (newState == 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRcv.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Worked example: with 8 lines the count is 7, so the shadow hides only when
                    // position 7 is the last visible item. This reads mAdapter, so initData must
                    // have run before any scroll.
                    int count = mAdapter.getItemCount() - 1;
                    if (lastVisibleItemPosition == count) {
                        mIvShadow.setVisibility(View.GONE);
                    } else {
                        mIvShadow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // With no arguments, no text, list or force rules are applied and the dialog keeps its
        // defaults.
        if (arguments == null) return;
        String version = arguments.getString(VERSION);
        ArrayList<String> textList = arguments.getStringArrayList(CONTENT);
        boolean force = arguments.getBoolean(FORCE);
        setCancelable(!force);
        mTvVersion.setText(String.format(getString(R.string.about_us_version_info_version_text), version));
        // More than five lines caps the list at the px250 height and shows the shadow to hint at
        // hidden lines. For example, 6 lines are capped, while 5 or fewer keep the layout's own
        // height and shadow state.
        if (textList != null && textList.size() > 5) {
            mIvShadow.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = mRcv.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.px250);
            mRcv.setLayoutParams(layoutParams);
        }
        mBtnCancel.setVisibility(force ? View.GONE : View.VISIBLE);
        mAdapter = new VersionTextAdapter(getContext(), R.layout.item_rcv_version_text);
        mAdapter.setDataList(textList);
        mRcv.setAdapter(mAdapter);
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The window is centred at a fixed px520 width with wrapped height; these settings are
            // skipped when the dialog has no window.
            window.setLayout(getResources().getDimensionPixelOffset(R.dimen.px520), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * The force flag is stored under the private key so initData can decide both cancelability and
     * cancel-button visibility.
     */
    public static VersionInfoDialog newInstance(String version, ArrayList<String> content, boolean isForce) {
        VersionInfoDialog dialog = new VersionInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString(VERSION, version);
        bundle.putStringArrayList(CONTENT, content);
        bundle.putBoolean(FORCE, isForce);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Returns this so the listener can be chained between newInstance and show.
     */
    public VersionInfoDialog  setOnUpgradeClickListener(OnUpgradeClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnUpgradeClickListener {
        void onClick();
    }
}
