/*
 * Binds candidate members into rows of the group-chat creation list, each with a display name, an
 * avatar and a type label. Application members also show their device's display name, which the
 * user manager looks up asynchronously. The lookup callbacks compare a view tag with the bound
 * member, so a recycled row is not overwritten with another member's device. getPositionForSection
 * gives the first row index for a section key, or -1.
 */
package com.mivato.message.contact.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.R;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.util.MivatoUtil;

public class RcvGroupChatMemberForCreateAdapter extends RcvSingleBaseAdapter<MivatoUserBean> {

    public RcvGroupChatMemberForCreateAdapter(Context context) {
        super(context, R.layout.item_rcv_group_chat_member_for_create);
    }

    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final MivatoUserBean mivatoUserBean, int position) {
        baseViewHolder.setTvText(R.id.tv_nickname, mivatoUserBean.getDisplayName());
        MivatoUtil.loadHeadImg(getContext(), mivatoUserBean.getHeadImg(), baseViewHolder.getImageView(R.id.iv_head_img));
        final TextView deviceNicknameView = baseViewHolder.getTextView(R.id.tv_device_nickname);
        // Hidden on every bind and shown again only for application members, so a recycled row
        // does not keep a stale device line.
        deviceNicknameView.setVisibility(View.GONE);
        deviceNicknameView.setTag(R.id.tv_device_nickname, mivatoUserBean);

        // The current-user check runs before the type checks, so the signed-in user always gets
        // the "me" label whatever their type. A type matching none of the three values leaves the
        // label as it was from the previous bind.
        if (TextUtils.equals(JMClient.SINGLETON.getCurrentUsername(), mivatoUserBean.getLoginName())) {
            baseViewHolder.setTvText(R.id.tv_user_type, getContext().getString(R.string.create_group_chat_tv_username_text_me));
        } else if (mivatoUserBean.getType() == UserType.HUMAN.getValue()) {
            baseViewHolder.setTvText(R.id.tv_user_type, getContext().getString(R.string.create_group_chat_tv_user_type_text_user));
        } else if (mivatoUserBean.getType() == UserType.DEVICE.getValue()) {
            baseViewHolder.setTvText(R.id.tv_user_type, getContext().getString(R.string.create_group_chat_tv_user_type_text_device));
        } else if (mivatoUserBean.getType() == UserType.APPLICATION.getValue()) {
            baseViewHolder.setTvText(R.id.tv_user_type, getContext().getString(R.string.create_group_chat_tv_user_type_text_application));
            deviceNicknameView.setVisibility(View.VISIBLE);
            JMClient.SINGLETON.getUserManager().getUser(mivatoUserBean.getMachineLoginName(), UserType.DEVICE, new JMCallback<UserDetailBean>() {
                @Override
                public void onSuccess(UserDetailBean userDetailBean) {
                    // Text is written only when a non-null bean came back and the tag still points
                    // to this member; otherwise the field keeps its current text.
                    if (userDetailBean != null && deviceNicknameView.getTag(R.id.tv_device_nickname) == mivatoUserBean) {
                        baseViewHolder.setTvText(R.id.tv_device_nickname, userDetailBean.getDisplayName());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (deviceNicknameView.getTag(R.id.tv_device_nickname) != mivatoUserBean) {
                        return;
                    }
                    // On failure the machine login name is shown in place of the device's display
                    // name.
                    baseViewHolder.setTvText(R.id.tv_device_nickname, mivatoUserBean.getMachineLoginName());
                }
            });
        }
    }

    /**
     * Linear scan that returns the first index whose getPt() equals sectionIndex. It returns -1
     * when nothing matches, including on an empty list.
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
