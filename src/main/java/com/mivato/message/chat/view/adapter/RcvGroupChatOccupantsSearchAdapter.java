/*
 * Shows search results among group chat occupants, with an empty-result layout. Rows use the
 * occupant list's layout: head image, group display name, a device name line for application-type
 * users and a marker for the signed-in user. Tapping a row opens the user detail page. On every
 * bind, before the type check, the head image view's tag is set to the bound bean. The device
 * lookup callbacks write only while that tag still holds their bean.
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

public class RcvGroupChatOccupantsSearchAdapter extends RcvSingleBaseAdapter<MivatoUserBean> {

    public RcvGroupChatOccupantsSearchAdapter(Context context) {
        super(context, R.layout.item_rcv_groupchat_occupant);
        setEmptyView(R.layout.layout_rcv_search_result_empty_view);
        setOnItemClickListener(new IOnItemClickListener<MivatoUserBean>() {
            @Override
            public void onItemClick(BaseViewHolder baseViewHolder, MivatoUserBean s, int position) {
                // The detail page gets an empty group localpart, the login name and the type
                // mapped through UserType.getByValue.
                UserType continueUserType = UserType.getByValue(s.getType());
                UserDetailFragment.start(getContext(), "", s.getLoginName(), continueUserType);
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
        final View rowTagView = baseViewHolder.getImageView(R.id.iv_head_img);
        // Setting the tag for every type means that a reply still pending for a bean this holder
        // showed before is dropped once the holder is rebound.
        rowTagView.setTag(R.id.tv_device_name, groupChatOccupantBean);
        if (groupChatOccupantBean.getType() == UserType.APPLICATION.getValue()) { //代理设备
            baseViewHolder.setVisibility(R.id.tv_device_name, View.VISIBLE);
            // No text is set before the lookup, so the line keeps its current text until a
            // matching reply arrives.
            JMClient.SINGLETON.getUserManager().getUser(groupChatOccupantBean.getMachineLoginName(),
                    UserType.DEVICE, new JMCallback<UserDetailBean>() {
                        @Override
                        public void onSuccess(UserDetailBean userDetailBean) {
                            // The stale check comes first, so a reply for a rebound row is ignored
                            // whether or not it found a user. A null user leaves the line
                            // unchanged.
                            if (rowTagView.getTag(R.id.tv_device_name) != groupChatOccupantBean)
                                return;
                            if (userDetailBean != null) {
                                baseViewHolder.setTvText(R.id.tv_device_name, userDetailBean.getDisplayName());
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (rowTagView.getTag(R.id.tv_device_name) != groupChatOccupantBean)
                                return;
                            // On failure the raw machine login name is shown in place of a display
                            // name.
                            baseViewHolder.setTvText(R.id.tv_device_name, groupChatOccupantBean.getMachineLoginName());
                        }
                    });
        } else {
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
