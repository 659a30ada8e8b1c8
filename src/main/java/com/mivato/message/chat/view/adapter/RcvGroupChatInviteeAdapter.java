/*
 * Binds each invited group-chat user to a single head image, loaded through the shared helper into
 * the item's icon view; no other field of the user bean is used.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.message.R;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.util.MivatoUtil;

public class RcvGroupChatInviteeAdapter extends RcvSingleBaseAdapter<MivatoUserBean> {

    public RcvGroupChatInviteeAdapter(Context context) {
        super(context, R.layout.item_rcv_groupchat_invitee);
    }

    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, MivatoUserBean mivatoUserBean, int position) {
        MivatoUtil.loadHeadImg(getContext(), mivatoUserBean.getHeadImg(), viewHolder.getImageView(R.id.iv_icon));
    }
}
