/*
 * Contract for inviting recent contacts into a group chat, declared in the order view, presenter,
 * model. A single model call, keyed by group chat id, returns MivatoUserBean rows. According to
 * the view's documentation, the checked flag on those rows marks people already in the group.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.chat.bean.MivatoUserBean;

import java.util.List;

/**
 * 群聊成员邀请我们最近联系人界面
 *
 */
public interface IGroupChatOccupantInviteRecentContact {
    /**
     * Gets either the row list or the exception from a failed load.
     */
    interface IView extends IBaseView {
        /**
         * 获取最近联系人成功，并在群聊成员列表中,设置Checked状态
         * @param mivatoUserBeans
         */
        void getRecentContactListSuccess(List<MivatoUserBean> mivatoUserBeans);

        /**
         * 获取最近联系人失败
         */
        void getRecentContactListFailed(Exception e);
    }

    /**
     * Takes only the group id, and the recent-contact list is gathered alongside the members.
     */
    interface IPresenter {
        /**
         * 获取最近联系人列表与群聊成员列表
         * @param groupChatId
         */
        void getRecentContactListAndGroupChatOccupantsList(String groupChatId);
    }

    /**
     * Delivers one merged list through the callback rather than two separate lists.
     */
    interface IModel extends IBaseModel {
        /**
         * 获取最近联系人列表
         * @param groupChatId
         * @param callback
         */
        void getRecentContactListAndGroupChatOccupantsList(String groupChatId, JMCallback<List<MivatoUserBean>> callback);
    }
}
