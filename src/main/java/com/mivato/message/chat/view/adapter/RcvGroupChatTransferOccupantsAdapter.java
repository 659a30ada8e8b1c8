/*
 * Lists group chat occupants to choose one to transfer to, with a layout for an empty list. Each
 * row has a head image, the group display name and a check mark taken from the bean's isChecked
 * flag. Entries are grouped by their getPt value: a divider appears only between two neighbours
 * with the same value. getPositionForSection finds where a given value first appears in the list.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.message.R;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.util.MivatoUtil;

public class RcvGroupChatTransferOccupantsAdapter extends RcvSingleBaseAdapter<MivatoUserBean> {

    public RcvGroupChatTransferOccupantsAdapter(Context context) {
        super(context, R.layout.item_rcv_group_chat_transfer_occupants);
        setEmptyView(R.layout.layout_rcv_transfer_result_empty);
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, MivatoUserBean mivatoUserBean, int position) {
        if (mivatoUserBean == null)
            return;
        //获取头像View
        ImageView ivIcon = baseViewHolder.getImageView(R.id.iv_icon);
        //用tag记录头像地址，避免重复加载
        if (mivatoUserBean.getHeadImg() != null &&
                !mivatoUserBean.getHeadImg().equals(ivIcon.getTag(R.id.iv_icon))) {
            ivIcon.setTag(R.id.iv_icon, mivatoUserBean.getHeadImg());
            MivatoUtil.loadHeadImg(getContext(), mivatoUserBean.getHeadImg(), ivIcon);
        } else if (mivatoUserBean.getHeadImg() == null) {
            ivIcon.setTag(R.id.iv_icon, null);
            ivIcon.setImageDrawable(null);
        }
        //设置昵称
        baseViewHolder.setTvText(R.id.tv_nickname, mivatoUserBean.getDisplayNameInGroupChat());
        //设置显示checkBox
        baseViewHolder.setVisibility(R.id.tv_checked, mivatoUserBean.isChecked() ? View.VISIBLE : View.INVISIBLE);
        //设置分割线
        if (position != getDataList().size() - 1
                && position + 1 < getDataList().size()
                && TextUtils.equals(mivatoUserBean.getPt(), getDataList().get(position + 1).getPt())) {
            baseViewHolder.setVisibility(R.id.view_divider, View.VISIBLE);
        } else {
            baseViewHolder.setVisibility(R.id.view_divider, View.GONE);
        }
    }

    /**
     * 获取首字母的位置
     *
     * @param word 首字母
     * @return 返回位置
     */
    public int getPositionForSection(String word) {
        // A linear scan from the top returns the first index whose getPt equals word, with null
        // matching null, or -1 when none does. Cost grows with the list size.
        for (int i = 0; i < getDataList().size(); i++) {
            if (TextUtils.equals(getDataList().get(i).getPt(), word)) {
                return i;
            }
        }

        return -1;
    }
}
