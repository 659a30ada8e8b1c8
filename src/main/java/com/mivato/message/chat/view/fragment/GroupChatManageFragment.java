/*
 * Group management screen. Its transfer row opens GroupChatTransferFragment with the group's
 * localpart, and its back button closes the screen. Both views share one click listener that picks
 * its action by view id. An EventBus event of type DESTROY_VIEW also closes it.
 */
package com.mivato.message.chat.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;

/**
 * 群管理
 */
public class GroupChatManageFragment extends JMFragment<AbsPresenter> {
    private String localpart;
    /**
     * Event type that handleEvent checks for. Posting an event with this value closes this screen.
     */
    public final static int DESTROY_VIEW = 0x12F;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_groupchat_manage;
    }

    @Override
    public void initView() {
        Bundle arguments = getArguments();
        // Reads the group localpart in initView and passes it on unchanged to the transfer screen.
        localpart = arguments.getString("GroupChatLocalpart");
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findViewByID(R.id.ll_transfer).setOnClickListener(mOnClickListener);
        findViewByID(R.id.tv_back).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            switch (v.getId()) {
                case R.id.ll_transfer:
                    Bundle bundle = new Bundle();
                    bundle.putString("GroupChatLocalpart",localpart);
                    startActivity(ContainerActivity.getJumpIntent(getContext(), GroupChatTransferFragment.class, bundle));
                    break;
                case R.id.tv_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void handleEvent(EventBusEntity<Object> event) {
        super.handleEvent(event);
        switch (event.getEventType()) {
            // Other event types are left to the base class, which is called above.
            case DESTROY_VIEW:
                finish();
                break;
        }
    }
}
