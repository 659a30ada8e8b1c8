/*
 * Renders the two action tiles shown among a group chat's members, invite and remove, each bound
 * from a GroupChatMemberFunction value. The group chat localpart given at construction is the only
 * state. Each tile passes it to the screen it opens: the invite tile opens
 * GroupChatOccupantsInviteActivity with an intent extra, and the remove tile opens
 * GroupChatOccupantRemoveFragment inside ContainerActivity with a Bundle. Clicks go through
 * PreventRepeatOnClickListener, so the navigation runs in onNotRepeatClick.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.itemview.BaseItemView;
import com.mivato.message.R;
import com.mivato.message.chat.bean.GroupChatMemberFunction;
import com.mivato.message.chat.view.activity.GroupChatOccupantsInviteActivity;
import com.mivato.message.chat.view.fragment.GroupChatOccupantRemoveFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;

public class RcvGroupChatMemberButtonItemView extends BaseItemView<GroupChatMemberFunction> {
    /**
     * Group chat localpart captured at construction. Both click handlers read it when they build
     * the navigation extras.
     */
    private String mLocalpart;

    public RcvGroupChatMemberButtonItemView(Context context, String groupChatLocalpart) {
        super(context, R.layout.item_group_chat_member_button);
        this.mLocalpart = groupChatLocalpart;
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, GroupChatMemberFunction function
            , int position) {
        // Any other GroupChatMemberFunction value falls through both branches and leaves the
        // holder's text, image and listener as they were last bound.
        if (function == GroupChatMemberFunction.ADD_MEMBER) {
            baseViewHolder.setTvText(R.id.tv_desc, R.string.groupchat_setting_invite);
            Glide.with(getContext()).load(R.drawable.groupchat_setting_iv_invite_src).into(baseViewHolder.getImageView(R.id.iv));
            baseViewHolder.setOnClickListener(R.id.ll_button_item, new PreventRepeatOnClickListener() {
                @Override
                public void onNotRepeatClick(View v) {
                    Intent intent = new Intent(getContext(), GroupChatOccupantsInviteActivity.class);
                    // The receiving screen must read the same key names, so renaming an extra here
                    // means renaming it there too. The flag value is passed as is.
                    intent.putExtra("GroupChatLocalpart", mLocalpart);
                    intent.putExtra("flag", 1005);
                    getContext().startActivity(intent);
                }
            });
        } else if (function == GroupChatMemberFunction.DELETE_MEMBER) {
            baseViewHolder.setTvText(R.id.tv_desc, R.string.groupchat_setting_remove);
            Glide.with(getContext()).load(R.drawable.groupchat_setting_iv_remove_src).into(baseViewHolder.getImageView(R.id.iv));
            baseViewHolder.setOnClickListener(R.id.ll_button_item, new PreventRepeatOnClickListener() {
                @Override
                public void onNotRepeatClick(View v) {
                    // The remove screen is a fragment, so its arguments go in a Bundle that
                    // ContainerActivity.getJumpIntent wraps into the intent. It uses the same
                    // GroupChatLocalpart key as the invite path.
                    Bundle bundle = new Bundle();
                    bundle.putString("GroupChatLocalpart", mLocalpart);
                    Intent intent = ContainerActivity.getJumpIntent(getContext(), GroupChatOccupantRemoveFragment.class, bundle);
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
