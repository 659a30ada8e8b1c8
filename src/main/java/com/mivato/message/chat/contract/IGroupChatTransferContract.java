/*
 * Contract for transferring group ownership. The model loads members and filters a given member
 * list, both through JMCallbacks, and also performs the transfer. The view gets the member rows
 * together with a list of letters.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.chat.bean.MivatoUserBean;

import java.util.List;

/**
 * 群转让
 *
 */

public interface IGroupChatTransferContract {
    /**
     * transferOwner has no callback, so this contract gives the model no way to report whether the
     * transfer succeeded.
     */
    interface IModel extends IBaseModel {
        /**转让群主
         * @param loginName 登录名
         */
        void transferOwner(String groupChatId, String loginName);

        /**
         * 获取群成人员
         */
        void getOccupants(String groupChatId, JMCallback<List<MivatoUserBean>> callback);
        /**
         * Takes an existing member list as well as the group id, and returns the matching rows
         * through callback.
         */
        void matchOccupants(String groupChatId, List<MivatoUserBean> mivatoUserBeans, JMCallback<List<MivatoUserBean>> callback);
    }

    interface IView extends IBaseView {
        /**
         * The letters list arrives alongside the rows on both the load path and the match path.
         */
        void getOccupantsSuccess(List<MivatoUserBean> mivatoUserBeans, List<String> letters);
        void getOccupantsFailed(Exception e);
        void matchOccupantsSuccess(List<MivatoUserBean> mivatoUserBeans, List<String> letters);
        /**
         * Used for connectivity problems, apart from getOccupantsFailed.
         */
        void networkError();
    }

    interface IPresenter {
        void getOccupants(String groupChatId);
        void matchOccupants(String groupChatId, List<MivatoUserBean> mivatoUserBeans);
        /**
         * Returns nothing, and no view method reports the result of the transfer.
         */
        void transferOwner(String groupChatId, String loginName);
    }
}
