/*
 * Shows the user's avatar, login name and nickname, and opens child screens for editing the avatar
 * and nickname. initData reads the current user from JMClient and fills the views. The nickname is
 * measured after layout so that a name too wide for the inline view moves to a second, full-width
 * view. Both edit rows launch their screen through ActivityResultUtil and call initData again on
 * return, so the views pick up any change.
 */
package com.mivato.message.mine.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.util.activityresultutil.ActivityResultUtil;
import com.mivato.commonmodule.util.activityresultutil.OnActivityResultCallBack;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.contract.IDataSettingContract;
import com.mivato.message.mine.presenter.DataSettingPresenter;
import com.mivato.message.util.MivatoUtil;

public class DataSettingFragment extends JMFragment<DataSettingPresenter> implements IDataSettingContract.IView {
    private ImageView mIvHeadImg;
    private TextView mTvNickname, mTvNickname2, mTvSystemAccount;
    /**
     * Cached user, replaced on every initData call and read later by the posted nickname task.
     */
    private UserBean mUserBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_data_setting;
    }

    @Override
    public void initView() {
        mIvHeadImg = findViewByID(R.id.iv_head_img);
        mTvNickname = findViewByID(R.id.tv_nickname);
        mTvNickname2 = findViewByID(R.id.tv_nickname_2);
        mTvSystemAccount = findViewByID(R.id.tv_system_account);
    }

    @Override
    public void setListener() {
        ((TitleBar) findViewByID(R.id.title_bar)).setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        findViewByID(R.id.ll_head_img).setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_nickname).setOnClickListener(mOnClickListener);

    }

    @Override
    public void initData() {
        //个人信息
        mUserBean = JMClient.SINGLETON.getUserBean();
        // Without a user, the views keep whatever they already show.
        if (mUserBean == null) {
            return;
        }
        MivatoUtil.loadHeadImg(getContext(), mUserBean.getImgUrl(), mIvHeadImg);
        mTvSystemAccount.setText(mUserBean.getLoginName());
        //处理昵称显示
        mTvNickname.post(new Runnable() {
            @Override
            public void run() {
                String userName = mUserBean.getUserName();
                // An empty nickname leaves both nickname views unchanged.
                if (TextUtils.isEmpty(userName)) {
                    return;
                }
                TextPaint paint = mTvNickname.getPaint();
                // The paint is matched to the view's text size so the measured width matches what
                // would be drawn.
                paint.setTextSize(mTvNickname.getTextSize());
                int nicknameLength = (int) paint.measureText(userName);
                // Worked example: a name measuring 320px in a 240px view goes to the second view
                // and the first is blanked. At 200px it stays inline and the second view is
                // hidden.
                if (nicknameLength > mTvNickname.getMeasuredWidth()) {
                    mTvNickname2.setVisibility(View.VISIBLE);
                    mTvNickname2.setText(userName);
                    mTvNickname.setText("");
                } else {
                    mTvNickname.setText(userName);
                    mTvNickname2.setVisibility(View.GONE);
                    mTvNickname2.setText("");
                }
            }
        });
    }


    private PreventRepeatOnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            // The bundle is empty, so the child screens start with no arguments.
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.ll_head_img:
                    //个人头像
                    ActivityResultUtil.startActivityForResult(getActivity(), ContainerActivity.getJumpIntent(getContext(), PersonalHeadImgFragment.class, bundle), new OnActivityResultCallBack() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // Reloads on any result code, including a cancel, so the header always
                            // reflects the current user.
                            initData();
                        }
                    });
                    break;
                case R.id.ll_nickname:
                    //个人昵称
                    ActivityResultUtil.startActivityForResult(getActivity(), ContainerActivity.getJumpIntent(getContext(), SetNameFragment.class, bundle), new OnActivityResultCallBack() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            initData();
                        }
                    });
                    break;
            }
        }
    };
}
