package com.mivato.commonmodule.rcvbaseadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.itemview.BaseItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多布局列表适配器：每条数据交给第一个 isForViewType 返回 true 的 BaseItemView（按 addItemView 的顺序）。
 * 没有条目处理的数据显示为空白（高度 0）。
 */
public abstract class RcvMultipleBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int VIEW_TYPE_NONE = -1;

    private final Context mContext;
    private final List<BaseItemView> mItemViews = new ArrayList<>();
    private List<T> mDataList = new ArrayList<>();

    public RcvMultipleBaseAdapter(Context context) {
        mContext = context;
    }

    public void addItemView(BaseItemView<?> itemView) {
        itemView.setRcvBaseAdapter(this);
        mItemViews.add(itemView);
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(List<T> dataList) {
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        T item = mDataList.get(position);
        for (int i = 0; i < mItemViews.size(); i++) {
            if (mItemViews.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        return VIEW_TYPE_NONE;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NONE) {
            View empty = new View(mContext);
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new BaseViewHolder(empty);
        }
        View view = LayoutInflater.from(mContext).inflate(mItemViews.get(viewType).getLayoutRes(), parent, false);
        return new BaseViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == VIEW_TYPE_NONE) {
            return;
        }
        BaseItemView itemView = mItemViews.get(viewType);
        T item = mDataList.get(position);
        // 再判断一次，使条目在 isForViewType 中为这条数据准备的状态是最新的
        itemView.isForViewType(item, position);
        itemView.bindViewHolder(holder, item, position);
    }
}
