/*
 * Presenter for the user detail screen: it checks the network, asks the model to run each action,
 * and passes the result to the view. Each callback returns early when the view is no longer
 * attached. getMachineName is the only action that skips the network check. getUserInfo does the
 * most work. It takes a snapshot of the cached head image, nickname and remark before the request.
 * On success it posts a USERINFO_CHANGED event if any of those three changed. It then picks one of
 * several view states from the user type, the friend flag and whether a verify message was passed.
 */
package com.mivato.message.contact.presenter;

import android.text.TextUtils;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.App;
import com.mivato.message.contact.contract.IUserDetailContract;
import com.mivato.message.contact.model.UserDetailModel;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

public class UserDetailPresenter extends AbsPresenter<IUserDetailContract.IView, IUserDetailContract.IModel>
        implements IUserDetailContract.IPresenter {

    /**
     * Returns a new UserDetailModel, which receives every request below through getModel().
     */
    @Override
    public IUserDetailContract.IModel initModel() {
        return new UserDetailModel();
    }

    @Override
    public void getUserInfo(String groupChatLocalpart, String veryfyMsg, String loginName, UserType userType) {
        // When offline, no request is sent and the view only gets networkError, so no success or
        // failure handler runs for this call.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            getView().networkError();
            return;
        }
        //获取原来的缓存数据
        final UserDetailBean oldUserBean = getCacheData(groupChatLocalpart, loginName);
        // oldUserBean is captured by the callback before the request starts. getCacheData never
        // returns null; its fields stay null when neither cache holds loginName.
        getModel().getUserInfo(groupChatLocalpart, loginName, userType, new JMCallback<UserDetailBean>() {
            @Override
            public void onSuccess(UserDetailBean userDetailBean) {
                // The reply may arrive after the view has detached, so every handler checks this
                // before it touches getView().
                if (!isViewAttached()) {
                    return;
                }
                if (oldUserBean != null) {
                    // An event is posted when any of the three fields differs, and
                    // TextUtils.equals treats two nulls as equal. For example, an empty snapshot
                    // (all null) against a fetched nickname "Ann" counts as a change and posts
                    // USERINFO_CHANGED.
                    if (!TextUtils.equals(oldUserBean.getHeadImg(), userDetailBean.getHeadImg())
                            || !TextUtils.equals(oldUserBean.getNickname(), userDetailBean.getNickname())
                            || !TextUtils.equals(oldUserBean.getRemark(), userDetailBean.getRemark())) {
                        EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.USERINFO_CHANGED.getValue(), userDetailBean));
                    }
                }
                // showUserInfoSuccess runs first on every success, and at most one type-specific
                // UI call follows. A userType other than HUMAN, DEVICE or APPLICATION gets only
                // this call.
                getView().showUserInfoSuccess(userDetailBean);
                if (userType == UserType.HUMAN) {//用户
                    // Only the value 1 counts as a friend. For any other value, a non-empty
                    // veryfyMsg picks the waiting-for-acceptance UI and an empty or null one picks
                    // the not-friend UI.
                    if (userDetailBean.getIsFriend() == 1) {
                        getView().showHumanFriendUI(userDetailBean);
                    } else {
                        if (TextUtils.isEmpty(veryfyMsg)) {
                            getView().showHumanNotFriendUI(userDetailBean);
                        } else {
                            getView().showHumanWaitAcceptUI(userDetailBean);
                        }
                    }
                } else if (userType == UserType.DEVICE) {//设备
                    getView().showDeviceFriendUI(userDetailBean);
                } else if (userType == UserType.APPLICATION) {//应用
                    getView().showAppFriendUI(userDetailBean);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getUserInfoFailure(e);
            }
        });
    }

    /**
     * Looks loginName up in the friend cache first. It checks the member cache of
     * groupChatLocalpart only when no friend entry exists. Only head image, nickname and remark
     * are copied into a new bean, so the result is a separate object from either cached entry.
     */
    private UserDetailBean getCacheData(String groupChatLocalpart, String loginName) {
        UserDetailBean userDetailBean = new UserDetailBean();
        UserDetailBean userDetailBean1 = JMClient.SINGLETON.getFriendManager().getById(loginName);
        if (userDetailBean1 != null) {
            userDetailBean.setHeadImg(userDetailBean1.getHeadImg());
            userDetailBean.setNickname(userDetailBean1.getNickname());
            userDetailBean.setRemark(userDetailBean1.getRemark());
        } else {
            UserDetailBean userDetailBean2 = JMClient.SINGLETON.getGroupChatMemberManager()
                    .getOccupant(groupChatLocalpart, loginName);
            if (userDetailBean2 != null) {
                userDetailBean.setHeadImg(userDetailBean2.getHeadImg());
                userDetailBean.setNickname(userDetailBean2.getNickname());
                userDetailBean.setRemark(userDetailBean2.getRemark());
            }
        }
        return userDetailBean;
    }

    @Override
    public void deleteFriend(String loginName) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            getView().networkError();
            return;
        }
        // The view hears exactly one of deleteFriendSuccess or deleteFriendFailure; unlike
        // getUserInfo, nothing is posted on the event bus.
        getModel().deleteFriend(loginName, new JMCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }
                getView().deleteFriendSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().deleteFriendFailure(e);
            }
        });
    }

    @Override
    public void updateRemark(final String loginName, final String newName) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            getView().networkError();
            return;
        }
        getModel().updateRemark(loginName, newName, new JMCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }
                // loginName and newName are captured as final parameters and returned to the view
                // on success, so it receives the exact values that were sent.
                getView().updateRemarkSuccess(loginName, newName);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().updateRemarkFailure(e);
            }
        });
    }

    @Override
    public void addFriend(final String loginName) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            getView().networkError();
            return;
        }
        getModel().addFriend(loginName, new JMCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }
                // The success callback passes back the loginName that was requested, so the view
                // knows which user was added.
                getView().addFriendSuccess(loginName);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().addFriendFailure(e);
            }
        });
    }

    @Override
    public void getMachineName(String machineLoginName) {
        // No network check runs before this request, so networkError is never shown for it; the
        // outcome reaches the view only through getMachineNameSuccess or getMachineNameFailure.
        getModel().getMachineName(machineLoginName, new JMCallback<String>() {
            @Override
            public void onSuccess(String name) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getMachineNameSuccess(name);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getMachineNameFailure(e);
            }
        });
    }
}
