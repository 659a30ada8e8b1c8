/*
 * Contract for the group member list screen. The model returns UserDetailBean members, while both
 * view success methods take MivatoUserBean rows. The presenter loads members either by an int type
 * or by a search keyword.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.bean.MivatoUserBean;

import java.util.List;

/**
 * 群聊成员显示界面
 *
 */

public interface IGroupChatOccupantsContract {
    /**
     * Returns raw members, which must be wrapped as MivatoUserBean before they reach the view.
     */
    interface IModel extends IBaseModel {
        /**
         * 获取群成人员
         */
        void getOccupants(String groupChatId, JMCallback<List<UserDetailBean>> callback);
    }

    interface IView extends IBaseView {
        /**
         * 按类型获取群成人员成功
         */
        void getOccupantsByTypeSuccess(List<MivatoUserBean> mivatoUserBeans, int type);
        /**
         * 搜索群成人员成功
         */
        void getOccupantsBySearchSuccess(List<MivatoUserBean> mivatoUserBeans);
        /**
         * Shared by both loading paths for reporting failure.
         */
        void getOccupantsFailure(Exception e);

        /**
         * Receives a member total as a plain int.
         */
        void getOccupantsCount(int size);
    }

    /**
     * The two getOccupants overloads differ only in the second argument. The int version answers
     * through getOccupantsByTypeSuccess, and the String keyword version answers through
     * getOccupantsBySearchSuccess.
     */
    interface IPresenter {
        /**
         * 获取群成人员
         */
        void getOccupants(String groupChatId, int type);

        /**
         * 获取群成人员
         * @param keyword 查询的关键词
         */
        void getOccupants(String groupChatId, String keyword);
    }
}
