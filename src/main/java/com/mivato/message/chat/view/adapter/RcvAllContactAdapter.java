package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.R;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.view.activity.GroupChatOccupantsInviteActivity;
import com.mivato.message.util.MivatoUtil;

/**
 * One contact type of the "all contacts" invite page: a check mark, avatar and name per row.
 * Rows with the same pt sit next to each other, which getPositionForSection relies on.
 */
public class RcvAllContactAdapter extends RcvSingleBaseAdapter<MivatoUserBean> {
    /**
     * GroupChatOccupantsInviteActivity.FLAG_CREATE_GROUP or FLAG_INVITE_GROUP_MEBER.
     */
    private int mFlag;

    public RcvAllContactAdapter(Context context) {
        super(context, R.layout.item_rcv_recent_contact);
        setEmptyView(R.layout.layout_rcv_contact_result_empty);
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final MivatoUserBean mivatoUserBean, int position) {
        if (mivatoUserBean == null) {
            return;
        }
        // When inviting into an existing group, a contact with a join time is already a member
        // and shows the "exists" mark instead of a check box.
        int checkRes;
        if (mFlag == GroupChatOccupantsInviteActivity.FLAG_INVITE_GROUP_MEBER && !TextUtils.isEmpty(mivatoUserBean.getJoinTime())) {
            checkRes = R.drawable.groupchat_contact_exist;
        } else if (mivatoUserBean.isChecked()) {
            checkRes = R.drawable.groupchat_contact_checked;
        } else {
            checkRes = R.drawable.groupchat_contact_unchecked;
        }
        ImageLoadUtil.SINGLETON.loadImage(getContext(), Integer.valueOf(checkRes), baseViewHolder.getImageView(R.id.iv_checked));

        ImageView iconView = baseViewHolder.getImageView(R.id.iv_icon);
        String headImg = mivatoUserBean.getHeadImg();
        // The tag remembers the last address loaded, so rebinding the same avatar skips the load.
        if (TextUtils.isEmpty(headImg) || !headImg.equals(iconView.getTag(R.id.iv_icon))) {
            iconView.setTag(R.id.iv_icon, headImg);
            MivatoUtil.loadHeadImg(getContext(), headImg, iconView);
        }
        baseViewHolder.setTvText(R.id.tv_nickname, mivatoUserBean.getDisplayName());

        // An application row also names the device it runs on.
        if (mivatoUserBean.getType() == UserType.APPLICATION.getValue()) {
            baseViewHolder.setVisibility(R.id.tv_device_nickname, View.VISIBLE);
            final TextView deviceNickView = baseViewHolder.getTextView(R.id.tv_device_nickname);
            deviceNickView.setTag(R.id.tv_device_nickname, mivatoUserBean);
            deviceNickView.setText(mivatoUserBean.getMachineLoginName());
            JMClient.SINGLETON.getUserManager().getUser(mivatoUserBean.getMachineLoginName(), UserType.DEVICE, new JMCallback<UserDetailBean>() {
                @Override
                public void onSuccess(UserDetailBean userDetailBean) {
                    if (userDetailBean != null && deviceNickView.getTag(R.id.tv_device_nickname) == mivatoUserBean) {
                        baseViewHolder.setTvText(R.id.tv_device_nickname, userDetailBean.getDisplayName());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (deviceNickView.getTag(R.id.tv_device_nickname) != mivatoUserBean) {
                        return;
                    }
                    baseViewHolder.setTvText(R.id.tv_device_nickname, mivatoUserBean.getMachineLoginName());
                }
            });
        } else {
            baseViewHolder.setVisibility(R.id.tv_device_nickname, View.GONE);
        }
    }

    /**
     * Returns the first position whose pt equals the letter, or -1 when none does.
     */
    public int getPositionForSection(String letter) {
        for (int i = 0; i < getDataList().size(); i++) {
            if (TextUtils.equals(getDataList().get(i).getPt(), letter)) {
                return i;
            }
        }
        return -1;
    }
}
