/*
 * Adapter that shows each string item in the tv_content text view with a leading dash, so "Fixed
 * crash" displays as "-Fixed crash".
 */
package com.mivato.message.mine.view.adapter;

import android.content.Context;

import com.mivato.commonmodule.rcvbaseadapter.RcvBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.message.R;

public class VersionTextAdapter extends RcvBaseAdapter<String> {
    public VersionTextAdapter(Context mContext, int layoutID) {
        super(mContext, layoutID);
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, String item, int position) {
        baseViewHolder.setTvText(R.id.tv_content,"-"+item);
    }
}
