/*
 * Shows a voice message received from another user. The bubble is padded with one space per whole
 * unit of duration, the duration is labelled, and an unread marker is shown or hidden. The shared
 * RcvMessageAdapter keeps the current play position: the matching row gets its playing UI, and
 * clicks hand playback to that adapter.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.VoiceBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.message.R;

/**
 * @description 对方发送的语音消息，展示列表项
 */
public class RcvMessageAdapterFromMessageVoiceItemView extends AbsRcvMessageAdapterFromMessageItemView {
    public RcvMessageAdapterFromMessageVoiceItemView(Context context) {
        super(context, R.layout.item_rcv_message_from_message_voice);
    }


    @Override
    public boolean isForViewType(MessageBean messageBean, int position) {
        return !TextUtils.equals(messageBean.getFromLoginName(), JMClient.SINGLETON.getCurrentUsername())
                && (messageBean.getContentType() == MessageContentType.VOICE.getValue());
    }


    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final MessageBean messageBean, final int position) {
        super.bindViewHolder(baseViewHolder, messageBean, position);
        VoiceBean voiceBean = new Gson().fromJson(messageBean.getExtend(), VoiceBean.class);
        StringBuilder sb = new StringBuilder();
        // The value is truncated to whole thousands of getTime(). For example, 3500 gives 3, so
        // three spaces widen the placeholder and the label reads 3". Anything under 1000 gives no
        // spaces and 0".
        int time = (int) (voiceBean.getTime() / 1000);
        for (int i = 0; i < time; i++) {
            sb.append(" ");
        }
        baseViewHolder.setTvText(R.id.tv_placeholder, sb);
        baseViewHolder.setTvText(R.id.tv_voice_time, time + "\"");
        // 0 shows the unread marker and 1 hides it; any other value leaves the visibility as the
        // recycled holder had it.
        if (voiceBean.getUnread() == 0) {
            baseViewHolder.setVisibility(R.id.iv_voice_unread, View.VISIBLE);
        } else if (voiceBean.getUnread() == 1) {
            baseViewHolder.setVisibility(R.id.iv_voice_unread, View.GONE);
        }
        // Only the row at the adapter's current play position gets the playing state; every other
        // row is reset to the static icon so a reused holder does not keep a playing image.
        if (position == ((RcvMessageAdapter) getRcvBaseAdapter()).getCurrentPlayPosition()) {
            ((RcvMessageAdapter) getRcvBaseAdapter()).updateVoiceUI(baseViewHolder, true, true);
        } else {
            baseViewHolder.setIvImage(R.id.iv_voice_from, R.drawable.chat_iv_voice_from_3);
        }
        // Holder, message and position are passed on so the adapter can drive this row's UI during
        // playback.
        baseViewHolder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RcvMessageAdapter) getRcvBaseAdapter()).playVoice(baseViewHolder, messageBean, position, true);
            }
        });

    }
}
