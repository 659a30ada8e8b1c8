/*
 * Backs the group chat settings screen. It loads the group's details and member list through the
 * presenter and shows the members in a five-column grid. It lets the user toggle pinning,
 * do-not-disturb and nickname display, edit names, clear history or leave the group. initView
 * reads the group localpart from the arguments and builds the adapter, setListener wires clicks
 * and registers a status listener on the group chat manager, initData starts the load, and
 * onDestroy removes that listener again. getGroupChatInfoSuccess sets mOwner before asking for
 * members, so the member list gets the add and delete tiles for the right role. Live server
 * notifications (join, leave, kick, renames, owner change) edit the adapter's list in place and
 * refresh the member count shown in the title.
 */
package com.mivato.message.chat.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.util.activityresultutil.ActivityResultUtil;
import com.mivato.commonmodule.util.activityresultutil.OnActivityResultCallBack;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.App;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.GroupChatMemberFunction;
import com.mivato.message.chat.contract.IGroupChatSettingContract;
import com.mivato.message.chat.presenter.GroupChatSettingPresenter;
import com.mivato.message.chat.view.activity.GroupChatOccupantNameUpdateActivity;
import com.mivato.message.chat.view.adapter.RcvGroupChatMemberAdapter;
import com.mivato.message.chat.view.widget.SwitchButton;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.NetworkUtil;
import com.mivato.message.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.DefaultGroupChatStatusListener;
import org.jivesoftware.smackx.muc.GroupChatStatusListener;

/**
 * Receives presenter results through the IView callbacks below and reaches the presenter through
 * getPresenter() from JMFragment.
 */
