/*
 * Shows the general settings screen, where the title bar's back image closes the screen and the
 * clear-history row opens ClearAllChatHistoryDialog as a child dialog. There is no data to load.
 */
package com.mivato.message.mine.view.fragment;

import android.view.View;

import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.contract.ICommonContract;
import com.mivato.message.mine.presenter.CommonPresenter;
import com.mivato.message.mine.view.dialog.ClearAllChatHistoryDialog;

public class CommonFragment extends JMFragment<CommonPresenter> implements ICommonContract.IView {

    private TitleBar mTitleBar;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common;
    }

    @Override
    public void initView() {
        mTitleBar = findViewByID(R.id.title_bar);
    }

    @Override
    public void setListener() {
        mTitleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        findViewByID(R.id.ll_clear_chat_history).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // A new dialog is created on each tap; the repeat-click guard limits double opens.
                new ClearAllChatHistoryDialog().show(getChildFragmentManager(), "ClearAllChatHistoryDialog");
            }
        });
    }

    @Override
    public void initData() {

    }

}
