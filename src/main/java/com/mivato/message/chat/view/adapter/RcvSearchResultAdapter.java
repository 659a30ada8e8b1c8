/*
 * Binds search hits of several kinds (people, devices, applications and group chats) into one list
 * layout and routes taps to the matching chat screen. Each row shows an avatar and nickname, an
 * online status for non-group items, and a device name only for applications. Person, device and
 * application hits open a one-to-one chat keyed by login name. Group hits open the group chat
 * screen with the login name passed as an extra.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.RcvBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.message.R;
import com.mivato.message.chat.bean.SearchResultBean;
import com.mivato.message.chat.view.activity.ChatActivity;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;

public class RcvSearchResultAdapter extends RcvBaseAdapter<SearchResultBean> {
    public RcvSearchResultAdapter(Context context) {
        super(context, R.layout.item_rcv_search_result);
        setEmptyView(R.layout.layout_rcv_search_result_empty_view);
    }

    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final SearchResultBean searchResultBean, int position) {
        if (searchResultBean == null) {
            return;
        }
        // 群聊头像为默认地址时显示本地默认图标
        if (searchResultBean.getType() == SearchResultBean.Type.GROUP_CHAT && TextUtils.equals("http://files.example/", searchResultBean.getHeadImg())) {
            MivatoUtil.loadHeadImg(getContext(), Integer.valueOf(R.drawable.create_group_chat_iv_group_name_default_icon_src), baseViewHolder.getImageView(R.id.iv_head_img));
        } else {
            MivatoUtil.loadHeadImg(getContext(), searchResultBean.getHeadImg(), baseViewHolder.getImageView(R.id.iv_head_img));
        }
        baseViewHolder.setTvText(R.id.tv_nickname, searchResultBean.getNickname());

        // Only application hits show the device line. All others hide it, so recycled rows drop
        // any earlier device name.
        if (searchResultBean.getType() == SearchResultBean.Type.APPLICATION) {
            baseViewHolder.setVisibility(R.id.tv_device, View.VISIBLE);
            baseViewHolder.setTvText(R.id.tv_device, searchResultBean.getDeviceName());
        } else {
            baseViewHolder.setVisibility(R.id.tv_device, View.GONE);
        }
        int online = searchResultBean.getOnline();
        // The status view is hidden for group chats, but its text and enabled state are still set
        // below from the same online field.
        baseViewHolder.setVisibility(R.id.tv_status, searchResultBean.getType() == SearchResultBean.Type.GROUP_CHAT ? View.GONE : View.VISIBLE);
        TextView statusTv = (TextView) baseViewHolder.findViewById(R.id.tv_status);
        // Only the value 1 counts as online. A value of 0, or any other value, shows the offline
        // text with the view disabled.
        if (online == 1) {
            statusTv.setEnabled(true);
            statusTv.setText(R.string.contact_tv_status_text_2);
        } else {
            statusTv.setEnabled(false);
            statusTv.setText(R.string.contact_tv_status_text);
        }
        // A new listener is attached on every bind and replaces the one set for the row's previous
        // item.
        baseViewHolder.getItemView().setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                SearchResultBean.Type type = searchResultBean.getType();
                switch (type) {
                    case HUMAN:
                    case DEVICE:
                    case APPLICATION:
                        ChatActivity.start(baseViewHolder.itemView.getContext(), searchResultBean.getLoginName());
                        break;
                    case GROUP_CHAT:
                        Intent intent = new Intent(RcvSearchResultAdapter.this.getContext(), GroupChatActivity.class);
                        // The login name travels under the GroupChatLocalpart extra key, and the
                        // group chat screen must read it with that same key.
                        intent.putExtra("GroupChatLocalpart", searchResultBean.getLoginName());
                        RcvSearchResultAdapter.this.getContext().startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
