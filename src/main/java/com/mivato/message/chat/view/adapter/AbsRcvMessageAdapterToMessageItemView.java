package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.itemview.BaseItemView;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.message.R;
import com.mivato.message.util.MivatoUtil;

/**
 * Base of the sent-message rows: fills the time label, the user's own avatar and the send status
 * (an icon while sending or after a failure, nothing once sent). Subclasses fill the bubble.
 */
public abstract class AbsRcvMessageAdapterToMessageItemView extends BaseItemView<MessageBean> {

    public AbsRcvMessageAdapterToMessageItemView(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, MessageBean messageBean, int position) {
        AbsRcvMessageAdapterFromMessageItemView.bindTime(baseViewHolder, ((RcvMessageAdapter) getRcvBaseAdapter()).getDataList(), position);
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        if (baseViewHolder.getImageView(R.id.iv_head_img) != null) {
            MivatoUtil.loadHeadImg(getContext(), userBean == null ? null : userBean.getImgUrl(), baseViewHolder.getImageView(R.id.iv_head_img));
        }
        ImageView ivSendStatus = baseViewHolder.getImageView(R.id.iv_send_status);
        if (ivSendStatus == null) {
            return;
        }
        if (messageBean.getStatus() == MessageStatus.SENDING.getValue()) {
            ivSendStatus.setImageResource(R.drawable.conversation_iv_sending_src);
            ivSendStatus.setVisibility(View.VISIBLE);
        } else if (messageBean.getStatus() == MessageStatus.FAILURE.getValue()) {
            ivSendStatus.setImageResource(R.drawable.conversation_iv_send_falure_src);
            ivSendStatus.setVisibility(View.VISIBLE);
        } else {
            ivSendStatus.setVisibility(View.GONE);
        }
    }
}
