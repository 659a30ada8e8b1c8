/*
 * Binds the rows of the friend-request history list. Each row shows an avatar, a display name, the
 * status text and a button. The button's text and style depend on the request result and, for
 * result 0, on how old the request is. Tapping the button or the row opens the user detail screen
 * for that request's account. The constructor registers a layout to show when the list is empty.
 */
package com.mivato.message.contact.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.bean.RequestHistoryBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.R;
import com.mivato.message.contact.view.fragment.UserDetailFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;

public class RcvRequestHistoryAdapter extends RcvSingleBaseAdapter<RequestHistoryBean> {

    public RcvRequestHistoryAdapter(Context context) {
        super(context, R.layout.item_rcv_request_history);
        setEmptyView(R.layout.layout_rcv_requesthistory_result_empty);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, final RequestHistoryBean requestHistoryBean, int position) {
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (requestHistoryBean == null) {
            return;
        }
        ImageView mIVHeadImg = holder.getImageView(R.id.iv_head_img);
        String headImgUrl = requestHistoryBean.getImgUrl();
        // The URL is tagged on the view, so a recycled row reloads only when its URL changes. An
        // empty URL clears the image and the tag.
        if (TextUtils.isEmpty(headImgUrl)) {
            mIVHeadImg.setTag(R.id.iv_head_img, null);
            mIVHeadImg.setImageDrawable(null);
        } else if (!headImgUrl.equals(mIVHeadImg.getTag(R.id.iv_head_img))) {
            mIVHeadImg.setTag(R.id.iv_head_img, headImgUrl);
            MivatoUtil.loadHeadImg(getContext(), headImgUrl, mIVHeadImg);
        }
        // The remark name wins whenever it is non-empty; otherwise the user name is shown.
        holder.setTvText(R.id.tv_nickname, TextUtils.isEmpty(requestHistoryBean.getRemarkName()) ? requestHistoryBean.getUserName()
                : requestHistoryBean.getRemarkName());
        holder.setTvText(R.id.tv_status, requestHistoryBean.getStatus());
        Button mBtnView = holder.findViewById(R.id.btn_view);
        // Result 0 picks one of two styles by age. Any other result gets the grey style with the
        // second text.
        if (requestHistoryBean.getResult() == 0) {
            // 请求超过3天视为过期
            if (System.currentTimeMillis() - requestHistoryBean.getCreateTime() > 3 * 24 * 60 * 60 * 1000) {
                mBtnView.setBackgroundResource(0);
                mBtnView.setText(getContext().getString(R.string.history_of_friend_request_btn_view_text3));
                mBtnView.setTextColor(0xFF999999);
                mBtnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.px26));
            } else {
                mBtnView.setBackgroundResource(R.drawable.request_history_btn_view_bg);
                mBtnView.setText(getContext().getString(R.string.history_of_friend_request_btn_view_text));
                mBtnView.setTextColor(Color.WHITE);
                mBtnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.px24));
            }
        } else {
            mBtnView.setBackgroundResource(0);
            mBtnView.setText(getContext().getString(R.string.history_of_friend_request_btn_view_text2));
            mBtnView.setTextColor(0xFF999999);
            mBtnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.px26));
        }
        // One listener instance serves both the button and the whole row, so either tap opens the
        // same detail screen with the request's account, status and source text.
        PreventRepeatOnClickListener preventRepeatOnClickListener = new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                UserDetailFragment.start(getContext(), requestHistoryBean.getSysAccount(), "", UserType.HUMAN,
                        requestHistoryBean.getStatus(), requestHistoryBean.getSourceText());
            }
        };
        mBtnView.setOnClickListener(preventRepeatOnClickListener);
        holder.getItemView().setOnClickListener(preventRepeatOnClickListener);
    }

}
