/*
 * Binds one group chat member tile: the member's group display name, the head image, and a click
 * that opens that member's detail page. The localpart given at construction goes to
 * UserDetailFragment.start together with the member's login name and UserType, so the detail page
 * receives this group's localpart.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.view.View;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.itemview.BaseItemView;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.R;
import com.mivato.message.contact.view.fragment.UserDetailFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;

public class RcvGroupChatMemberItemView extends BaseItemView<UserDetailBean> {
    /**
     * Group chat localpart for the detail page. It is set once in the constructor and never
     * changed.
     */
    private String mLocalpart;

    public RcvGroupChatMemberItemView(Context context, String groupChatLocalpart) {
        super(context, R.layout.item_group_chat_member);
        this.mLocalpart = groupChatLocalpart;
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, final UserDetailBean occupantBean, int position) {
        baseViewHolder.setTvText(R.id.tv_nickname, occupantBean.getDisplayNameInGroupChat());
        MivatoUtil.loadHeadImg(getContext(), occupantBean.getHeadImg(), baseViewHolder.getImageView(R.id.img_icon));
        baseViewHolder.setOnClickListener(R.id.ll_members_item, new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // The stored type integer is mapped back through UserType.getByValue before the
                // detail page is started. A new listener is set on each bind, so the click always
                // uses the bean bound last.
                UserDetailFragment.start(getContext(), mLocalpart, occupantBean.getLoginName(),
                        UserType.getByValue(occupantBean.getType()));
            }
        });
    }
}
