/*
 * Lists a group chat's occupants, with a layout shown when the list is empty. Each row has a head
 * image, the group display name, an optional device name line and a marker for the signed-in user.
 * Tapping a row opens the user detail page with an empty group localpart. For application-type
 * occupants, the device line is filled by an asynchronous lookup of the machine login name as a
 * DEVICE user. The row's head image view carries a tag holding the bean it was bound for, and the
 * callbacks write only while that tag still matches, so a late reply cannot overwrite a row
 * rebound to another occupant.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.R;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.contact.view.fragment.UserDetailFragment;
import com.mivato.message.util.MivatoUtil;

public class RcvGroupChatOccupantAdapter extends RcvSingleBaseAdapter<MivatoUserBean> {

    public RcvGroupChatOccupantAdapter(Context context) {
        super(context, R.layout.item_rcv_groupchat_occupant);
        setEmptyView(R.layout.layout_rcv_contact_result_empty);
        setOnItemClickListener(new IOnItemClickListener<MivatoUserBean>() {
            @Override
            public void onItemClick(BaseViewHolder baseViewHolder, MivatoUserBean s, int position) {
                // The type integer is mapped to UserType, and an empty string is passed where
                // RcvGroupChatMemberItemView passes the group localpart.
                UserType userType = UserType.getByValue(s.getType());
                UserDetailFragment.start(getContext(), "", s.getLoginName(), userType);
            }
        });
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, MivatoUserBean groupChatOccupantBean, int position) {
        // Null entries return early, leaving the holder's earlier content in place.
        if (groupChatOccupantBean == null)
            return;
        //设置头像
        MivatoUtil.loadHeadImg(getContext(), groupChatOccupantBean.getHeadImg(), baseViewHolder.getImageView(R.id.iv_head_img));
        //显示群昵称
        baseViewHolder.setTvText(R.id.tv_name, groupChatOccupantBean.getDisplayNameInGroupChat());
        //设置代理设备名称
        if (groupChatOccupantBean.getType() == UserType.APPLICATION.getValue()) {
            baseViewHolder.setVisibility(R.id.tv_device_name, View.VISIBLE);

            // The device name arrives asynchronously. Until then, and for a null result, the raw
            // machine login name is shown; a found user shows its display name.
            final View tagView = baseViewHolder.getImageView(R.id.iv_head_img);
            // The tag on the head image view, keyed by R.id.tv_device_name, records which bean
            // this row now shows. Both callbacks compare against it by identity, not equals.
            tagView.setTag(R.id.tv_device_name, groupChatOccupantBean);
            baseViewHolder.setTvText(R.id.tv_device_name, groupChatOccupantBean.getMachineLoginName());
            JMClient.SINGLETON.getUserManager().getUser(
                    groupChatOccupantBean.getMachineLoginName(), UserType.DEVICE, new JMCallback<UserDetailBean>() {
                        @Override
                        public void onSuccess(UserDetailBean userDetailBean) {
                            // If the holder was rebound to another bean before the reply came, the
                            // tag no longer points to this bean and the reply is dropped.
                            if (userDetailBean != null && tagView.getTag(R.id.tv_device_name) == groupChatOccupantBean) {
                                baseViewHolder.setTvText(R.id.tv_device_name, userDetailBean.getDisplayName());
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (tagView.getTag(R.id.tv_device_name) != groupChatOccupantBean)
                                return;
                            // On failure the row shows the machine login name again, but only
                            // while the row still belongs to this bean.
                            baseViewHolder.setTvText(R.id.tv_device_name, groupChatOccupantBean.getMachineLoginName());
                        }
                    });
        } else {
            // Clearing the tag makes any reply still pending for an earlier application-type bean
            // in this holder fail its identity check.
            baseViewHolder.getImageView(R.id.iv_head_img).setTag(R.id.tv_device_name, null);
            baseViewHolder.setVisibility(R.id.tv_device_name, View.GONE);
        }
        //设置self显示
        if (TextUtils.equals(groupChatOccupantBean.getLoginName(), JMClient.SINGLETON.getCurrentUsername())) {
            baseViewHolder.setVisibility(R.id.tv_self, View.VISIBLE);
        } else {
            baseViewHolder.setVisibility(R.id.tv_self, View.INVISIBLE);
        }
    }
}
