package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the conversation list: pinned background, do-not-disturb icon, unread badge,
 * last-message preview, send status and time.
 */
public class RcvConversationAdapter extends RcvSingleBaseAdapter<ConversationDetailBean> {
    private MotionEvent mLongClickMotionEvent;
    /**
     * Stays -1 until a row is first touched.
     */
    private int mLongClickItemPosition = -1;
    private OnClicklistener mListener;
    private String[] mWeekArray;
    private View.OnLongClickListener mOnLongClickListener;

    public RcvConversationAdapter(Context context) {
        super(context, R.layout.item_rcv_conversation);
        // Indexed by DAY_OF_WEEK - 1 in setTime. It needs seven entries, with Sunday first,
        // because Calendar.SUNDAY is 1.
        mWeekArray = context.getResources().getStringArray(R.array.conversation_tv_last_msg_time_text);
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener){
        mOnLongClickListener = onLongClickListener;
    }

    public MotionEvent getLongClickMotionEvent(){
        return mLongClickMotionEvent;
    }

    public int getLongClickItemPosition(){
        return mLongClickItemPosition;
    }

    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final ConversationDetailBean conversationBean, final int position) {
        baseViewHolder.findViewById(R.id.root_view).setOnLongClickListener(mOnLongClickListener);
        // Returns false so the touch still reaches the long-click and click listeners. It only
        // records the latest event and the row's layout position, for the long-click handler to
        // read.
        baseViewHolder.findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLongClickMotionEvent = event;
                mLongClickItemPosition = baseViewHolder.getLayoutPosition();
                return false;
            }
        });


        // Pinned conversations (top == 1) are marked through the root view's selected state.
        baseViewHolder.setSelected(R.id.root_view, conversationBean.getTop()==1);
        baseViewHolder.setVisibility(R.id.iv_do_not_disturb, conversationBean.getDoNotDisturb() == 1 ? View.VISIBLE : View.INVISIBLE);
        //未读消息显示
        setUnreadCount(baseViewHolder, conversationBean);
        //设置联系人姓名
        if (TextUtils.isEmpty(conversationBean.getTitle()) && conversationBean.getType() == MessageType.GROUP_CHAT.getValue()) {
            baseViewHolder.setTvText(R.id.tv_name, getContext().getString(R.string.contact_tv_name_text_group_chat));
        } else {
            baseViewHolder.setTvText(R.id.tv_name, conversationBean.getTitle());
        }
        ImageView ivHeadImg = baseViewHolder.getImageView(R.id.iv_to_head_img);
        String headImgSmall = conversationBean.getHeadImgSmall();
        // The tag remembers which image source was last loaded into this view, so rebinding with
        // the same source skips the reload. "defaultIcon" marks the default drawable.
        Object oldHeader = ivHeadImg.getTag(R.id.iv_to_head_img);
        if (TextUtils.isEmpty(headImgSmall)) {
            if (!("defaultIcon").equals(oldHeader)) {
                MivatoUtil.loadHeadImg(getContext(), R.drawable.create_group_chat_iv_group_name_default_icon_src, ivHeadImg);
                ivHeadImg.setTag(R.id.iv_to_head_img, "defaultIcon");
            }
        } else if (!headImgSmall.equals(oldHeader)) {
            MivatoUtil.loadHeadImg(getContext(), headImgSmall, ivHeadImg);
            ivHeadImg.setTag(R.id.iv_to_head_img, headImgSmall);
        }
        //设置最后一条消息的内容
        //先判断是否开启消息免打扰且有未读消息,如果是,显示未读条数和最后一条消息
        if(conversationBean.getDoNotDisturb() == 1&&conversationBean.getUnreadCount()>0) {
            if (conversationBean.getLastMsgContentType() == MessageContentType.VOICE.getValue()) {
                baseViewHolder.setTvText(R.id.tv_last_msg_content, getContext().getString(R.string.conversation_tv_do_not_disturb_unread_count_voice_text, String.valueOf(conversationBean.getUnreadCount())));
            } else if (conversationBean.getLastMsgContentType() == MessageContentType.COMMAND.getValue()) {
                baseViewHolder.setTvText(R.id.tv_last_msg_content, getContext().getString(R.string.conversation_tv_do_not_disturb_unread_count_command_text, String.valueOf(conversationBean.getUnreadCount())));
            }else {
                baseViewHolder.setTvText(R.id.tv_last_msg_content, getContext().getString(R.string.conversation_tv_do_not_disturb_unread_count_text, String.valueOf(conversationBean.getUnreadCount()), conversationBean.getLastMsgContent()));
            }
        } else {
            //判断最后一条消息是否是语音内容,如果是,则显示语音提示文字
            if (conversationBean.getLastMsgContentType() == MessageContentType.VOICE.getValue()) {
                baseViewHolder.setTvText(R.id.tv_last_msg_content, getContext().getString(R.string.conversation_tv_last_msg_content_text));
            }
            //判断最后一条消息是否是系统指令,如果是,则显示指令提示文字
            else if (conversationBean.getLastMsgContentType() == MessageContentType.COMMAND.getValue()) {
                baseViewHolder.setTvText(R.id.tv_last_msg_content, getContext().getString(R.string.conversation_tv_last_msg_content_text_2));
            } else {
                String lastMsgContent1 = conversationBean.getLastMsgContent();
                //将制表符和换行符转换成空格
                lastMsgContent1 = !TextUtils.isEmpty(lastMsgContent1)? lastMsgContent1.replaceAll("[\\t\\n\\r]"," "):lastMsgContent1;
                baseViewHolder.setTvText(R.id.tv_last_msg_content, lastMsgContent1);
            }
        }
        //判断发送消息的状态,显示发送中或发送失败的状态
        ImageView view = (ImageView) baseViewHolder.findViewById(R.id.iv_send_status);
        // A last-message pid of 0 hides the icon whatever the status is.
        if(conversationBean.getLastMsgPid()==0||conversationBean.getLastMsgStatus() == MessageStatus.SENDED.getValue()) {
            view.setVisibility(View.GONE);
        }else if(conversationBean.getLastMsgStatus() == MessageStatus.SENDING.getValue()){
           view.setVisibility(View.VISIBLE);
           view.setImageResource((R.drawable.conversation_iv_sending_src));
        }else if(conversationBean.getLastMsgStatus() == MessageStatus.FAILURE.getValue()){
           view.setVisibility(View.VISIBLE);
           view.setImageResource((R.drawable.conversation_iv_send_falure_src));
        }
        //设置最后一条消息时间
        setTime(baseViewHolder, conversationBean);
        // The click handler reports the position captured at bind time. With no listener set, the
        // click does nothing.
        baseViewHolder.getItemView().setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                if(mListener!=null){
                    mListener.onClick(baseViewHolder,conversationBean,position);
                }
            }
        });
        //群聊缺少标题和头像时,重新获取群聊信息并更新
        if (conversationBean.getType() == MessageType.GROUP_CHAT.getValue()
                && TextUtils.isEmpty(conversationBean.getTitle())
                && TextUtils.isEmpty(conversationBean.getHeadImgSmall())) {
                // Title and head image are both empty, so the group is fetched. Success writes the
                // nickname into the bean, so later binds show it. Failure and a null result leave
                // the row unchanged.
                JMClient.SINGLETON.getGroupChatManager().getGroupChat(conversationBean.getToUserId(), new JMCallback<GroupChatBean>() {
                    @Override
                    public void onSuccess(GroupChatBean groupChatBean) {
                        if (groupChatBean == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(groupChatBean.getNickname())) {
                            conversationBean.setTitle(groupChatBean.getNickname());
                            baseViewHolder.setTvText(R.id.tv_name, conversationBean.getTitle());
                        }
                        String headImg = groupChatBean.getHeadImg();
                        if (!TextUtils.isEmpty(headImg)) {
                            MivatoUtil.loadHeadImg(getContext(), headImg, ivHeadImg);
                            ivHeadImg.setTag(R.id.iv_to_head_img, headImg);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {

                    }
                });
        }
    }

    /**
     * 设置未读消息
     *
     * @param baseViewHolder
     * @param conversationBean
     */
    private void setUnreadCount(BaseViewHolder baseViewHolder, ConversationDetailBean conversationBean) {
        // When muted, the number badge is always hidden and a dot shows for a count of -1 or above
        // 0. When not muted, -1 shows "1", 1 to 99 show the number (99 shows "99"), and anything
        // above 99 (for example 150) shows "···".
        if (conversationBean.getDoNotDisturb() == 1) {
            baseViewHolder.setVisibility(R.id.iv_do_not_disturb, View.VISIBLE);
            if (conversationBean.getUnreadCount() == -1) {
                baseViewHolder.setVisibility(R.id.tv_unread_count, View.GONE);
                baseViewHolder.setVisibility(R.id.iv_do_not_disturb_unread, View.VISIBLE);
            } else if (conversationBean.getUnreadCount() > 0) {
                baseViewHolder.setVisibility(R.id.tv_unread_count, View.GONE);
                baseViewHolder.setVisibility(R.id.iv_do_not_disturb_unread, View.VISIBLE);
            } else {
                baseViewHolder.setVisibility(R.id.tv_unread_count, View.GONE);
                baseViewHolder.setVisibility(R.id.iv_do_not_disturb_unread, View.GONE);
            }

        } else {
            baseViewHolder.setVisibility(R.id.iv_do_not_disturb_unread, View.GONE);
            if (conversationBean.getUnreadCount() == -1) {
                baseViewHolder.setVisibility(R.id.tv_unread_count, View.VISIBLE);
                baseViewHolder.setTvText(R.id.tv_unread_count, Math.abs(conversationBean.getUnreadCount()) + "");
            } else if (conversationBean.getUnreadCount() > 0) {
                baseViewHolder.setVisibility(R.id.tv_unread_count, View.VISIBLE);
                baseViewHolder.setTvText(R.id.tv_unread_count, conversationBean.getUnreadCount() > 99 ? "···" : conversationBean.getUnreadCount() + "");
            } else {
                baseViewHolder.setVisibility(R.id.tv_unread_count, View.GONE);
            }
        }
    }

    /**
     * 设置最后一条消息的时间
     *
     * @param baseViewHolder
     * @param conversationBean
     */
    private void setTime(BaseViewHolder baseViewHolder, ConversationDetailBean conversationBean) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        calendar.setTime(new Date(conversationBean.getLastMsgTimestamp()));
        int msgDay = calendar.get(Calendar.DAY_OF_YEAR);
        int msgYear = calendar.get(Calendar.YEAR);
        int msgMonth = calendar.get(Calendar.MONTH);
        String timeText;
        // Day numbers are compared only when year and month match. A message timestamp later than
        // now gives a negative difference and shows as a time of day.
        if (nowYear != msgYear || nowMonth != msgMonth || nowDay - msgDay > 7) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            timeText = simpleDateFormat.format(new Date(conversationBean.getLastMsgTimestamp()));
        } else if (nowDay - msgDay > 1) {
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            timeText = mWeekArray[week - 1];
        } else {
            if (nowDay - msgDay > 0) {
                // Non-ASCII characters are not pattern letters, so this format prints the word
                // literally.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("昨天", Locale.CHINA);
                timeText = simpleDateFormat.format(new Date(conversationBean.getLastMsgTimestamp()));
            } else {
                //判断是上午还是下午
                if (calendar.get(Calendar.AM_PM) == 0) {
                    //上午
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("上午hh:mm", Locale.CHINA);
                    timeText = simpleDateFormat.format(new Date(conversationBean.getLastMsgTimestamp()));
                } else {
                    //下午
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("下午hh:mm", Locale.CHINA);
                    timeText = simpleDateFormat.format(new Date(conversationBean.getLastMsgTimestamp()));
                }
            }
        }
        baseViewHolder.setTvText(R.id.tv_last_msg_time, timeText);
    }

    /**
     * Replaces any earlier click listener. Null disables row clicks.
     */
    public void setOnClickListener(OnClicklistener onClickListener) {
        mListener = onClickListener;
    }


    public interface OnClicklistener {
        void onClick(BaseViewHolder baseViewHolder, ConversationDetailBean conversationDetailBean, int position);
    }

}
