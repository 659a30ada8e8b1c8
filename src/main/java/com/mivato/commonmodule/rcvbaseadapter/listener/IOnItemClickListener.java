package com.mivato.commonmodule.rcvbaseadapter.listener;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;

/**
 * 列表条目点击回调
 */
public interface IOnItemClickListener<T> {
    void onItemClick(BaseViewHolder baseViewHolder, T item, int position);
}
