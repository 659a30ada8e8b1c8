/*
 * Lists group chat occupants with a check mark each, for picking who to remove, with a layout for
 * an empty result. Each row shows the checked or unchecked drawable from the bean's isChecked
 * flag, the group display name and the head image. Application-type occupants also get a device
 * name, fetched asynchronously as a DEVICE user. The device name view's tag holds the bean it was
 * last bound for, so replies for a row rebound since then are dropped. A divider appears only
 * between two consecutive entries of the same type, and tapping the user info area opens that
 * user's detail page.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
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
import com.mivato.message.contact.view.fragment.UserDetailFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;

public class RcvGroupChatOccupantsRemoveAdapter extends RcvSingleBaseAdapter<MivatoUserBean> {

    public RcvGroupChatOccupantsRemoveAdapter(Context context) {
        super(context, R.layout.item_rcv_groupchat_occupants_remove);
        setEmptyView(R.layout.layout_rcv_search_result_empty_view);
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, MivatoUserBean mivatoUserBean, int position) {
        if (mivatoUserBean == null)
            return;
        //checkbox显示和隐藏
        if (mivatoUserBean.isChecked()) {
            ImageLoadUtil.SINGLETON.loadImage(getContext(), R.drawable.groupchat_contact_checked, baseViewHolder.getImageView(R.id.iv_checked));
        } else {
            ImageLoadUtil.SINGLETON.loadImage(getContext(), R.drawable.groupchat_contact_unchecked, baseViewHolder.getImageView(R.id.iv_checked));
        }
        //查找设备名称TextView
        TextView tvDeviceName = baseViewHolder.getTextView(R.id.tv_device_nickname);
        //设置代理设备名称展示
        if (mivatoUserBean.getType() == UserType.APPLICATION.getValue()) {
            tvDeviceName.setVisibility(View.VISIBLE);
            // Blanking first keeps a reused row from showing the previous occupant's device name
            // while the lookup runs. If the lookup succeeds with a null user, the line stays
            // blank.
            tvDeviceName.setText("");
            // The tag on the TextView itself, keyed by its own id, records the bean this row
            // shows. Both callbacks compare it by identity.
            tvDeviceName.setTag(R.id.tv_device_nickname, mivatoUserBean);
            JMClient.SINGLETON.getUserManager().getUser(mivatoUserBean.getMachineLoginName(),
                    UserType.DEVICE, new JMCallback<UserDetailBean>() {
                        @Override
                        public void onSuccess(UserDetailBean userDetailBean) {
                            if (userDetailBean != null && tvDeviceName.getTag(R.id.tv_device_nickname) == mivatoUserBean) {
                                baseViewHolder.setTvText(R.id.tv_device_nickname, userDetailBean.getDisplayName());
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (tvDeviceName.getTag(R.id.tv_device_nickname) != mivatoUserBean)
                                return;
                            // On failure the raw machine login name is shown in place of a display
                            // name.
                            baseViewHolder.setTvText(R.id.tv_device_nickname, mivatoUserBean.getMachineLoginName());
                        }
                    });

        } else {
            tvDeviceName.setVisibility(View.GONE);
        }
        //下一项类型相同时显示分割线
        if (position + 1 <= getDataList().size() - 1 && getDataList().get(position + 1).getType() == mivatoUserBean.getType()) {
            baseViewHolder.setVisibility(R.id.view_divider, View.VISIBLE);
        } else {
            baseViewHolder.setVisibility(R.id.view_divider, View.INVISIBLE);
        }
        baseViewHolder.setTvText(R.id.tv_nickname, mivatoUserBean.getDisplayNameInGroupChat());
        //获取头像View
        ImageView ivIcon = baseViewHolder.getImageView(R.id.iv_icon);
        //用tag记录头像地址,避免重复加载
        if (mivatoUserBean.getHeadImg() != null
                && !mivatoUserBean.getHeadImg().equals(ivIcon.getTag(R.id.iv_icon))) {
            ivIcon.setTag(R.id.iv_icon, mivatoUserBean.getHeadImg());
            MivatoUtil.loadHeadImg(getContext(), mivatoUserBean.getHeadImg(), ivIcon);
        } else if (mivatoUserBean.getHeadImg() == null) {
            ivIcon.setTag(R.id.iv_icon, null);
            ivIcon.setImageDrawable(null);
        }
        //条目点击事件
        baseViewHolder.findViewById(R.id.rl_user_info).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                //按用户类型打开详情
                UserType userType = UserType.getByValue(mivatoUserBean.getType());
                UserDetailFragment.start(getContext(), "", mivatoUserBean.getLoginName(), userType);
            }
        });
    }
}
