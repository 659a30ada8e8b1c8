/*
 * Shows a paged list of friend-request history in a RecyclerView, fetching pages of 20 through the
 * presenter and showing the result as content or as a failure view. Pull-to-refresh resets to page
 * 1, load-more advances the page, and the retry button repeats the current page; each of these
 * also arms a 30-second timeout message on a main-looper handler. The success and failure
 * callbacks cancel that message. If it fires while its recorded page is still current, the load
 * counts as failed and a load-more page is rolled back. Page 1 replaces the adapter data, while
 * later pages are appended.
 */
package com.mivato.message.contact.view.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.commonmodule.widget.RefreshLayout;
import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.contact.contract.IHistoryOfFriendRequestContract;
import com.mivato.message.contact.presenter.HistoryOfFriendRequestPresenter;
import com.mivato.message.contact.view.adapter.RcvRequestHistoryAdapter;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.view.widget.StatusView;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public class RequestHistoryFragment extends JMFragment<HistoryOfFriendRequestPresenter> implements IHistoryOfFriendRequestContract
        .IView {
    private TitleBar mTitleBar;
    private RefreshLayout mRefreshLayout;
    private RcvRequestHistoryAdapter mRcvRequestHistoryAdapter;
    public static final int DATA_CHANGE = 1;
    private StatusView mStatusView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * 1-based page of the latest request; it must be set before sendDelayMessage runs, since the
     * timeout message stores this value and the handler compares it.
     */
    private int mCurPageNumber = 1;//当前页码
    private static final int LOADING = 2;//加载中
    /**
     * In seconds; sendDelayMessage multiplies it by 1000, giving a 30000 ms delay.
     */
    private static final int LOADING_TIME_OUT = 30;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_request_history;
    }

    @Override
    public void initView() {
        mTitleBar = findViewByID(R.id.title_bar);
        mStatusView = new StatusView(getContext());
        mStatusView.init(this);
        View failureView = View.inflate(getContext(), R.layout.layout_failure, null);
        mStatusView.setFailureView(failureView);
        TitleBar titleBar = failureView.findViewById(R.id.title_bar);
        titleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                finish();
            }
        });
        // Retry leaves the page number as it is, so it re-requests the page that failed.
        failureView.findViewById(R.id.btn_try_again).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                sendDelayMessage();
                getPresenter().getHistoryOfFriendRequest(20,mCurPageNumber);
            }
        });
        RecyclerView rcvRequestHistory = findViewByID(R.id.rcv_request_history);
        mRefreshLayout = findViewByID(R.id.refresh_layout);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        rcvRequestHistory.setLayoutManager(mLinearLayoutManager);
        final StickyDecoration stickyDecoration = new StickyDecoration() {
            @Override
            public String getStickyHeaderName(int firstVisibleItemPosition) {
                // A position past the loaded data gets null, meaning no header text.
                if (firstVisibleItemPosition >= mRcvRequestHistoryAdapter.getDataList().size()) {
                    return null;
                } else {
                    RequestHistoryBean requestHistoryBean = mRcvRequestHistoryAdapter.getDataList().get
                            (firstVisibleItemPosition);
                    // Items created less than 3*24*60*60*1000 = 259200000 ms before now get the
                    // first label, and older ones get the second; that product still fits in an
                    // int.
                    return ((System.currentTimeMillis() - requestHistoryBean.getCreateTime()) < (3 * 24 * 60 * 60 * 1000)) ? "近三天" : "三天前";
                }

            }
        };
        stickyDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px70));
        stickyDecoration.setColor(0xfff0f1f4);
        stickyDecoration.setTextColor(0xff666666);
        stickyDecoration.setTextSize(getResources().getDimensionPixelSize(R.dimen.px28));
        stickyDecoration.setPaddingLeft(getResources().getDimensionPixelSize(R.dimen.px33));
        rcvRequestHistory.addItemDecoration(stickyDecoration);
        DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources()
                .getDimensionPixelSize(R.dimen.px1), 0xfff2f2f2);
        // Only the left margin is set, so dividers start indented and run to the right edge.
        dividerDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px143), 0, 0, 0);
        rcvRequestHistory.addItemDecoration(dividerDecoration);
        mRcvRequestHistoryAdapter = new RcvRequestHistoryAdapter(getContext());
        rcvRequestHistory.setAdapter(mRcvRequestHistoryAdapter);


    }

    @Override
    public void onResume() {
        super.onResume();
        // With an empty list, resume does not fetch anything. With data shown, it resets to page 1
        // and reloads, so the list is rebuilt rather than appended to.
        if (mRcvRequestHistoryAdapter.getDataList().size() > 0) {
            mCurPageNumber = 1;
            initData();
        }
    }

    @Override
    public void setListener() {
        mTitleBar.setLeftTextOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                finish();
            }
        });
        mTitleBar.setRightTextOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                startActivity(ContainerActivity.getJumpIntent(getContext(), AddFriendFragment.class));
            }
        });
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // The page is incremented before the request and before sendDelayMessage, so both
                // use the new page; the timeout handler decrements it again if the load never
                // answers.
                mCurPageNumber++;
                getPresenter().getHistoryOfFriendRequest(20, mCurPageNumber);
                sendDelayMessage();
            }

            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                mCurPageNumber = 1;
                initData();
                sendDelayMessage();
            }
        });

    }
   private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == LOADING){
                int pageNumber =(int) msg.obj;
                // A message whose page no longer matches is stale and ignored. For example, a
                // load-more to page 3 that times out sets the page back to 2. Page 1 is never
                // decremented, so the number stays at least 1.
                if(pageNumber == mCurPageNumber){//当前等待的消息处理过期就表示加载失败了
                    mRefreshLayout.stopRefreshAndLoadMore();
                    if (pageNumber > 1) {
                        mCurPageNumber--;
                    }
                    toastShort("刷新失败");
                }
            }
        }
    };
    /**发送延迟消息，主要是处理请求超时*/
    private void sendDelayMessage() {
        // Clearing everything first keeps at most one timeout pending. It also drops any queued
        // can-load-more check.
        mHandler.removeCallbacksAndMessages(null);
        Message message = Message.obtain();
        message.what = LOADING;
        message.obj = mCurPageNumber;
        mHandler.sendMessageDelayed(message,LOADING_TIME_OUT*1000);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        super.connectionClosedOnError(e);
        // The stop call is made only while a refresh or load-more is in progress.
        if (mRefreshLayout.isRefreshing() || mRefreshLayout.isLoading()) {
            mRefreshLayout.stopRefreshAndLoadMore();
        }
    }

    @Override
    public void initData() {
        getPresenter().getHistoryOfFriendRequest(20, mCurPageNumber);
    }

    @Override
    public void getHistoryOfFriendRequestSuccess(List<RequestHistoryBean> requestHistoryBeans) {
        // Cancels the pending timeout so the failure toast cannot appear after data has arrived.
        mHandler.removeCallbacksAndMessages(null);
        mRefreshLayout.stopRefreshAndLoadMore();
        if(mCurPageNumber == 1){//之前首页数据或者刷新操作，加载首页数据
            mRcvRequestHistoryAdapter.setDataList(requestHistoryBeans);
            // The check is delayed 100 ms so the RecyclerView has laid out the new list first. If
            // the last item is fully visible, the whole first page fits on screen and load-more is
            // disabled. An empty list gives size()-1 = -1, which equals the no-position result, so
            // load-more is disabled there too.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mLinearLayoutManager.findLastCompletelyVisibleItemPosition() == mRcvRequestHistoryAdapter.getDataList()
                            .size()-1){//当前条目已经处于最后一条了，已经全部加载了，不在允许上拉加载更多的操作
                        mRefreshLayout.canLoadMore(false);
                    }else{
                        mRefreshLayout.canLoadMore(true);
                    }
                }
            },100);
        }else{//之前加载过数据，现在又是加载更多的操作
            List<RequestHistoryBean> dataList = mRcvRequestHistoryAdapter.getDataList();
            int positionStart = dataList.size();
            // The new page is added at the current end, and only that range is notified, so
            // existing rows are not rebound. An empty page inserts nothing.
            dataList.addAll(positionStart,requestHistoryBeans);
            mRcvRequestHistoryAdapter.notifyItemRangeInserted(positionStart,requestHistoryBeans.size());
        }
        mStatusView.changeStatus(StatusView.Status.CONTENT);
    }

    @Override
    public void getHistoryOfFriendRequestFailure(Exception e) {
        // Removing the timeout here stops a second report of the same failure. The failure view's
        // retry button then repeats the current page.
        mHandler.removeCallbacksAndMessages(null);
        mRefreshLayout.stopRefreshAndLoadMore();
        if (mStatusView != null) {
            mStatusView.changeStatus(StatusView.Status.FAILURE);
        }
    }

    @Override
    public void networkError() {
        mRefreshLayout.stopRefreshAndLoadMore();
        if (mStatusView != null) {
            mStatusView.changeStatus(StatusView.Status.FAILURE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout messages and delayed checks are removed before the handler reference is
        // dropped, so none of them run against the destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
