/*
 * Contract for the screen that invites contacts into a group chat. The presenter loads contacts by
 * an int type, the model returns MivatoUserBean rows through a JMCallback, and the view receives
 * them.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.chat.bean.MivatoUserBean;

import java.util.List;

/**
 * 在群聊邀请联系人的页面
 *
 */

public interface IGroupChatOccupantInviteAllContactContract {
    interface IModel extends IBaseModel {
        /**
         * 获取联系人数据
         */
        void getContacts(int type, JMCallback<List<MivatoUserBean>> callback);
    }

    /**
     * On success the view gets the requested type back, the user rows, and a separate list of
     * login names, so it can tell which load finished.
     */
    interface IView extends IBaseView {
        /**
         * 获取联系人数据成功
         * @param loginNames
         */
        void getContactsSuccess(int type, List<MivatoUserBean> mivatoUserBeans, List<String> loginNames);
        void getContactsFailure(Exception e);
    }

    /**
     * The type value passes straight through to the model's getContacts.
     */
    interface IPresenter {
        /**
         * 按类型获取联系人数据
         * @param type
         */
        void getDataByType(int type);
    }
}
