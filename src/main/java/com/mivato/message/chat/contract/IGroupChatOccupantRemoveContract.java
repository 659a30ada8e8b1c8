package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.bean.MivatoUserBean;

import java.util.List;

/**
 * 群聊中的成员管理界面
 *
 */

public interface IGroupChatOccupantRemoveContract {
    /**
     * The model yields UserDetailBean, while the view takes MivatoUserBean, which carries the
     * checked flag.
     */
    interface IModel extends IBaseModel {
        /**
         * 获取群成员
         * @param groupId 群id
         * @param callback
         */
        void getGroupChatOccupants(String groupId, JMCallback<List<UserDetailBean>> callback);
    }

    /**
     * Besides networkError, no failure method is declared. Other errors have no view callback.
     */
    interface IView extends IBaseView {
        /**
         * 获取群成员成功
         * @param mivatoUserBeans
         */
        void getGroupChatOccupantsSuccess(List<MivatoUserBean> mivatoUserBeans);
        /**
         * 网络问题
         */
        void networkError();
    }

    interface IPresenter {
        /**
         * 获取群成员
         * @param groupId 群id
         */
        void getGroupChatOccupants(String groupId);
    }
}
