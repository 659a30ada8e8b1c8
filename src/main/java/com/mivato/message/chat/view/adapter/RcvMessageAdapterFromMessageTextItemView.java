/*
 * Shows a plain text message received from another user and lets a long press copy it.
 * isForViewType claims messages whose sender differs from the current JMClient user and whose
 * content type is TEXT. bindViewHolder fills the text view and installs the copy handler. Two
 * private helpers test command parameters in an extend JSON.
 */
package com.mivato.message.chat.view.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.message.R;
import com.mivato.message.chat.view.widget.MivatoTextView;
import com.mivato.message.util.ToastUtils;

import java.util.List;

/**
 * @description 对方发送的文本消息，展示列表项
 */
public class RcvMessageAdapterFromMessageTextItemView extends AbsRcvMessageAdapterFromMessageItemView {
    public RcvMessageAdapterFromMessageTextItemView(Context context) {
        super(context, R.layout.item_rcv_message_from_message_text);
    }

    @Override
    public boolean isForViewType(MessageBean messageBean, int position) {
        // TextUtils.equals accepts null on either side, so a null sender login name does not throw
        // here.
        return !TextUtils.equals(messageBean.getFromLoginName(), JMClient.SINGLETON.getCurrentUsername())
                && (messageBean.getContentType() == MessageContentType.TEXT.getValue());
    }

    /**
     * 命令消息且不带 result 参数时返回 true
     */
    private boolean CommandText(MessageBean messageBean) {
        // The && short-circuits, so the extend JSON is parsed with Gson only for COMMAND messages.
        return messageBean.getContentType() == MessageContentType.COMMAND.getValue() && !containParam("result", "result",
                new Gson().fromJson(messageBean.getExtend(), CommandBean.class).getParameterList());
    }

    /**
     * Returns true at the first parameter whose name equals name or whose full name equals
     * fullName, ignoring case; an empty list gives false. Example: name "l", fullName "long" and a
     * parameter named "L" return true.
     */
    private boolean containParam(String name, String fullName, List<CommandBean.ParameterBean> parameterList) {
        for (CommandBean.ParameterBean parameterBean : parameterList) {
            if (!name.equalsIgnoreCase(parameterBean.getName()) && !fullName.equalsIgnoreCase(parameterBean.getFullName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, MessageBean messageBean, int position) {
        super.bindViewHolder(baseViewHolder, messageBean, position);
        final MivatoTextView tvContent = baseViewHolder.findViewById(R.id.tv_content);
        tvContent.setText(messageBean.getContent());
        // A long press copies the text currently shown, not a re-read of the message, labelled
        // with the app_name string.
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService may return null; then nothing is copied and no toast appears,
                // but the long press is still consumed.
                if (manager != null) {
                    manager.setPrimaryClip(ClipData.newPlainText(getContext().getResources().getString(R.string.app_name)
                            , tvContent.getText()));
                    ToastUtils.showShort("已复制到剪贴板");
                }
                // Returning true consumes the long press so no further long-click handling runs.
                return true;
            }
        });
    }
}
