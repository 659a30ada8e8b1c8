/*
 * Settings screen for a one-to-one chat with a single user. Its switches control pinning the chat
 * and do-not-disturb, and its rows open the history, clear it, show the user's profile or start a
 * group chat. The username comes from the arguments. Each onResume reloads the user from the
 * presenter, and getFriendBeanSuccess fills in the avatar, the name and both switches. Switch taps
 * send requests through the presenter. A successful change posts EventBus events so the
 * conversation list refreshes, and a failed change flips the switch back.
 */
package com.mivato.message.chat.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IChatSettingContract;
import com.mivato.message.chat.presenter.ChatSettingPresenter;
import com.mivato.message.chat.view.dialog.ClearChatHistoryDialog;
import com.mivato.message.chat.view.widget.SwitchButton;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.contact.view.fragment.CreateGroupChatFragment;
import com.mivato.message.contact.view.fragment.UserDetailFragment;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.PinyinUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天设置
 */
public class ChatSettingFragment extends JMFragment<ChatSettingPresenter> implements IChatSettingContract.IView {

    /**
     * Public argument key that start uses to hand over the username.
     */
    public static final String TO_USERNAME = "ToUsername";
    private ImageView mIvHeadImg;
    private TextView mTvNickname;
    private SwitchButton mSwtTop;
    private SwitchButton mSwtDoNotDisturb;
    /**
     * Stays null until getFriendBeanSuccess runs. Until then, taps on the avatar and on the
     * group-chat row do nothing.
     */
    private UserDetailBean mFriendBean;
    private String mToUsername;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chat_setting;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload runs on every resume, not just once, so changes made on screens opened from
        // here show up on return. Nothing is requested without a username.
        if (TextUtils.isEmpty(mToUsername)) {
            return;
        }
        getPresenter().getUserInfo(mToUsername);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle == null){
            return;
        }
        mToUsername = bundle.getString(TO_USERNAME);
    }

    @Override
    public void initView() {
        mIvHeadImg = findViewByID(R.id.iv_head_img);
        mTvNickname = findViewByID(R.id.tv_nickname);

        mSwtTop = findViewByID(R.id.swt_top);
        mSwtDoNotDisturb = findViewByID(R.id.swt_do_not_disturb);
    }

    @Override
    public void setListener() {
        TitleBar titleBar = findViewByID(R.id.title_bar);
        titleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        findViewByID(R.id.ll_chat_history).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Passes the nickname as currently shown, which is the remark when one is set.
                ChatHistoryFragment.start(getContext(), mToUsername,mTvNickname.getText().toString());
            }
        });
        mSwtTop.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isFromUser) {
                // Ignores changes not reported as coming from the user, so the setChecked calls in
                // getFriendBeanSuccess and in the revert paths send no request.
                if (!isFromUser) {
                    return;
                }
                // The server flag is 1 for on and 0 for off. getFriendBeanSuccess reads it back
                // the same way.
                getPresenter().setTop(mToUsername, isChecked ? 1 : 0);
            }
        });
        mSwtDoNotDisturb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isFromUser) {
                if (!isFromUser) {
                    return;
                }
                getPresenter().setDoNotDisturb(mToUsername, isChecked ? 1 : 0);
            }
        });
        findViewByID(R.id.ll_clear_chat_history).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Unlike the history screen, this passes null for the nickname.
                ClearChatHistoryDialog.newInstance(mToUsername, null)
                        .show(getChildFragmentManager(), "ClearChatHistoryDialog");
            }
        });
        mIvHeadImg.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // 用户信息尚未加载时不跳转
                if (mFriendBean == null) {
                    return;
                }
                UserDetailFragment.start(getContext(), "", mToUsername,
                                        UserType.getByValue(mFriendBean.getType()));
            }
        });
        findViewByID(R.id.rl_join_group_chat).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                if (mFriendBean != null) {
                    MivatoUserBean mivatoUserBean = new MivatoUserBean(mFriendBean);
                    // The index letter is the first letter of the display name's pinyin, in upper
                    // case. "tom" gives "T", while a name whose pinyin starts with "9" gives "9",
                    // which the check below turns into "#".
                    String pt = PinyinUtil.getPingYin(mivatoUserBean.getDisplayName()).substring(0, 1).toUpperCase();
                    if (!pt.matches("[A-Z]")) {// 如果不是字母,则分段为#
                        pt = "#";
                    }
                    mivatoUserBean.setPt(pt);
                    CreateGroupChatFragment.start(getContext(), mivatoUserBean);
                }
            }
        });
    }

    @Override
    public void getFriendBeanSuccess(UserDetailBean userDetailBean) {
        mFriendBean = userDetailBean;
        MivatoUtil.loadHeadImg(getContext(), userDetailBean.getHeadImg(), mIvHeadImg);
        // A non-empty remark wins over the nickname. An empty or null remark falls back to the
        // nickname.
        mTvNickname.setText(TextUtils.isEmpty(mFriendBean.getRemark()) ? mFriendBean.getNickname() : mFriendBean.getRemark());
        // Only a stored value of exactly 1 shows a switch as on. Any other value shows it as off.
        mSwtTop.setChecked(userDetailBean.getTop() == 1);
        mSwtDoNotDisturb.setChecked(userDetailBean.getDoNotDisturb() == 1);
    }

    @Override
    public void getFriendBeanFailure(Exception e) {
    }

    @Override
    public void setTopSuccess() {
        // Other screens refresh the conversation list so the pinned order updates.
        EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
    }

    @Override
    public void setTopFailure(Exception e) {
    }

    @Override
    public void setDoNotDisturbSuccess(int doNotDisturb) {
        EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
        // The second event carries the new flag (1 or 0) so listeners can update the
        // do-not-disturb mark.
        EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.UPDATE_DO_NOT_DISTRUB_STATUS.getValue(), doNotDisturb));
    }

    @Override
    public void setDoNotDisturbFailure(Exception e) {
        // Like networkError, this flips the switch back to the value it had before the request.
        mSwtDoNotDisturb.setChecked(!mSwtDoNotDisturb.isChecked());
    }

    @Override
    public void networkError(int requestCode) {
        // 请求失败时恢复开关状态：1 置顶，2 免打扰
        switch (requestCode) {
            case 1:
                mSwtTop.setChecked(!mSwtTop.isChecked());
                break;
            case 2:
                mSwtDoNotDisturb.setChecked(!mSwtDoNotDisturb.isChecked());
                break;
        }
        // Runs the base class's shared network-error handling after the switch is restored.
        onNetworkError();
    }

    /**
     * Opens this fragment inside ContainerActivity, with the other user's login name as the
     * argument.
     */
    public static void start(Context context, String toLoginName) {
        Bundle bundle = new Bundle();
        bundle.putString(TO_USERNAME, toLoginName);
        context.startActivity(ContainerActivity.getJumpIntent(context, ChatSettingFragment.class, bundle));
    }

}
