package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.bean.MivatoUserBean;

import java.util.List;

/**
 * 搜索联系人页面
 */

public interface IGroupChatOccupantInviteSearchContract {
    /**
     * The model returns UserDetailBean members, while the view receives MivatoUserBean.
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
     * No failure method is declared for the search.
     */
    interface IView extends IBaseView {
        /**
         * 联系人搜索 成功
         */
        void searchContactSuccess(List<MivatoUserBean> mivatoUserBeen);
    }

    /**
     * loginName is the search keyword, so it may be only part of a name.
     */
    interface IPresenter {
        /**
         * 联系人搜索
         * @param groupId 群id
         * @param loginName 搜索关键词
         * @param type
         */
        void searchContact(String groupId, String loginName, int type);
    }
}
