/*
 * Roles for a user detail screen covering profile lookup, machine name, adding and deleting a
 * friend, and editing a remark. Each presenter action has a model counterpart that answers through
 * a JMCallback. The view has a success and a failure callback for each action, plus one
 * network-error hook. Five show-UI methods each take a UserDetailBean, separating human users by
 * friend state from device and app friends.
 */
package com.mivato.message.contact.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;

public interface IUserDetailContract {
    interface IView extends IBaseView {
        void getUserInfoFailure(Exception e);

        void addFriendSuccess(String userId);

        void addFriendFailure(Exception e);

        void deleteFriendSuccess();

        void deleteFriendFailure(Exception e);

        void updateRemarkSuccess(String remark, String userId);

        void updateRemarkFailure(Exception e);

        void networkError();

        void showUserInfoSuccess(UserDetailBean userDetailBean);

        void showHumanNotFriendUI(UserDetailBean userDetailBean);

        void showHumanWaitAcceptUI(UserDetailBean userDetailBean);

        void showHumanFriendUI(UserDetailBean userDetailBean);

        void showDeviceFriendUI(UserDetailBean userDetailBean);

        void showAppFriendUI(UserDetailBean userDetailBean);

        void getMachineNameSuccess(String machineName);

        void getMachineNameFailure(Exception e);
    }

    interface IPresenter {
        /**
         * The presenter takes loginName, machineLoginName and a type string, while the model's
         * getUserInfo takes only loginName, an appType string and the UserType.
         */
        void getUserInfo(String loginName, String machineLoginName, String type, UserType userType);

        void getMachineName(String machineLoginName);

        void addFriend(String userId);

        void deleteFriend(String userId);

        void updateRemark(String remark, String userId);
    }

    interface IModel extends IBaseModel {
        void getUserInfo(String loginName, String appType, UserType userType, JMCallback<UserDetailBean> userDetailBeanJMCallback);

        void getMachineName(String machineLoginName, JMCallback<String> stringJMCallback);

        void addFriend(String userId, JMCallback<Object> stringJMCallback);

        void deleteFriend(String userId, JMCallback<Object> stringJMCallback);

        void updateRemark(String remark, String userId, JMCallback<Object> stringJMCallback);
    }
}
