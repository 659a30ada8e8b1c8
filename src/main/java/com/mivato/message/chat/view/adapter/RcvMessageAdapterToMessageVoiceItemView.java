/*
 * Renders a voice message sent by the signed-in user inside the chat message list. isForViewType
 * claims items whose sender matches the current username and whose content type is voice.
 * bindViewHolder decodes the clip length from the message's JSON extension, sizes a text
 * placeholder from it and shows the play state. Both the playing look and the click action are
 * delegated to the owning RcvMessageAdapter, which tracks the currently playing position.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.VoiceBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.message.R;

/**
 * 发送的语音消息类型的Item
 */
public class RcvMessageAdapterToMessageVoiceItemView extends AbsRcvMessageAdapterToMessageItemView  {

    public RcvMessageAdapterToMessageVoiceItemView(Context context) {
        super(context, R.layout.item_rcv_message_to_message_voice);
    }

    @Override
    public boolean isForViewType(MessageBean item, int position) {
        return TextUtils.equals(item.getFromLoginName(), JMClient.SINGLETON.getCurrentUsername())
                && item.getContentType() == MessageContentType.VOICE.getValue();
    }

    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final MessageBean messageBean, final int position) {
        super.bindViewHolder(baseViewHolder, messageBean, position);

        TextView tvPlaceholder = (TextView) baseViewHolder.findViewById(R.id.tv_placeholder);
        ViewGroup.LayoutParams layoutParams = tvPlaceholder.getLayoutParams();
        layoutParams.width = 0;
        tvPlaceholder.setLayoutParams(layoutParams);

        VoiceBean voiceBean = new Gson().fromJson(messageBean.getExtend(), VoiceBean.class);
        StringBuilder builder = new StringBuilder();
        // Duration is in milliseconds and truncated to whole seconds. For example, 3500 ms gives
        // 3, so the placeholder gets "---" and the label reads 3". Anything under 1000 ms gives no
        // dashes and 0".
        int time = (int) (voiceBean.getTime() / 1000L);
        for (int i = 0; i < time; i++) {
            builder.append("-");
        }
        baseViewHolder.setTvText(R.id.tv_placeholder, builder);
        baseViewHolder.setTvText(R.id.tv_voice_time, time + "\"");

        // Only the row at the adapter's current play position is drawn in its playing state. Every
        // other row is reset to the idle icon, so a recycled holder does not keep the playing look
        // from a different row.
        if (position == ((RcvMessageAdapter) getRcvBaseAdapter()).getCurrentPlayPosition()) {
            ((RcvMessageAdapter) getRcvBaseAdapter()).updateVoiceUI(baseViewHolder, false, true);
        } else {
            baseViewHolder.setIvImage(R.id.iv_voice_to, R.drawable.chat_iv_voice_to_3);
        }

        // The position is captured at bind time, so a click plays the message bound here with that
        // index.
        baseViewHolder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RcvMessageAdapter) getRcvBaseAdapter()).playVoice(baseViewHolder, messageBean, position, false);
            }
        });
    }
}
