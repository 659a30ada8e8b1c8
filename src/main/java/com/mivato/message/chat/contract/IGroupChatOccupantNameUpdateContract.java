/*
 * Contract for editing my own nickname in a group. The presenter passes a group id and the new
 * name, the model performs the update and reports through a JMCallback of Object, and the view
 * gets success, failure or a network error.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;

/**
 * 修改我的群昵称页面
 *
 */

public interface IGroupChatOccupantNameUpdateContract {
    /**
     * The callback's Object result carries no typed value.
     */
    interface IModel extends IBaseModel {
        /**
         * 更新我的群昵称
         * @param groupId
         * @param nickname
         * @param callback
         */
        void updateOccupantName(String groupId, String nickname, JMCallback<Object> callback);
    }

    /**
     * On success the view receives the nickname string itself, not the model's result object.
     */
    interface IView extends IBaseView {
        /**
         * 更新我的群昵称成功
         * @param newNickname
         */
        void updateOccupantNameSuccess(String newNickname);
        /**
         * Receives the exception from a failed rename.
         */
        void updateOccupantNameFaulure(Exception e);
        /**
         * 网络问题
         */
        void networkError();
    }

    interface IPresenter {
        /**
         * 更新我的群昵称
         * @param groupId
         * @param nickname
         */
        void updateOccupantName(String groupId, String nickname);
    }
}
