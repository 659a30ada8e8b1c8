/*
 * Binds one selectable row in a recent-contacts picker: a check-state icon, avatar, display name
 * and type label. For application users it adds a device-name line that is resolved
 * asynchronously. Rows already in the group show a fixed icon whatever their checked flag. Avatar
 * loads and async results are keyed by view tags, so a recycled holder is not overwritten with
 * another contact's data. An empty-list layout is registered at construction.
 */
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
import com.mivato.message.util.MivatoUtil;

public class RcvRecentContactAdapter extends RcvSingleBaseAdapter<MivatoUserBean> {

    public RcvRecentContactAdapter(Context context) {
        super(context, R.layout.item_rcv_recent_contact);
        setEmptyView(R.layout.layout_rcv_contact_result_empty);
    }

    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final MivatoUserBean mivatoUserBean, int position) {
        // A null item leaves the recycled views as they were.
        if (mivatoUserBean == null) {
            return;
        }
        // Membership takes precedence: a non-empty join time shows the existing-member icon even
        // when isChecked is true. Only non-members reflect the checked flag.
        if (!TextUtils.isEmpty(mivatoUserBean.getJoinTime())) { // 已在群里
            ImageLoadUtil.SINGLETON.loadImage(getContext(), Integer.valueOf(R.drawable.groupchat_contact_exist), baseViewHolder.getImageView(R.id.iv_checked));
        } else {
            if (mivatoUserBean.isChecked()) {
                ImageLoadUtil.SINGLETON.loadImage(getContext(), Integer.valueOf(R.drawable.groupchat_contact_checked), baseViewHolder.getImageView(R.id.iv_checked));
            } else {
                ImageLoadUtil.SINGLETON.loadImage(getContext(), Integer.valueOf(R.drawable.groupchat_contact_unchecked), baseViewHolder.getImageView(R.id.iv_checked));
            }
        }
        ImageView iconView = baseViewHolder.getImageView(R.id.iv_icon);
        String headImg = mivatoUserBean.getHeadImg();
        // The avatar URL is stored as a tag and compared before loading, so rebinding the same
        // contact skips a reload. An empty or null URL never counts as a match and is always
        // passed to the loader.
        if (TextUtils.isEmpty(headImg) || !headImg.equals(iconView.getTag(R.id.iv_icon))) {
            iconView.setTag(R.id.iv_icon, headImg);
            MivatoUtil.loadHeadImg(getContext(), headImg, iconView);
        }

        baseViewHolder.setTvText(R.id.tv_nickname, mivatoUserBean.getDisplayName());
        final TextView deviceNickView = baseViewHolder.getTextView(R.id.tv_device_nickname);
        int userType = mivatoUserBean.getType();
        if (userType == UserType.APPLICATION.getValue()) {
            deviceNickView.setVisibility(View.VISIBLE);
            // Tagging the view with this exact bean lets both callbacks compare by identity. They
            // drop any result that arrives after the holder was rebound to another contact.
            deviceNickView.setTag(R.id.tv_device_nickname, mivatoUserBean);
            // Shown immediately, so the line is not blank while the lookup runs.
            deviceNickView.setText(mivatoUserBean.getMachineLoginName());
            // The device name is fetched asynchronously. A null result leaves the machine login name,
            // and a failure falls back to the machine login name.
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
            deviceNickView.setVisibility(View.GONE);
        }
        // Types other than human, device and application leave the label text as it was.
        TextView typeView = baseViewHolder.getTextView(R.id.tv_type);
        if (userType == UserType.HUMAN.getValue()) {
            typeView.setText(getContext().getString(R.string.contact));
        } else if (userType == UserType.DEVICE.getValue()) {
            typeView.setText(getContext().getString(R.string.device));
        } else if (userType == UserType.APPLICATION.getValue()) {
            typeView.setText(getContext().getString(R.string.application));
        }
    }
}
