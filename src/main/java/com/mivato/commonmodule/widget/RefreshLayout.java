package com.mivato.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 在 SmartRefreshLayout 上加了简化的开关与回调（回调参数为本类）
 */
public class RefreshLayout extends SmartRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 是否允许上拉加载更多
     */
    public void canLoadMore(boolean enabled) {
        setEnableLoadMore(enabled);
    }

    /**
     * 是否允许下拉刷新
     */
    public void canRefresh(boolean enabled) {
        setEnableRefresh(enabled);
    }

    /**
     * 结束正在进行的刷新和加载
     */
    public void stopRefreshAndLoadMore() {
        finishRefresh();
        finishLoadMore();
    }

    public void setOnRefreshListener(final IOnRefreshListener listener) {
        setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                if (listener != null) {
                    listener.onRefresh(RefreshLayout.this);
                }
            }

            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                finishLoadMore();
            }
        });
    }

    public void setOnRefreshLoadMoreListener(final IOnRefreshLoadMoreListener listener) {
        setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                if (listener != null) {
                    listener.onRefresh(RefreshLayout.this);
                }
            }

            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                if (listener != null) {
                    listener.onLoadMore(RefreshLayout.this);
                }
            }
        });
    }

    public interface IOnRefreshListener {
        void onRefresh(RefreshLayout refreshLayout);
    }

    public interface IOnRefreshLoadMoreListener {
        void onRefresh(RefreshLayout refreshLayout);

        void onLoadMore(RefreshLayout refreshLayout);
    }
}
