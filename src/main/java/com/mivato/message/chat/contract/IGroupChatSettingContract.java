package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;

import java.util.List;

/**
 * 群设置页面
 *
 */

public interface IGroupChatSettingContract {
    /**
     * Top and do-not-disturb are 0 for off and 1 for on. The values of displayType are not spelled
     * out here.
     */
    interface IModel extends IBaseModel {
        /**
         * 获取群成员
         */
        void getGroupChatOccupants(String groupId, JMCallback<List<UserDetailBean>> callback);

        /**
         * 设置置顶
         * @param top not top is 0;top is 1;
         * @param callback
         */
        void setTop(String groupId, int top, JMCallback<Integer> callback);

        /**
         * 设置免打扰
         * @param doNotDisturb not doNotDisturb is 0;doNotDisturb is 1;
         * @param callback
         */
        void setDoNotDisturb(String groupId, int doNotDisturb, JMCallback<Integer> callback);

        /**
         * 获取群信息
         * @param groupId
         * @param callback
         */
        void getGroupChatInfo(String groupId, JMCallback<GroupChatBean> callback);

        /**
         * 更新群备注
         * @param groupId
         * @param remarkName
         * @param callback
         */
        void updateGroupChatRemarkName(String groupId, String remarkName, JMCallback<Object> callback);

        /**
         * 设置显示群成员昵称
         * @param groupId
         * @param displayType
         * @param callback
         */
        void setDisplayOccupantName(String groupId, int displayType, JMCallback<Integer> callback);
    }

    /**
     * setTopSuccess carries no value, while the do-not-disturb and display-name successes echo the
     * applied int.
     */
    interface IView extends IBaseView {
        /**
         * 获取群成员成功
         */
        void getGroupChatOccupantsSuccess(List<UserDetailBean> userDetailBeen);
        void getGroupChatOccupantsFailed(Exception e);
        /**
         * 获取群信息成功
         * @param groupChatBean
         */
        void getGroupChatInfoSuccess(GroupChatBean groupChatBean);
        void getGroupChatInfoFailed(Exception e);

        /**
         * 设置置顶
         */
        void setTopSuccess();

        void setTopFailure(Exception e);

        /**
         * 设置免打扰
         */
        void setDoNotDisturbSuccess(int doNotDisturb);

        void setDoNotDisturbFailure(Exception e);

        /**
         * 设置显示群成员昵称成功
         * @param displayType
         */
        void setDisplayOccupantNameSuccess(int displayType);

        /**
         * This failure method receives no exception, unlike its siblings.
         */
        void setDisplayOccupantNameFailure();

        /**
         * 修改群备注成功
         * @param remarkName
         */
        void updateGroupChatRemarkNameSuccess(String remarkName);
        /**
         * networkError takes an int code, unlike the no-argument version in the group chat
         * contract.
         */
        void updateGroupChatRemarkNameFailure(Exception e);

        /**
         * 网络问题
         */
        void networkError(int code);
    }

    interface IPresenter {
        /**
         * Members arrive as UserDetailBean, whereas the occupant screens wrap them in
         * MivatoUserBean.
         */
        void getGroupChatOccupants(String groupId);

        /**
         * top must be 0 or 1, as stated for the model.
         */
        void setTop(String groupId, int top);

        /**
         * doNotDisturb must be 0 or 1, and the applied value comes back in setDoNotDisturbSuccess.
         */
        void setDoNotDisturb(String groupId, int doNotDisturb);

        void getGroupChatInfo(String groupId);

        /**
         * The parameter is named nicknameInGroup, while the model and view call the value
         * remarkName.
         */
        void updateGroupChatRemarkName(String groupId, String nicknameInGroup);

        /**
         * displayType is echoed back in setDisplayOccupantNameSuccess.
         */
        void setDisplayOccupantName(String groupChatId, int displayType);
    }
}
