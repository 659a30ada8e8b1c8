/*
 * Shows the message history with one contact, newest messages at the bottom and older pages
 * fetched by pulling down. initData asks the presenter for page 1 of 20 messages. Each pull raises
 * mPage and asks for the next page. getMessageListSuccess inserts the returned messages at the top
 * of the adapter's list, and getMessageListFailure steps the page back. An empty page after the
 * first shows a "no more" banner that slides in and out, then turns off pulling. A clear-list
 * event empties the adapter and stops voice playback, and leaving the screen stops any voice
 * message that is playing.
 */
package com.mivato.message.chat.view.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.util.MediaPlayerHelper;
import com.mivato.commonmodule.widget.RefreshLayout;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.contract.IChatHistoryContract;
import com.mivato.message.chat.presenter.ChatHistoryPresenter;
import com.mivato.message.chat.view.adapter.RcvMessageAdapter;
import com.mivato.message.chat.view.dialog.ClearChatHistoryDialog;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.ShowLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录的相关的逻辑处理
 */
public class ChatHistoryFragment extends JMFragment<ChatHistoryPresenter> implements IChatHistoryContract.IView {

    /**
     * Argument keys: start writes them into the bundle and initData reads them back.
     */
    private static final String TO_NICKNAME = "ToNickname";
    private static final String TO_LOGIN_NAME = "ToLoginName";
    private TitleBar mTitleBar;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRcvChatHistory;
    /**
     * One-based page counter. Page 1 is the first load, and each pull-to-refresh asks for the next
     * higher page, which holds older messages.
     */
    private int mPage = 1;
    private RcvMessageAdapter mRcvMessageAdapter;
    private String mToLoginName;
    private String mToNickname;
    private TextView mTvNoMore;
    /**
     * Runs the delayed UI steps on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat_history;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Looks up the holder of the message that is playing, which is null if that row is off
        // screen, and stops playback so audio does not keep going after the screen is left.
        BaseViewHolder currentViewHolder = (BaseViewHolder) mRcvChatHistory.findViewHolderForAdapterPosition(mRcvMessageAdapter.getCurrentPlayPosition());
        mRcvMessageAdapter.stopPlayVoice(currentViewHolder, mRcvMessageAdapter.isCurrentFrom());
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // Without arguments the contact stays null and nothing is loaded.
        if (bundle == null){
            return;
        }
        mToLoginName = bundle.getString(TO_LOGIN_NAME);
        mToNickname = bundle.getString(TO_NICKNAME);
        getPresenter().getMessageList(mToLoginName, mPage, 20);
    }

    @Override
    public void handleEvent(EventBusEntity<Object> eventBusEntity){
        super.handleEvent(eventBusEntity);
        // Only the clear-list event is handled here. It swaps in an empty list and stops the
        // shared media player, so the audio of a removed message stops too.
        if (eventBusEntity.getEventType() == EventBusEntity.Type.CLEAR_MESSAGE_LIST.getValue()){
            mRcvMessageAdapter.setDataList(new ArrayList<>());
            MediaPlayerHelper.SINGLETON.stop();
        }
    }

    @Override
    public void initView() {
        mTitleBar = findViewByID(R.id.title_bar);
        mRefreshLayout = findViewByID(R.id.refresh_layout);
        // 禁止上拉加载更多
        mRefreshLayout.canLoadMore(false);
        // 刷新时禁止列表界面滚动
        mRefreshLayout.setDisableContentWhenRefresh(true);

        mRcvChatHistory = findViewByID(R.id.rcv_chat_history);
        mRcvChatHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcvMessageAdapter = new RcvMessageAdapter(getChildFragmentManager(), getContext(), mRcvChatHistory);
        mRcvChatHistory.setAdapter(mRcvMessageAdapter);

        mTvNoMore = findViewByID(R.id.tv_no_more);
        // The measured height is known only after layout, so this waits and then parks the banner
        // just above the top edge. For example, a height of 40 gives y = -40.
        mTvNoMore.post(new Runnable() {
            @Override
            public void run() {
                float height = mTvNoMore.getMeasuredHeight();
                mTvNoMore.setY(-height);
            }
        });
    }

    @Override
    public void setListener() {
        mTitleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                ClearChatHistoryDialog.newInstance(mToLoginName, mToNickname)
                        .show(getChildFragmentManager(), "ClearAllChatHistoryDialog");
            }
        });
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.IOnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The page is advanced before the request. getMessageListFailure steps it back, so
                // the next pull asks for this page again.
                mPage++;
                getPresenter().getMessageList(mToLoginName, mPage, 20);
            }
        });
    }

    @Override
    public void getMessageListSuccess(List<MessageBean> messageBeans) {
        mRefreshLayout.stopRefreshAndLoadMore();
        // Each older page goes in front of what is already loaded. With 20 items shown and 20
        // arriving, the new ones take positions 0 to 19 and the old ones move to 20 to 39.
        mRcvMessageAdapter.getDataList().addAll(0, messageBeans);
        mRcvMessageAdapter.notifyItemRangeInserted(0, messageBeans.size());
        // An empty result on page 2 or later means the history is used up. An empty first page
        // shows no banner.
        if (messageBeans.size() == 0 && mPage != 1) {
            // 没有更多数据时提示，并禁止继续下拉刷新
            startAnimate();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs one second later, which matches the banner's slide-in time, so pulling
                    // stops once the banner is fully shown.
                    mRefreshLayout.canRefresh(false);
                }
            }, 1000);
        }
        // Only the first load jumps to the newest message. Later pages keep the current position.
        if (mPage == 1) {
            rcvMessageScrollToLast();
        }
    }

    /**
     * Slides the banner from -height down to 0 over one second, holds it for one second, then
     * slides it back up over one second, about three seconds in all.
     */
    private void startAnimate() {
        float height = mTvNoMore.getMeasuredHeight();
        mTvNoMore.setY(-height);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTvNoMore, "y", -height, 0);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
        // The listener is added after start(), but the end callback comes on a later frame, so
        // onAnimationEnd still reaches it.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The height is read again here rather than reusing the value captured at
                        // the start.
                        float measuredHeight = mTvNoMore.getMeasuredHeight();
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTvNoMore, "y", 0, -measuredHeight);
                        objectAnimator.setDuration(1000);
                        objectAnimator.start();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void getMessageListFailure(Exception e) {
        ShowLogUtil.logi("获取消息列表试试: e--->" + e.getMessage());
        mRefreshLayout.stopRefreshAndLoadMore();
        // The page never goes below 1, so a failed first load leaves the counter at 1.
        if (mPage > 1) {
            mPage--;
        }
    }

    private void rcvMessageScrollToLast() {
        // The scroll waits 100 ms so the rows just inserted are laid out before the jump.
        mRcvChatHistory.postDelayed(new Runnable() {

            @Override
            public void run() {
                RecyclerView.LayoutManager manager = mRcvChatHistory.getLayoutManager();
                // The large negative offset puts the last item's top far above the view, so the
                // list settles at its bottom end even when that item is taller than the screen.
                if (manager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) manager).scrollToPositionWithOffset(mRcvMessageAdapter.getItemCount() - 1, -10000);
                }
            }
        }, 100);
    }

    /**
     * Opens this fragment inside ContainerActivity, with the contact's login name and nickname as
     * arguments.
     */
    public static void start(Context context, String toLoginName, String toNickname){
        Bundle bundle = new Bundle();
        bundle.putString(TO_LOGIN_NAME,toLoginName);
        bundle.putString(TO_NICKNAME,toNickname);
        context.startActivity(ContainerActivity.getJumpIntent(context, ChatHistoryFragment.class,bundle));
    }
}
