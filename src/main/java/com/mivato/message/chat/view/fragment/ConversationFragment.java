package com.mivato.message.chat.view.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.listener.IChatListener;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.contract.IConversationContract;
import com.mivato.message.chat.presenter.ConversationPresenter;
import com.mivato.message.chat.view.activity.ChatActivity;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.chat.view.adapter.RcvConversationAdapter;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.ShowLogUtil;

/**
 * Conversation tab of the main screen: one row per chat, pinned first, newest first. The list is
 * read again whenever a message arrives, a screen posts REFRESH_CONVERSATION_LIST or
 * CLEAR_MESSAGE_LIST, and when the tab comes back into view.
 */
public class ConversationFragment extends JMFragment<ConversationPresenter> implements IConversationContract.IView {
    private RecyclerView mRcvConversation;
    private RcvConversationAdapter mRcvConversationAdapter;

    /**
     * Registered in setListener and removed in onDestroyView. The conversation row has already
     * been updated when a message is reported here.
     */
    private IChatListener mChatListener = new IChatListener() {
        @Override
        public void onReceive(MessageBean message) {
            getConversationList();
        }
    };

    private RcvConversationAdapter.OnClicklistener mOnClickListener = new RcvConversationAdapter.OnClicklistener() {
        @Override
        public void onClick(BaseViewHolder baseViewHolder, ConversationDetailBean conversationDetailBean, int position) {
            // Group chats are opened by group id, one-to-one chats by the other party's login name.
            if (conversationDetailBean.getType() == MessageType.GROUP_CHAT.getValue()) {
                Intent intent = new Intent(getContext(), GroupChatActivity.class);
                intent.putExtra(GroupChatActivity.GROUP_CHAT_LOCALPART, conversationDetailBean.getToUserId());
                startActivity(intent);
            } else {
                ChatActivity.start(getContext(), conversationDetailBean.getToUserId());
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation;
    }

    @Override
    public void initView() {
        mRcvConversation = findViewByID(R.id.rcv_conversation);
        mRcvConversation.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1), 0xFFF2F2F2);
        dividerDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px144), 0, 0, 0);
        mRcvConversation.addItemDecoration(dividerDecoration);
        mRcvConversationAdapter = new RcvConversationAdapter(getContext());
        mRcvConversation.setAdapter(mRcvConversationAdapter);
    }

    @Override
    public void setListener() {
        mRcvConversationAdapter.setOnClickListener(mOnClickListener);
        if (JMClient.SINGLETON.getMessageManager() != null) {
            JMClient.SINGLETON.getMessageManager().addChatListener(mChatListener);
        }
    }

    @Override
    public void initData() {
        getConversationList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a chat or group screen may have changed names, pins or removed rows.
        if (!isHidden()) {
            getConversationList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getConversationList();
        }
    }

    @Override
    public void handleEvent(EventBusEntity<Object> eventBusEntity) {
        super.handleEvent(eventBusEntity);
        int type = eventBusEntity.getEventType();
        if (type == EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue()
                || type == EventBusEntity.Type.CLEAR_MESSAGE_LIST.getValue()) {
            getConversationList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (JMClient.SINGLETON.getMessageManager() != null) {
            JMClient.SINGLETON.getMessageManager().removeChatListener(mChatListener);
        }
    }

    /**
     * Reads the rows from the local conversation table: pinned first, then by last message time, newest first.
     */
    private void getConversationList() {
        if (JMClient.SINGLETON.getConversationManager() == null) {
            ShowLogUtil.loge("获取会话列表失败: please login first");
            return;
        }
        mRcvConversationAdapter.setDataList(JMClient.SINGLETON.getConversationManager().getListOrderByTopDescAndLastMsgTimeDesc());
    }
}
