package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.itemview.BaseItemView;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.R;
import com.mivato.message.util.MivatoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the received-message rows: fills the time label, the sender's avatar and, in a group
 * chat that shows member names, the sender's name. Subclasses fill the bubble.
 */
public abstract class AbsRcvMessageAdapterFromMessageItemView extends BaseItemView<MessageBean> {
    /**
     * A time label is shown above a message sent more than five minutes after the one before it.
     */
    private static final long TIME_LABEL_INTERVAL = 5 * 60 * 1000;

    public AbsRcvMessageAdapterFromMessageItemView(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, MessageBean messageBean, int position) {
        bindTime(baseViewHolder, ((RcvMessageAdapter) getRcvBaseAdapter()).getDataList(), position);
        boolean groupChat = messageBean.getType() == MessageType.GROUP_CHAT.getValue();
        // In a group chat the sender is looked up among the members first, then among the friends.
        UserDetailBean sender = null;
        if (groupChat && JMClient.SINGLETON.getGroupChatMemberManager() != null) {
            sender = JMClient.SINGLETON.getGroupChatMemberManager().getOccupant(messageBean.getToLoginName(), messageBean.getFromLoginName());
        }
        UserDetailBean friend = JMClient.SINGLETON.getFriendManager() == null ? null
                : JMClient.SINGLETON.getFriendManager().getById(messageBean.getFromLoginName());
        String headImg = sender != null ? sender.getHeadImg() : (friend != null ? friend.getHeadImg() : null);
        if (baseViewHolder.getImageView(R.id.iv_head_img) != null) {
            MivatoUtil.loadHeadImg(getContext(), headImg, baseViewHolder.getImageView(R.id.iv_head_img));
        }
        TextView tvNickname = baseViewHolder.getTextView(R.id.tv_nickname);
        if (tvNickname == null) {
            return;
        }
        if (!groupChat || !isShowNickname(messageBean.getToLoginName())) {
            tvNickname.setVisibility(View.GONE);
            return;
        }
        String name = sender != null ? sender.getDisplayNameInGroupChat() : (friend != null ? friend.getDisplayName() : null);
        tvNickname.setText(TextUtils.isEmpty(name) ? messageBean.getFromLoginName() : name);
        tvNickname.setVisibility(View.VISIBLE);
    }

    /**
     * Names are shown when the adapter allows it and the group's own setting is on; a group not
     * cached yet shows them.
     */
    private boolean isShowNickname(String groupChatLocalpart) {
        if (!((RcvMessageAdapter) getRcvBaseAdapter()).isDisplayNickname()) {
            return false;
        }
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            return true;
        }
        GroupChatBean groupChatBean = JMClient.SINGLETON.getGroupChatManager().getGroupChatById(groupChatLocalpart);
        return groupChatBean == null || groupChatBean.getShowGroupChatMemberNickname() == 1;
    }

    /**
     * Shared with the sent-message rows: shows tv_time on the first row and on every row sent more
     * than five minutes after the previous one.
     */
    static void bindTime(BaseViewHolder baseViewHolder, List<MessageBean> messageBeans, int position) {
        TextView tvTime = baseViewHolder.getTextView(R.id.tv_time);
        if (tvTime == null || position < 0 || position >= messageBeans.size()) {
            return;
        }
        long time = messageBeans.get(position).getSendTimestamp();
        if (position > 0 && Math.abs(time - messageBeans.get(position - 1).getSendTimestamp()) <= TIME_LABEL_INTERVAL) {
            tvTime.setVisibility(View.GONE);
            return;
        }
        tvTime.setText(formatTime(time));
        tvTime.setVisibility(View.VISIBLE);
    }

    /**
     * Today "14:05", yesterday "昨天 14:05", earlier this year "3月8日 14:05", else "2019年3月8日 14:05".
     */
    private static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(time);
        String pattern;
        if (now.get(Calendar.YEAR) != msg.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) - msg.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
