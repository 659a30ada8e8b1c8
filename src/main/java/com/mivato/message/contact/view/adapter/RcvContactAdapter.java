/*
 * Binds sorted contact entries into list rows. Each row shows an avatar, the remark or nickname,
 * an online status and, for application contacts, the name of their device. Tapping a row opens
 * the contact's detail screen. getPositionForSection maps a section key to the index of the first
 * row whose getPt() equals it, or -1.
 */
package com.mivato.message.contact.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.RcvBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.R;
import com.mivato.message.contact.bean.SortedUserDetailBeanContactBean;
import com.mivato.message.contact.view.fragment.UserDetailFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.MivatoUtil;

public class RcvContactAdapter extends RcvBaseAdapter<SortedUserDetailBeanContactBean> {

    public RcvContactAdapter(Context context) {
        super(context, R.layout.item_rcv_contact);
        setEmptyView(R.layout.layout_rcv_contact_result_empty);
    }

    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final SortedUserDetailBeanContactBean sortedUserDetailBeanContactBean, int position) {

        // A null item returns before any view is touched, so the row keeps whatever it showed
        // before.
        if(null == sortedUserDetailBeanContactBean){
            return;
        }

        MivatoUtil.loadHeadImg(getContext(), sortedUserDetailBeanContactBean.getHeadImg(), baseViewHolder.getImageView(R.id.iv_head_img));

        // An empty or null remark falls back to the nickname. For example, remark "" with nickname
        // "Ann" shows "Ann".
        String remark = TextUtils.isEmpty(sortedUserDetailBeanContactBean.getRemark())
                ? sortedUserDetailBeanContactBean.getNickname() : sortedUserDetailBeanContactBean.getRemark();
        baseViewHolder.setTvText(R.id.tv_name, remark);

        UserType userType = UserType.getByValue(sortedUserDetailBeanContactBean.getType());
        final TextView tvDeviceName = baseViewHolder.getTextView(R.id.tv_device_name);
        // The tag stores the bound item itself. The callbacks below compare it by reference to
        // tell whether this row still shows the same contact.
        tvDeviceName.setTag(R.id.tv_device_name, sortedUserDetailBeanContactBean);
        // Application rows also show their host device's display name, fetched asynchronously. On
        // failure the machine login name is shown. A null success leaves the field blank.
        // Results arriving after the row was rebound to another item are ignored.
        if (userType == UserType.APPLICATION) {
            baseViewHolder.setVisibility(R.id.tv_device_name, View.VISIBLE);
            // Cleared before the lookup starts, so a recycled row does not keep showing the
            // previous item's device name while it waits.
            baseViewHolder.setTvText(R.id.tv_device_name, "");
            JMClient.SINGLETON.getUserManager().getUser(sortedUserDetailBeanContactBean.getMachineLoginName(),
                    UserType.DEVICE, new JMCallback<UserDetailBean>() {
                        @Override
                        public void onSuccess(UserDetailBean userDetailBean) {
                            if (tvDeviceName.getTag(R.id.tv_device_name) != sortedUserDetailBeanContactBean) {
                                return;
                            }
                            if (userDetailBean != null) {
                                baseViewHolder.setTvText(R.id.tv_device_name, userDetailBean.getDisplayName());
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (tvDeviceName.getTag(R.id.tv_device_name) != sortedUserDetailBeanContactBean) {
                                return;
                            }
                            baseViewHolder.setTvText(R.id.tv_device_name, sortedUserDetailBeanContactBean.getMachineLoginName());
                        }
                    });

        } else {
            // Non-application rows hide the device line completely, so a recycled application row
            // does not leave it showing.
            baseViewHolder.setVisibility(R.id.tv_device_name, View.GONE);
        }

        TextView textView = baseViewHolder.getTextView(R.id.tv_status);
        // An online value of 0 means offline; any other value shows the online text. The enabled
        // state of the status view is switched together with its string.
        if (sortedUserDetailBeanContactBean.getOnline() == 0) {//离线
            textView.setEnabled(false);
            textView.setText(R.string.contact_tv_status_text);
        } else {
            textView.setEnabled(true);
            textView.setText(R.string.contact_tv_status_text_2);
        }

        baseViewHolder.getItemView().setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                // The type is read from the item again at click time. The detail screen opens with
                // an empty string as its first argument, plus the contact's login name and type.
                UserType userType = UserType.getByValue(sortedUserDetailBeanContactBean.getType());
                UserDetailFragment.start(getContext(), "", sortedUserDetailBeanContactBean.getLoginName(),
                        userType);
            }
        });
    }

    /**
     * Linear scan that returns the first index whose getPt() equals sectionIndex. It returns -1
     * when nothing matches or the list is empty, and TextUtils.equals counts two nulls as a match.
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