public class GroupChatSettingFragment
        extends JMFragment<GroupChatSettingPresenter>
        implements IGroupChatSettingContract.IView {
    /**
     * Request code for the nickname editor; the result callback checks it together with result
     * code 1002 before reading the new nickname.
     */
    private static final int REQUEST_CODE = 1001;
    private String TAG = "GroupChatSettingFragment";

    /**
     * Group localpart from the arguments. It keys every presenter call and is compared with the
     * room id in each status notification, so events for other groups are ignored.
     */
    private String mGroupChatLocalpart;
    /**
     * Last known group name, refreshed by getGroupChatInfoSuccess and nameChanged and passed to
     * the name editor; an empty value shows the unnamed label.
     */
    private String mGroupChatName;
    private TitleBar mTitleBar;
    private ScrollView mSvRoot;
    private View mVScrollLine;
    private TextView mTvGroupChatName;
    private TextView mTvNickname;
    private SwitchButton mSwtTop;
    private SwitchButton mSwtDisturb;
    private SwitchButton mSwtShowNickname;
    private LinearLayout mLlShowOccupants;
    private LinearLayout mLlManage;
    private RecyclerView mRecyclerView;
    private Dialog mDialogLeave;
    private Dialog mDialogClearChatHistory;

    private RcvGroupChatMemberAdapter mRcvGroupChatMemberAdapter;

    /**
     * True when the current user owns the group; it decides between the owner and member views and
     * which tiles getGroupChatOccupantsSuccess inserts.
     */
    private boolean mOwner;
    /**
     * Column count of the member grid, and also the modulus requestOnMeasureOccuoants uses to
     * decide whether a removal changes the last row.
     */
    private int mOccupantSpanCount = 5;

    /**
     * Receives notifications for every room. Each callback filters on mGroupChatLocalpart and
     * returns while mTitleBar is still null, which means initView has not bound the views yet.
     */
    private GroupChatStatusListener mGroupChatStatusListener = new DefaultGroupChatStatusListener() {
        @Override
        public void join(String roomJID, String username, String nickname, Presence.Occupant groupChatInfoBean) {
            if (!TextUtils.equals(roomJID, mGroupChatLocalpart)) {
                return;
            }
            if (mTitleBar == null) {
                return;
            }
            // 根据服务端通知的成员信息构建 UserDetailBean
            UserDetailBean userDetailBean = new UserDetailBean();
            userDetailBean.setNicknameInGroupChat(groupChatInfoBean.getNickNameInGroupChat());
            // Owner and friend flags are stored as 1/0 integers rather than booleans.
            userDetailBean.setOwner(groupChatInfoBean.isOwner() ? 1 : 0);
            userDetailBean.setJoinTime(groupChatInfoBean.getJoinTime());
            userDetailBean.setNickname(groupChatInfoBean.getNickname());
            userDetailBean.setType(groupChatInfoBean.getUserType());
            userDetailBean.setRemark(groupChatInfoBean.getRemarkName());
            userDetailBean.setHeadImg(groupChatInfoBean.getImgUrl());
            userDetailBean.setIsFriend(groupChatInfoBean.isFriend() ? 1 : 0);
            userDetailBean.setLoginName(groupChatInfoBean.getLoginName());
            // The joining member goes into the adapter list and the title count is recomputed from
            // it.
            mRcvGroupChatMemberAdapter.addGroupChatMember(userDetailBean);
            updateGroupChatMemberCount();
        }

        @Override
        public void leave(String roomJID, String username) {
            if (!TextUtils.equals(roomJID, mGroupChatLocalpart)) {
                return;
            }
            if (mTitleBar == null) {
                return;
            }
            // 避免自己
            if (TextUtils.equals(username, JMClient.SINGLETON.getCurrentUsername())) {
                return;
            }
            // Size is captured before removal so requestOnMeasureOccuoants can compare how full
            // the last grid row is before and after.
            int beforeSize = mRcvGroupChatMemberAdapter.getDataList().size();
            mRcvGroupChatMemberAdapter.removeGroupChatMember(username);
            updateGroupChatMemberCount();
            requestOnMeasureOccuoants(beforeSize, mRcvGroupChatMemberAdapter.getDataList().size());
        }

        @Override
        public void kick(String roomLocalPart, String username, String operator) {
            if (!TextUtils.equals(roomLocalPart, mGroupChatLocalpart)) {
                return;
            }
            if (mTitleBar == null) {
                return;
            }
            // 避免自己
            if (TextUtils.equals(username, JMClient.SINGLETON.getCurrentUsername())) {
                return;
            }
            // Same path as leave: the member is dropped by login name, the title count is updated,
            // and the grid is relaid out if the last row's fill changed.
            int beforeSize = mRcvGroupChatMemberAdapter.getDataList().size();
            mRcvGroupChatMemberAdapter.removeGroupChatMember(username);
            updateGroupChatMemberCount();
            requestOnMeasureOccuoants(beforeSize, mRcvGroupChatMemberAdapter.getDataList().size());
        }

        @Override
        public void occupantNameChanged(String roomLocalPart, String username, String nickNameInGroupChat) {
            if (!TextUtils.equals(roomLocalPart, mGroupChatLocalpart)) {
                return;
            }
            if (mTitleBar == null) {
                return;
            }
            // Add and delete tiles share the list with members, so they are skipped before the
            // cast. Only the first member with a matching login name is updated, and only its cell
            // is rebound.
            List<Object> dataList = mRcvGroupChatMemberAdapter.getDataList();
            for (int i = 0; i < dataList.size(); i++) {
                Object objBean = dataList.get(i);
                if (objBean instanceof GroupChatMemberFunction) {
                    continue;
                }
                UserDetailBean userDetailBean = (UserDetailBean) objBean;
                if (TextUtils.equals(username, userDetailBean.getLoginName())) {
                    userDetailBean.setNicknameInGroupChat(nickNameInGroupChat);
                    mRcvGroupChatMemberAdapter.notifyItemChanged(i);
                    break;
                }
            }
            // 如果是自己修改群昵称那么刷新群昵称
            if (TextUtils.equals(username, JMClient.SINGLETON.getCurrentUsername())) {
                // An empty group nickname falls back to the user's own user name, the same rule
                // getGroupChatInfoSuccess and the nickname editor result use.
                mTvNickname.setText(TextUtils.isEmpty(nickNameInGroupChat) ? JMClient.SINGLETON.getUserBean().getUserName() : nickNameInGroupChat);
            }
        }

        @Override
        public void ownerChanged(String roomLocalPart, String newOwnerLoginName, String oldOwnerLoginName) {
            if (!TextUtils.equals(roomLocalPart, mGroupChatLocalpart)) {
                return;
            }
            if (mTitleBar == null) {
                return;
            }
            // mOwner is updated before the same-owner check, so a repeated notification still
            // keeps the flag current without reordering the list.
            mOwner = TextUtils.equals(newOwnerLoginName, JMClient.SINGLETON.getCurrentUsername());
            if (TextUtils.equals(newOwnerLoginName, oldOwnerLoginName)) {
                return;
            }
            List<Object> dataList = mRcvGroupChatMemberAdapter.getDataList();
            // Members are ordered by joinTime using plain string comparison. Pairs with an empty
            // time, or pairs involving a tile, compare as equal. Collections.sort is stable, so
            // such equal items keep their current relative order.
            Collections.sort(dataList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof UserDetailBean && o2 instanceof UserDetailBean) {
                        String joinTime1 = ((UserDetailBean) o1).getJoinTime();
                        String joinTime2 = ((UserDetailBean) o2).getJoinTime();
                        if (TextUtils.isEmpty(joinTime1) || TextUtils.isEmpty(joinTime2)) {
                            return 0;
                        }
                        return joinTime1.compareTo(joinTime2);
                    } else {
                        return 0;
                    }
                }
            });
            // 将群主置顶
            for (int i = 0; i < dataList.size(); i++) {
                Object object = dataList.get(i);
                if (!(object instanceof UserDetailBean)) {
                    continue;
                }
                UserDetailBean userDetailBean = (UserDetailBean) object;
                if (TextUtils.equals(newOwnerLoginName, userDetailBean.getLoginName())) {
                    // Removing at i and inserting at 0 moves the new owner to the head and shifts
                    // the earlier items one place right; for example, an owner at index 3 goes to
                    // 0 and items 0 to 2 become 1 to 3.
                    dataList.add(0, dataList.remove(i));
                    // 如果是当前自己不再是群主
                    if (TextUtils.equals(oldOwnerLoginName, JMClient.SINGLETON.getCurrentUsername())) {
                        // 显示普通成员的界面
                        showMemberView();
                        // A former owner loses the delete tile, which only owners get.
                        mRcvGroupChatMemberAdapter.removeGroupChatMember(GroupChatMemberFunction.DELETE_MEMBER);
                    } else if (TextUtils.equals(newOwnerLoginName, JMClient.SINGLETON.getCurrentUsername())){
                        // 显示群主的界面
                        showOwnerView();
                        // A new owner gains the delete tile; here it goes through
                        // addGroupChatMember rather than the fixed-slot insertion used in
                        // getGroupChatOccupantsSuccess.
                        mRcvGroupChatMemberAdapter.addGroupChatMember(GroupChatMemberFunction.DELETE_MEMBER);
                    }
                    // One full refresh covers both the reorder and any tile change.
                    mRcvGroupChatMemberAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void nameChanged(String roomLocalPart, String newGroupChatName, String operator) {
            if (!TextUtils.equals(roomLocalPart, mGroupChatLocalpart)) {
                return;
            }
            if (mTitleBar == null) {
                return;
            }
            // The stored name is updated even when empty, so the name editor later opens with the
            // empty value.
            mGroupChatName = newGroupChatName;
            if (TextUtils.isEmpty(mGroupChatName)) {
                mTvGroupChatName.setText(getString(R.string.groupchat_setting_unnamed));
            } else {
                mTvGroupChatName.setText(mGroupChatName);
                // The success toast is shown only to the member who made the change, and only for
                // a non-empty name.
                if (TextUtils.equals(operator, JMClient.SINGLETON.getCurrentUsername())) {
                    toastShort(getString(R.string.groupchat_setting_update_groupchat_name_success));
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_groupchat_setting;
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed with the fragment. The status listener is removed only when a
        // manager exists, mirroring the registration in setListener.
        super.onDestroy();
        if (mDialogLeave != null) {
            mDialogLeave.dismiss();
        }
        if (mDialogClearChatHistory != null) {
            mDialogClearChatHistory.dismiss();
        }
        if (JMClient.SINGLETON.getGroupChatManager() == null) return;
        JMClient.SINGLETON.getGroupChatManager().removeGroupChatStatusListener(mGroupChatStatusListener);
    }

    @Override
    public int initStatusBarColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public void initView() {
        // The localpart must be read before the adapter is built, because the adapter receives it
        // in its constructor.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mGroupChatLocalpart = arguments.getString("GroupChatLocalpart");
        }
        mTitleBar = findViewByID(R.id.title_bar);
        mSvRoot = findViewByID(R.id.sv_root);
        mVScrollLine = findViewByID(R.id.view_scroll_line);
        mTvGroupChatName = findViewByID(R.id.tv_groupchat_name);
        mTvNickname = findViewByID(R.id.tv_nickname);
        mSwtTop = findViewByID(R.id.swt_top);
        mSwtDisturb = findViewByID(R.id.swt_disturb);
        mSwtShowNickname = findViewByID(R.id.swt_show_nickname);
        mLlShowOccupants = findViewByID(R.id.ll_show_occupants);
        mLlManage = findViewByID(R.id.ll_manage);
        mRecyclerView = findViewByID(R.id.rcv_member);

        // 禁用recycleView自身的滑动
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The grid uses mOccupantSpanCount columns, the same value the relayout check divides by.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), mOccupantSpanCount);
        gridLayoutManager.setSmoothScrollbarEnabled(false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRcvGroupChatMemberAdapter = new RcvGroupChatMemberAdapter(getContext(), mGroupChatLocalpart);
        mRecyclerView.setAdapter(mRcvGroupChatMemberAdapter);
    }

    @Override
    public void setListener() {
        // View.setOnScrollChangeListener exists only from API 23, so on older devices the divider
        // keeps its layout colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSvRoot.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // 滚动到顶部时
                    if (mSvRoot.getScrollY() == 0) {
                        // 背景设置为不透明白色
                        mVScrollLine.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                    } else {
                        // 背景设置为半透明白色
                        mVScrollLine.setBackgroundColor(Color.parseColor("#26FFFFFF"));
                    }
                }
            });
        }
        mTitleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        // ll_groupchat_name, tv_groupchat_name and ll_manage get the shared listener only in
        // showOwnerView, so members never reach those switch cases.
        findViewByID(R.id.ll_nickname).setOnClickListener(mOnClickListener);
        findViewByID(R.id.tv_leave).setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_clear_chat_history).setOnClickListener(mOnClickListener);
        mLlShowOccupants.setOnClickListener(mOnClickListener);
        mSwtTop.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isUser) {
                // Changes reported with isUser false return here, so only the user's own toggles
                // send a request; the 1/0 value matches how getGroupChatInfoSuccess reads
                // getTop().
                if (!isUser) return;
                getPresenter().setTop(mGroupChatLocalpart, isChecked ? 1 : 0);
            }
        });
        mSwtDisturb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isUser) {
                // The same isUser filter applies; a failed request is undone by
                // setDoNotDisturbFailure or by networkError case 2.
                if (!isUser) return;
                getPresenter().setDoNotDisturb(mGroupChatLocalpart, isChecked ? 1 : 0);
            }
        });
        mSwtShowNickname.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isUser) {
                // The same isUser filter applies; networkError case 3 flips this switch back when
                // there is no connection.
                if (!isUser) return;
                getPresenter().setDisplayOccupantName(mGroupChatLocalpart, isChecked ? 1 : 0);
            }
        });
        // Without a group chat manager, the click and switch listeners are still set and a toast
        // asks the user to log in, but no status listener is registered, so nothing updates live.
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            toastShort("请先登录..");
            return;
        }
        JMClient.SINGLETON.getGroupChatManager().addGroupChatStatusListener(mGroupChatStatusListener);
    }

    @Override
    public void initData() {
        // Loading starts only when a manager exists. The chain continues in
        // getGroupChatInfoSuccess, which then requests the member list.
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            return;
        }
        getPresenter().getGroupChatInfo(mGroupChatLocalpart);
    }

    /**
     * Shared by the clickable rows and switching on the view id; Bundle-based cases pass the
     * localpart under the same key this fragment reads.
     */
    private View.OnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            Bundle bundle;
            switch (v.getId()) {
                case R.id.ll_groupchat_name:
                case R.id.tv_groupchat_name:
                    // 跳转群名称修改页面
                    GroupChatNameUpdateFragment.start(getContext(), mGroupChatLocalpart, mGroupChatName);
                    break;
                case R.id.ll_nickname:
                    // The editor gets the nickname currently displayed, which may be the fallback
                    // user name rather than a stored group nickname.
                    Intent intent = new Intent(getActivity(), GroupChatOccupantNameUpdateActivity.class);
                    intent.putExtra("GroupChatLocalpart", mGroupChatLocalpart);
                    intent.putExtra("CURRENT_NICKNAME", mTvNickname.getText().toString());
                    ActivityResultUtil.startActivityForResult(getActivity(), intent, REQUEST_CODE, new OnActivityResultCallBack() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // Only result code 1002 carries the edited nickname in the nickName
                            // extra; any other result leaves the label unchanged. An empty
                            // nickname shows the user name instead.
                            if (requestCode == REQUEST_CODE && resultCode == 1002) {
                                String nickName = data.getExtras().getString("nickName");
                                if(TextUtils.isEmpty(nickName)){
                                    mTvNickname.setText(JMClient.SINGLETON.getUserBean().getUserName());
                                }else {
                                    mTvNickname.setText(nickName);
                                }
                            }
                        }
                    });
                    break;
                case R.id.tv_leave:
                    // 显示退出群聊的弹窗
                    showLeaveDialog();
                    break;
                case R.id.ll_clear_chat_history:
                    //清除群聊聊天记录
                    showClearChatHistoryDialog();
                    break;
                case R.id.ll_show_occupants:
                    // 跳群成员列表
                    jumpToGroupChatOccupantsView();
                    break;
                case R.id.ll_manage:
                    bundle = new Bundle();
                    bundle.putString("GroupChatLocalpart", mGroupChatLocalpart);
                    // Opens GroupChatManageFragment inside ContainerActivity with the localpart in
                    // the bundle.
                    startActivity(ContainerActivity.getJumpIntent(getContext(), GroupChatManageFragment.class, bundle));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void getGroupChatOccupantsSuccess(List<UserDetailBean> result) {
        if (result == null) {
            return;
        }
        // The result arrives asynchronously, so it is dropped when the views are not bound.
        if (mTitleBar == null) {
            return;
        }
        List<Object> list = new ArrayList<>(result);
        // Tiles are inserted so they land in the first 20 cells (four rows of five) even for large
        // groups. An owner with 25 members gets ADD at 18 (list of 26), then DELETE at 19 (list of
        // 27). An owner with 10 members gets both appended at 10 and 11. A non-owner with 25
        // members gets ADD at 19. The second size check reads the list already grown by the first
        // insertion.
        if (mOwner) {
            if (list.size() >= 19) {
                list.add(18, GroupChatMemberFunction.ADD_MEMBER);
            } else {
                list.add(GroupChatMemberFunction.ADD_MEMBER);
            }
            if (list.size() >= 20) {
                list.add(19, GroupChatMemberFunction.DELETE_MEMBER);
            } else {
                list.add(GroupChatMemberFunction.DELETE_MEMBER);
            }
        } else {
            if (list.size() >= 20) {
                list.add(19, GroupChatMemberFunction.ADD_MEMBER);
            } else {
                list.add(GroupChatMemberFunction.ADD_MEMBER);
            }
        }
        // Hands the combined list to the adapter, then recounts members from it.
        mRcvGroupChatMemberAdapter.setDataList(list);
        updateGroupChatMemberCount();
    }

    @Override
    public void getGroupChatOccupantsFailed(Exception e) {
        // Failure is only logged; the grid keeps whatever it showed before.
        Log.e(TAG, "getGroupChatOccupantsFailed：" + e);
    }

    @Override
    public void getGroupChatInfoSuccess(GroupChatBean result) {
        Log.e(TAG, "getGroupChatInfoSuccess--->" + result);
        if (mTitleBar == null) {
            return;
        }
        // mOwner must be set before the occupant request and initOwnerView, since both the tile
        // insertion and the visible entries depend on it; ownerId is compared with the current
        // username.
        mOwner = TextUtils.equals(result.getOwnerId(), JMClient.SINGLETON.getCurrentUsername());
        getPresenter().getGroupChatOccupants(mGroupChatLocalpart);
        initOwnerView();

        mGroupChatName = result.getNickname();
        if (TextUtils.isEmpty(mGroupChatName)) {
            mTvGroupChatName.setText(getString(R.string.groupchat_setting_unnamed));
        } else {
            mTvGroupChatName.setText(mGroupChatName);
        }
        // The flags are integers where 1 means on; any other value leaves the switch off.
        mSwtTop.setChecked(result.getTop() == 1);
        mSwtDisturb.setChecked(result.getDoNotDisturb() == 1);
        mSwtShowNickname.setChecked(result.getShowGroupChatMemberNickname() == 1);
        // An empty group nickname shows the user's own user name.
        if (TextUtils.isEmpty(result.getNicknameInGroupChat())) {
            mTvNickname.setText(JMClient.SINGLETON.getUserBean().getUserName());
        } else {
            mTvNickname.setText(result.getNicknameInGroupChat());
        }


    }

    @Override
    public void getGroupChatInfoFailed(Exception e) {
        Log.e(TAG, "getGroupChatInfoFailed ：" + e.getMessage());
    }

    @Override
    public void setTopSuccess() {
    }

    @Override
    public void setTopFailure(Exception e) {
    }

    @Override
    public void setDoNotDisturbSuccess(int status) {
    }

    @Override
    public void setDoNotDisturbFailure(Exception e) {
        // The switch is flipped back to undo the user's toggle after the request failed.
        mSwtDisturb.setChecked(!mSwtDisturb.isChecked());
    }

    @Override
    public void setDisplayOccupantNameSuccess(int status) {
    }

    @Override
    public void setDisplayOccupantNameFailure() {
    }

    @Override
    public void updateGroupChatRemarkNameSuccess(String remarkName) {
    }

    @Override
    public void updateGroupChatRemarkNameFailure(Exception e) {
    }

    @Override
    public void networkError(int businessType) {
        // businessType 1, 2 and 3 pair with the top, do-not-disturb and nickname-display switches
        // and flip the matching one back. The leave dialog passes -1, which matches no case and
        // only reports the error.
        switch (businessType) {
            case 1:
                mSwtTop.setChecked(!mSwtTop.isChecked());
                break;
            case 2:
                mSwtDisturb.setChecked(!mSwtDisturb.isChecked());
                break;
            case 3:
                mSwtShowNickname.setChecked(!mSwtShowNickname.isChecked());
                break;
        }
        onNetworkError();
    }

    @Override
    public void handleEvent(EventBusEntity<Object> eventBusEntity) {
        if (eventBusEntity == null) return;
        // USERINFO_CHANGED reloads the whole member list through the presenter, which rebuilds the
        // tiles too; other event types are ignored.
        if (eventBusEntity.getEventType() == EventBusEntity.Type.USERINFO_CHANGED.getValue()) {
            getPresenter().getGroupChatOccupants(mGroupChatLocalpart);
        }
    }

    /**
     * 根据群主身份初始化UI
     */
    private void initOwnerView() {
        // Called from getGroupChatInfoSuccess after mOwner is set.
        if (mTitleBar == null) {
            return;
        }
        if (mOwner) {
            showOwnerView();
        } else {// 进入群聊设置页面时为群成员身份
            showMemberView();
        }
    }

    /**
     * 显示群名称、群管理入口，并允许修改群名称
     */
    private void showOwnerView() {
        // The group name becomes clickable through both its row and its text, and the manage row
        // is shown with the shared listener.
        mTvGroupChatName.setOnClickListener(mOnClickListener);
        mLlManage.setVisibility(View.VISIBLE);
        mLlManage.setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_name).setVisibility(View.VISIBLE);
        findViewByID(R.id.ll_groupchat_name).setOnClickListener(mOnClickListener);
    }

    /**
     * 隐藏群名称、群管理入口，并禁止修改群名称
     */
    private void showMemberView() {
        // Clears each listener showOwnerView attached, so a former owner can no longer open the
        // name or manage screens.
        mTvGroupChatName.setOnClickListener(null);
        mLlManage.setVisibility(View.GONE);
        mLlManage.setOnClickListener(null);
        findViewByID(R.id.ll_name).setVisibility(View.GONE);
        findViewByID(R.id.ll_groupchat_name).setOnClickListener(null);
        findViewByID(R.id.tv_groupchat_name).setOnClickListener(null);
    }

    /**
     * 跳转到群聊成员列表界面
     */
    private void jumpToGroupChatOccupantsView() {
        Bundle bundle = new Bundle();
        bundle.putString("GroupChatLocalpart", mGroupChatLocalpart);
        startActivity(ContainerActivity.getJumpIntent(getContext(), GroupChatOccupantsFragment.class, bundle));
    }

    /**
     * 显示退出群聊的弹窗
     */
    private void showLeaveDialog() {
        // The dialog object is reused across openings, but a fresh content view and fresh click
        // listeners are inflated and set each time.
        if (mDialogLeave == null) {
            mDialogLeave = new Dialog(getContext(), R.style.GroupChatLeave);
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_leave_groupchat, null);
        TextView tvWarning = view.findViewById(R.id.tv_warning);
        // The default warning applies when no other human is present. The loop switches to the
        // other text once any HUMAN member whose login name differs from the current user is
        // found, so non-human members don't count.
        tvWarning.setText(getResources().getString(R.string.groupchat_setting_leave_notification_2));
        Iterator iterator = mRcvGroupChatMemberAdapter.getDataList().iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (!(object instanceof UserDetailBean)) continue;
            if (((UserDetailBean) object).getType() == UserType.HUMAN.getValue() && !TextUtils.equals(JMClient.SINGLETON.getUserBean().getLoginName(), ((UserDetailBean) object).getLoginName())) {
                tvWarning.setText(getResources().getString(R.string.groupchat_setting_leave_notification));
                break;
            }
        }
        view.findViewById(R.id.tv_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Local history is cleared and the dialog closed before the manager and network
                // checks, so both happen even when no leave request is sent.
                clearChatHistory();
                mDialogLeave.dismiss();
                if (JMClient.SINGLETON.getGroupChatManager() == null) {
                    // Without a manager, the user is sent straight to MainActivity.
                    startActivity(new Intent(getContext(), MainActivity.class));
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    // -1 matches no switch case in networkError, so no switch is reverted and only
                    // the generic network error handling runs.
                    networkError(-1);
                    return;
                }
                JMClient.SINGLETON.getGroupChatManager().leave(mGroupChatLocalpart, new JMCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // The callback may arrive after the fragment is detached; a null
                        // getContext() skips the toast and navigation.
                        if (getContext() != null) {
                            toastShort(getString(R.string.groupchat_setting_leave_groupchat_success));
                            startActivity(new Intent(getContext(), MainActivity.class));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "leave failed：" + e);
                        if (getContext() != null) {
                            toastShort("退出群聊失败");
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                mDialogLeave.dismiss();
            }
        });
        mDialogLeave.setContentView(view);
        Window dialogWindow = mDialogLeave.getWindow();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width panel at the bottom
        // whose height fits its content, over a transparent window background.
        dialogWindow.setLayout(-1, -2);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogLeave.setCancelable(true);
        mDialogLeave.show();
    }

    /**
     * 显示清除聊天记录的弹窗
     */
    private void showClearChatHistoryDialog() {
        // Unlike the leave dialog, a new Dialog is created on every opening;
        // mDialogClearChatHistory keeps only the latest one for onDestroy to dismiss.
        mDialogClearChatHistory = new Dialog(getContext(), R.style.GroupChatLeave);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_clear_groupchat_history, null);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                clearChatHistory();
                ToastUtils.showShort(getString(R.string.chat_setting_toast_clear_chat_history_success_text));
                // After clearing, a CLEAR_MESSAGE_LIST event is posted on the default EventBus for
                // any subscriber showing this conversation's messages.
                EventBus.getDefault().post(new EventBusEntity(EventBusEntity.Type.CLEAR_MESSAGE_LIST.getValue(), null));
                mDialogClearChatHistory.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                mDialogClearChatHistory.dismiss();
            }
        });
        mDialogClearChatHistory.setContentView(view);
        Window dialogWindow = mDialogClearChatHistory.getWindow();
        dialogWindow.setLayout(-1, -2);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogClearChatHistory.setCancelable(true);
        mDialogClearChatHistory.show();
    }

    private void clearChatHistory() {
        // Clears the stored conversation for this group, keyed by the GROUP_CHAT message type and
        // the localpart; both dialogs use it.
        JMClient.SINGLETON.getConversationManager().clear(MessageType.GROUP_CHAT.getValue(), mGroupChatLocalpart);
    }

    /**
     * 刷新群成员数量
     */
    private void updateGroupChatMemberCount() {
        // Both the "show all" row and the title count are derived from the adapter list, which
        // includes tiles.
        List<Object> dataList = mRcvGroupChatMemberAdapter.getDataList();
        // 群成员数量过多时，显示查看所有群成员的按钮
        if (dataList.size() > 20) {
            // The threshold counts tiles too: a non-owner list of 20 members plus ADD has 21 items
            // and shows the row, while 19 members plus ADD (20 items) hides it.
            mLlShowOccupants.setVisibility(View.VISIBLE);
        } else {
            mLlShowOccupants.setVisibility(View.GONE);
        }
        // 去除+-按钮的数量
        int groupChatMemberCount = dataList.size();
        // Each tile present lowers the count by one, so an owner's list of 27 items (25 members
        // plus ADD and DELETE) shows 25 in the title.
        if (dataList.contains(GroupChatMemberFunction.ADD_MEMBER)) groupChatMemberCount--;
        if (dataList.contains(GroupChatMemberFunction.DELETE_MEMBER)) groupChatMemberCount--;
        // The count is passed as a string argument to the title format resource.
        mTitleBar.setTitleText(getString(R.string.group_chat_setting_tv_title_text, groupChatMemberCount + ""));
    }

    /**
     * 成员数量对列数(mOccupantSpanCount)取余的结果发生变化时，重新布局recycleView
     *
     * @param beforeSize 变化前的数量
     * @param currentSize 变化后的数量
     */
    private void requestOnMeasureOccuoants(int beforeSize, int currentSize) {
        if (mRecyclerView == null) {
            return;
        }
        // The remainder modulo the span count is how many cells the last row holds, and a layout
        // is requested only when it differs. For example, going from 11 to 10 items gives 1
        // against 0 and calls requestLayout, while an unchanged size returns early.
        if (beforeSize % mOccupantSpanCount == currentSize % mOccupantSpanCount) {
            return;
        }
        // 刷新布局
        mRecyclerView.requestLayout();
    }
}
