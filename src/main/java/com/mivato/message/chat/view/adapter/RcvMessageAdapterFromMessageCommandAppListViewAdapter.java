package com.mivato.message.chat.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.mivato.commonmodule.rcvbaseadapter.RcvBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.message.R;
import com.mivato.message.chat.bean.AppInfoBean;
import com.mivato.message.chat.view.dialog.AppDetailDialog;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.SoftKeyboardUtil;

/**
 * Row adapter for an app list shown inside a command reply. Every row opens an AppDetailDialog
 * when tapped.
 */
public class RcvMessageAdapterFromMessageCommandAppListViewAdapter
        extends RcvBaseAdapter<AppInfoBean.ResultListBean> {

    /**
     * Fixed at construction. When true, rows show the introduction and author sections.
     */
    private boolean mContainsL = false;

    private FragmentManager mFragmentManager;

    public RcvMessageAdapterFromMessageCommandAppListViewAdapter(Context context, boolean containsL, FragmentManager manager) {
        super(context, R.layout.item_rcv_app_list_item);
        mContainsL = containsL;
        mFragmentManager = manager;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, final AppInfoBean.ResultListBean resultListBean, int position) {
        MivatoUtil.loadHeadImg(getContext(), resultListBean.getSmallImgUrl(), holder.getImageView(R.id.iv_app_list_item_icon));
        holder.setTvText(R.id.tv_app_list_item_name, resultListBean.getAppName());
        holder.setTvText(R.id.tv_app_list_item_id, String.format(getContext().getResources().
                getString(R.string.command_app_list_item_app_detail_id_text), resultListBean.getAppId()));

        // Both branches set visibility, so a reused holder never keeps the sections from an
        // earlier binding.
        if (mContainsL) {
            holder.setVisibility(R.id.ll_introduce, View.VISIBLE);
            holder.setVisibility(R.id.ll_author, View.VISIBLE);
            holder.setTvText(R.id.tv_app_list_item_introduce, resultListBean.getAppIntroduction());
            holder.setTvText(R.id.tv_app_list_item_author, resultListBean.getDeveloperName());
        } else {
            holder.setVisibility(R.id.ll_introduce, View.GONE);
            holder.setVisibility(R.id.ll_author, View.GONE);
        }

        holder.getItemView().setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // The adapter's context must be an Activity; any other Context throws
                // ClassCastException here.
                SoftKeyboardUtil.hideSoftKeyboard((Activity) getContext());
                // The tag "AppDetailDialog" is the fragment tag for the dialog transaction.
                AppDetailDialog.start(resultListBean, mContainsL, "app list").show(mFragmentManager, "AppDetailDialog");
            }
        });
    }
}
