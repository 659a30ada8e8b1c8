/*
 * Builds the member picker used when creating a group chat. Each row's check box is ticked when
 * that user's sysAccount matches any entry in the selected list. Tapping the box or the row adds
 * the user to that list or removes them. Callers read the live list through the getter. The setter
 * replaces the list reference, so the adapter then edits the caller's list directly.
 */
package com.mivato.message.contact.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.mivato.commonmodule.rcvbaseadapter.RcvSingleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;

import java.util.ArrayList;

/**
 * 创建群组群成员选择列表Adapter
 */
public class RcvGroupChatMemberForCreateChooseAdapter extends RcvSingleBaseAdapter<UserBean> {
    private ArrayList<UserBean> mSelectedUserBeanList = new ArrayList<>();// 已经选中的userbean

    public RcvGroupChatMemberForCreateChooseAdapter(Context context) {
        super(context, R.layout.item_rcv_group_chat_member_for_create_choose);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, final UserBean userBean, int position) {
        final CheckBox checkBox = holder.findViewById(R.id.check_box);
        boolean isSelected = false;
        // A row counts as selected when its sysAccount equals the sysAccount of any selected
        // entry. TextUtils.equals also counts two null accounts as equal.
        for (UserBean selectedUserBean : mSelectedUserBeanList) {
            if (TextUtils.equals(userBean.getSysAccount(),
                    selectedUserBean.getSysAccount())) {
                isSelected = true;
                break;
            }
        }
        if(isSelected) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        holder.setOnClickListener(R.id.check_box, new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // A CheckBox toggles itself before it runs its click listener, so isChecked()
                // already gives the new state. The contains() check stops the same user from being
                // added twice.
                if(checkBox.isChecked()) {
                    if(!mSelectedUserBeanList.contains(userBean))
                        mSelectedUserBeanList.add(userBean);
                } else {
                    mSelectedUserBeanList.remove(userBean);
                }
            }
        });
        holder.setOnClickListener(R.id.root_view, new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // A tap anywhere on the row goes through the check box, so it toggles the box and
                // runs the same add or remove handler above.
                checkBox.performClick();
            }
        });
        holder.setTvText(R.id.tv_nickname, TextUtils.isEmpty(userBean.getRemarkName())?
                userBean.getUserName() : userBean.getRemarkName());
        ImageLoadUtil.SINGLETON.loadImage(getContext(), userBean.getImgUrl(), holder.getImageView(R.id.iv_head_img));
    }

    /**
     * Returns the live list rather than a snapshot, so later taps also change what the caller
     * holds.
     */
    public ArrayList<UserBean> getSelectedUserBeanList() {
        return mSelectedUserBeanList;
    }

    /**
     * 设置已经被选中的成员列表
     * @param selectedUserBeanList
     */
    public void setSelectedUserBeanList(ArrayList<UserBean> selectedUserBeanList) {
        mSelectedUserBeanList = selectedUserBeanList;
    }
}
