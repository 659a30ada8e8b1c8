/*
 * Shows a text message the current user sent and lets a long press copy it. isForViewType claims
 * messages whose sender equals the current JMClient username and whose content type is TEXT.
 * bindViewHolder sets the text, hides the voice icon and installs the clipboard handler.
 */
package com.mivato.message.chat.view.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.message.R;
import com.mivato.message.chat.view.widget.MivatoTextView;
import com.mivato.message.util.ToastUtils;

/**
 * @description 手机发送文本消息，展示列表项
 */
public class RcvMessageAdapterToMessageTextItemView extends AbsRcvMessageAdapterToMessageItemView {
    public RcvMessageAdapterToMessageTextItemView(Context context) {
        super(context, R.layout.item_rcv_message_to_message_text);
    }

    @Override
    public boolean isForViewType(MessageBean messageBean, int position) {
        return TextUtils.equals(messageBean.getFromLoginName(), JMClient.SINGLETON.getCurrentUsername())
                && (messageBean.getContentType() == MessageContentType.TEXT.getValue());
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, MessageBean messageBean, int position) {
        super.bindViewHolder(baseViewHolder, messageBean, position);
        final MivatoTextView tvContent = baseViewHolder.findViewById(R.id.tv_content);
        tvContent.setText(messageBean.getContent());
        // The voice icon is hidden for every text message bound here, including on recycled
        // holders.
        baseViewHolder.setVisibility(R.id.iv_voice_to, View.GONE);
        // A long press copies the shown text under the app_name label and confirms with a short
        // toast.
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // A null clipboard manager skips the copy and the toast.
                if (manager != null) {
                    manager.setPrimaryClip(ClipData.newPlainText(getContext().getResources().getString(R.string.app_name)
                            , tvContent.getText()));
                    ToastUtils.showShort("已复制到剪贴板");
                }
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }
}
