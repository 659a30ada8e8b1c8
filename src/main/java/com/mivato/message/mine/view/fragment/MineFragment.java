/*
 * Profile screen that shows the current user's avatar, nickname and login name, and opens settings
 * pages. A single repeat-preventing click listener dispatches on view id. Each row starts
 * ContainerActivity hosting a different fragment, and the logout button shows a LogoutDialog.
 * initData reads the user from JMClient. It runs again after the profile editor returns and
 * whenever the fragment becomes visible again, so edits made elsewhere appear without rebuilding
 * the view.
 */
package com.mivato.message.mine.view.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.contract.IMineContract;
import com.mivato.message.mine.presenter.MinePresenter;
import com.mivato.message.mine.view.dialog.LogoutDialog;
import com.mivato.message.util.MivatoUtil;

/**
 * 个人信息界面
 */

public class MineFragment extends JMFragment<MinePresenter> implements IMineContract.IView {
    private ImageView mIvHeadImg;
    private TextView mTvNickname;
    private TextView mTvSystemAccount;

    /**
     * Shared by every clickable row and the logout button. A view wired here whose id has no case
     * below does nothing when tapped.
     */
    private PreventRepeatOnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_view:
                    // The profile editor is started for a result. The callback ignores
                    // requestCode, resultCode and data and always reloads, so the header refreshes
                    // even if the user backs out without saving.
                    ActivityResultUtil.startActivityForResult(getActivity(), ContainerActivity.getJumpIntent(getContext(), DataSettingFragment.class), new OnActivityResultCallBack() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            initData();
                        }
                    });
                    break;
                case R.id.ll_message_notification:
                    startActivity(ContainerActivity.getJumpIntent(getContext(), MessageNotificationFragment.class));
                    break;
                case R.id.ll_common:
                    startActivity(ContainerActivity.getJumpIntent(getContext(), CommonFragment.class));
                    break;
                case R.id.ll_feedback:
                    startActivity(ContainerActivity.getJumpIntent(getContext(), FeedBackFragment.class));
                    break;
                case R.id.ll_about_us:
                    startActivity(ContainerActivity.getJumpIntent(getContext(), AboutUsFragment.class));
                    break;
                case R.id.btn_logout:
                    LogoutDialog logoutDialog = new LogoutDialog();
                    // Shown through the child fragment manager, so the dialog is tied to this
                    // fragment rather than the activity.
                    logoutDialog.show(getChildFragmentManager(), "LogoutDialog");
                    break;
            }
        }
    };

    @Override
    public void initView() {
        mIvHeadImg = findViewByID(R.id.iv_head_img);
        mTvNickname = findViewByID(R.id.tv_nickname);
        mTvSystemAccount = findViewByID(R.id.tv_system_account);
        // These rows are wired here, while the header row is wired in setListener. Both use the
        // same dispatcher.
        findViewByID(R.id.ll_message_notification).setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_common).setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_feedback).setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_about_us).setOnClickListener(mOnClickListener);
        findViewByID(R.id.btn_logout).setOnClickListener(mOnClickListener);
    }

    @Override
    public void setListener() {
        findViewByID(R.id.ll_head_view).setOnClickListener(mOnClickListener);
    }

    @Override
    public void initData() {
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        // With no logged-in user, the views keep whatever they last showed.
        if (null == userBean) {
            return;
        }
        // The avatar is loaded from the user's image URL into the header image view.
        MivatoUtil.loadHeadImg(getContext(), userBean.getImgUrl(), mIvHeadImg);
        mTvNickname.setText(userBean.getUserName());
        mTvSystemAccount.setText(userBean.getLoginName());
    }

    @Override
    public int initStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

}
