/*
 * Binds group chat entries to list rows with an icon and a name, and opens GroupChatActivity for
 * the tapped group. The icon view's tag records which image it last loaded, so rebinding a
 * recycled row that needs the same image skips the reload. getPositionForSection returns the first
 * row whose section key matches, or -1.
 */
package com.mivato.message.contact.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.message.R;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.contact.bean.GroupChatInfo;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.ToastUtils;

public class RcvGroupChatAdapter extends RcvSingleBaseAdapter<GroupChatInfo> {

    public RcvGroupChatAdapter(Context context) {
        super(context, R.layout.item_rcv_group_chat);
        setEmptyView(R.layout.layout_rcv_contact_result_empty);
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, final GroupChatInfo groupChatBean, int position) {

        if (null == groupChatBean) {
            return;
        }
        ImageView imageView = baseViewHolder.getImageView(R.id.iv_head_img);
        // The tag holds either the marker "group_name_default_icon" or the getHeadImg() value last
        // loaded into this view. If it matches what this group needs, the image is left alone. The
        // tag stores getHeadImg() even though the image actually loaded comes from
        // getDisplayHeadImg().
        Object tag = imageView.getTag(R.id.iv_head_img);
        if (TextUtils.isEmpty(groupChatBean.getHeadImg())) {
            //没有设置图标时,显示默认图标
            if (!"group_name_default_icon".equals(tag)) {
                MivatoUtil.loadHeadImg(getContext(), R.drawable.create_group_chat_iv_group_name_default_icon_src, imageView);
                imageView.setTag(R.id.iv_head_img, "group_name_default_icon");
            }
        } else {
            //已设置图标,显示对应图标
            if (!groupChatBean.getHeadImg().equals(tag)) {
                MivatoUtil.loadHeadImg(getContext(), groupChatBean.getDisplayHeadImg(), imageView);
                imageView.setTag(R.id.iv_head_img, groupChatBean.getHeadImg());
            }
        }

        baseViewHolder.setTvText(R.id.tv_name, null);
        // A group with an empty or null nickname shows the generic group chat name string instead.
        String name = TextUtils.isEmpty(groupChatBean.getNickname()) ? getContext().getString(R.string.conversation_tv_groupchat_name) : groupChatBean.getNickname();
        baseViewHolder.setTvText(R.id.tv_name, name);

        baseViewHolder.getItemView().setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                // If there is no group chat manager, the click shows a toast and returns before
                // any activity starts.
                if (JMClient.SINGLETON.getGroupChatManager() == null) {
                    ToastUtils.showShort("请先登录..");
                    return;
                }
                Intent groupChatActivityIntent = new Intent(getContext(), GroupChatActivity.class);
                // GroupChatActivity receives the group id under the extra key
                // "GroupChatLocalpart".
                groupChatActivityIntent.putExtra("GroupChatLocalpart", groupChatBean.getId());
                getContext().startActivity(groupChatActivityIntent);
            }
        });
    }

    /**
     * Same linear scan as in the contact list: the first index whose getPt() equals sectionIndex,
     * or -1, with two nulls counting as equal.
     */
    public int getPositionForSection(String sectionIndex) {
        for (int i = 0; i < getDataList().size(); i++) {
            if (TextUtils.equals(getDataList().get(i).getPt(), sectionIndex)) {
                return i;
            }
        }
        return -1;
    }

}
