/*
 * Contract for a group chat screen, keyed by group chat id. The model offers four asynchronous
 * queries (message page, member count, joined status and group info), each answered through a
 * JMCallback. The view has a success and a failure method for each query, plus networkError. The
 * presenter declares only three operations, and isJoined has no presenter method.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;

import java.util.List;

public interface IGroupChatContract {
    interface IModel extends IBaseModel {
        /**
         * 获取消息列表
         */
        void getMessageList(String groupChatId, int page, int pageSize, JMCallback<List<MessageBean>> callback);

        /**
         * 获取群成员数
         */
        void getOccupantsCount(String groupChatId, JMCallback<Integer> callback);

        /**
         * 判断是否在群中
         */
        void isJoined(String groupChatId, JMCallback<Boolean> callback);

        /**
         * 获取群chat对象
         */
        void getGroupChatInfo(String groupChatId, JMCallback<GroupChatBean> callback);

    }

    interface IView extends IBaseView {
        /**
         * 获取消息列表
         */
        void getMessageListSuccess(List<MessageBean> messageBeen);

        /**
         * Receives the exception from a failed message-page request.
         */
        void getMessageListFailure(Exception e);

        /**
         * 网络问题
         */
        void networkError();

        /**
         * 获取群成员数成功
         */
        void getGroupChatOccupantsCountSuccess(int count);

        /**
         * Receives the exception from a failed member-count request.
         */
        void getGroupChatOccupantsCountFailure(Exception e);

        /**
         * 获取是否在群中成功
         */
        void checkoutJoinedSuccess(boolean joined);

        /**
         * Unlike the other failure methods, this one takes no exception, so the cause of a failed
         * joined check is not passed to the view.
         */
        void checkoutJoinedFailure();

        /**
         * 获取群信息成功
         */
        void getGroupChatInfoSuccess(GroupChatBean groupChatBean);

        /**
         * Receives the exception from a failed group-info request.
         */
        void getGroupChatInfoFailure(Exception e);
    }

    interface IPresenter {
        /**
         * 获取消息列表
         */
        void getMessageList(String groupChatId, int page, int pageSize);

        /**
         * 获取群成员数
         */
        void getGroupChatOccupantsCount(String groupChatId);

        /**
         * 获取群chat对象
         */
        void getGroupChatInfo(String groupChatId);
    }
}
