/*
 * Contract for the group QR code screen. The presenter asks for group info by id, the model
 * returns a GroupChatBean through a JMCallback, and the view gets success or the failure
 * exception.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;

/**
 * 群组二维码页面
 *
 */

public interface IGroupChatQRCodeContract {
    /**
     * Asynchronous, so the result arrives only through callback.
     */
    interface IModel extends IBaseModel {
        /**
         * 获取群信息
         * @param groupId 群id
         * @param callback
         */
        void getGroupChatInfo(String groupId, JMCallback<GroupChatBean> callback);
    }

    /**
     * Receives either the loaded group bean or the exception.
     */
    interface IView extends IBaseView {
        /**
         * 获取群信息成功
         * @param groupChatBean
         */
        void getGroupChatInfoSuccess(GroupChatBean groupChatBean);
        void getGroupChatInfoFailure(Exception e);
    }

    /**
     * The same id is passed to the model's getGroupChatInfo.
     */
    interface IPresenter {
        /**
         * 获取群信息
         * @param groupId 群id
         */
        void getGroupChatInfo(String groupId);
    }
}
