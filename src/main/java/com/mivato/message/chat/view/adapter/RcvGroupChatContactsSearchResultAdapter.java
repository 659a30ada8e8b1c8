/*
 * Binds group-chat contact search results, giving each row a state icon, an avatar, a display name
 * and an online label. Rows for application users also show the nickname of the device they belong
 * to. That nickname is fetched asynchronously, so the view is tagged with the bound bean. Each
 * callback writes only while the tag still points at that bean, which keeps a recycled row from
 * showing another user's device name.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.RcvBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.R;
import com.mivato.message.chat.bean.MivatoUserBean;

public class RcvGroupChatContactsSearchResultAdapter extends RcvBaseAdapter<MivatoUserBean> {

    public RcvGroupChatContactsSearchResultAdapter(Context context) {
        super(context, R.layout.item_rcv_search_contact);
        // A separate layout is registered for the case where the search returns no results.
        setEmptyView(R.layout.layout_rcv_search_result_empty_view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, MivatoUserBean mivatoUserBean, int position) {
        if (mivatoUserBean == null) {
            return;
        }

        //是否为群成员
        if (!TextUtils.isEmpty(mivatoUserBean.getJoinTime())) {
            // A non-empty join time marks an existing member and takes precedence over the checked
            // flag; otherwise the checked flag picks between the other two icons.
            ImageLoadUtil.SINGLETON.loadImage(getContext(),
                    R.drawable.groupchat_contact_exist,
                    baseViewHolder.getImageView(R.id.iv_checked));
        } else if(mivatoUserBean.isChecked()){
            ImageLoadUtil.SINGLETON.loadImage(getContext(),
                    R.drawable.groupchat_contact_checked,
                    baseViewHolder.getImageView(R.id.iv_checked));
        } else {
            ImageLoadUtil.SINGLETON.loadImage(getContext(),
                    R.drawable.groupchat_contact_unchecked,
                    baseViewHolder.getImageView(R.id.iv_checked));
        }

        //头像
        ImageLoadUtil.SINGLETON.loadImage(getContext(),
                mivatoUserBean.getHeadImg(),
                baseViewHolder.getImageView(R.id.iv_icon));

        //昵称
        //1.是否存在备注
        //2.是否存在昵称
        if (!TextUtils.isEmpty(mivatoUserBean.getRemark())) {
            // The display name falls back from remark to nickname to login name, using the first
            // one that is non-empty.
            baseViewHolder.setTvText(R.id.tv_nickname, mivatoUserBean.getRemark());
        } else if (!TextUtils.isEmpty(mivatoUserBean.getNickname())) {
            baseViewHolder.setTvText(R.id.tv_nickname, mivatoUserBean.getNickname());
        } else {
            baseViewHolder.setTvText(R.id.tv_nickname, mivatoUserBean.getLoginName());
        }

        TextView textView = baseViewHolder.getTextView(R.id.tv_status);
        //是否在线
        if (mivatoUserBean.getOnline() != 1) {//不在线
            // Only an online value of exactly 1 counts as online; any other value, such as 0,
            // disables the label and shows the first status string.
            textView.setEnabled(false);
            textView.setText(R.string.contact_tv_status_text);
        } else {//在线
            textView.setEnabled(true);
            textView.setText(R.string.contact_tv_status_text_2);
        }
        //设备昵称:应用类型的用户显示所属设备的昵称

        TextView tvDeviceNickname = baseViewHolder.getTextView(R.id.tv_device_nickname);
        if (mivatoUserBean.getType() == UserType.APPLICATION.getValue()) {
            tvDeviceNickname.setVisibility(View.VISIBLE);
            // Cleared before the lookup so a recycled holder does not keep the previous row's
            // device name while the request is pending.
            tvDeviceNickname.setText("");
            // Both callbacks compare this tag by reference to tell whether the holder has since
            // been bound to a different bean.
            tvDeviceNickname.setTag(mivatoUserBean);

            JMClient.SINGLETON.getUserManager().getUser(mivatoUserBean.getMachineLoginName(), UserType.DEVICE, new JMCallback<UserDetailBean>() {
                @Override
                public void onSuccess(UserDetailBean deviceBean) {
                    if (null != deviceBean && tvDeviceNickname.getTag() == mivatoUserBean) {
                        baseViewHolder.setTvText(R.id.tv_device_nickname, deviceBean.getDisplayName());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (tvDeviceNickname.getTag() != mivatoUserBean) {
                        return;
                    }
                    // If the device lookup fails, the machine login name is shown instead.
                    baseViewHolder.setTvText(R.id.tv_device_nickname, mivatoUserBean.getMachineLoginName());
                }
            });


        } else {
            // Users of other types hide the field, and GONE means it takes no space in the row.
            tvDeviceNickname.setVisibility(View.GONE);
        }
    }


}
