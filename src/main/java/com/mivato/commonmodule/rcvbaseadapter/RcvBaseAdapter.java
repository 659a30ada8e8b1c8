package com.mivato.commonmodule.rcvbaseadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表适配器。设置了空布局时，数据为空会显示一个空布局条目（在 setDataList 之后）。
 */
public abstract class RcvBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_EMPTY = 1;

    private final Context mContext;
    private final int mLayoutRes;
    private List<T> mDataList = new ArrayList<>();
    private int mEmptyLayoutRes;
    private boolean mShowEmptyView;
    private IOnItemClickListener<T> mOnItemClickListener;

    public RcvBaseAdapter(Context context, int layoutRes) {
        mContext = context;
        mLayoutRes = layoutRes;
    }

    public abstract void bindViewHolder(BaseViewHolder baseViewHolder, T item, int position);

    public Context getContext() {
        return mContext;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(List<T> dataList) {
        setDataList(dataList, true);
    }

    /**
     * @param showEmptyView 数据为空时是否显示空布局
     */
    public void setDataList(List<T> dataList, boolean showEmptyView) {
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        mShowEmptyView = showEmptyView;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(IOnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setEmptyView(int layoutRes) {
        mEmptyLayoutRes = layoutRes;
    }

    private boolean isEmptyViewShown() {
        return mShowEmptyView && mEmptyLayoutRes != 0 && mDataList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return isEmptyViewShown() ? 1 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyViewShown() ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutRes = viewType == VIEW_TYPE_EMPTY ? mEmptyLayoutRes : mLayoutRes;
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_EMPTY) {
            return;
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && pos >= 0 && pos < mDataList.size()) {
                        mOnItemClickListener.onItemClick(holder, mDataList.get(pos), pos);
                    }
                }
            });
        }
        bindViewHolder(holder, mDataList.get(position), position);
    }
}
