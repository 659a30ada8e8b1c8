/*
 * Presenter for the chat screen, backed by a ChatModel created in initModel. It offers two
 * independent asynchronous requests: a user's details by login name and a page of messages for a
 * chat. Each request relays the model's success or failure to the matching view method. Neither
 * request touches shared presenter state, so they can be issued in any order.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.contract.IChatContract;
import com.mivato.message.chat.model.ChatModel;

import java.util.List;

/**
 * @description 聊天
 */
public class ChatPresenter extends AbsPresenter<IChatContract.IView, IChatContract.IModel> implements IChatContract.IPresenter {
    @Override
    public IChatContract.IModel initModel() {
        return new ChatModel();
    }

    /**
     * 获取用户信息
     *
     * @param loginName 用户ID
     */
    @Override
    public void getUserInfo(String loginName) {
        // Each call creates its own callback, so overlapping lookups each report separately, in
        // whatever order the model completes them.
        getModel().getUserInfo(loginName, new JMCallback<UserDetailBean>() {
            @Override
            public void onSuccess(UserDetailBean userDetailBean) {
                // Once the view has detached, the result is discarded so that no view method is
                // called on a screen that is gone.
                if (!isViewAttached()) {
                    return;
                }
                getView().getUserInfoSuccess(userDetailBean);
            }

            @Override
            public void onFailure(Exception exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getUserInfoFailure(exception);
            }
        });
    }

    /**
     * 获取聊天内容
     *
     * @param chatId    聊天ID
     * @param pageIndex 当前页
     * @param pageSize  每页消息数
     */
    @Override
    public void getMessageList(String chatId, int pageIndex, int pageSize) {
        // Follows the same flow as ChatHistoryPresenter's page load: the arguments go to the model
        // untouched, and the outcome is forwarded only while the view is attached.
        getModel().getMessageList(chatId, pageIndex, pageSize, new JMCallback<List<MessageBean>>() {
            @Override
            public void onSuccess(List<MessageBean> messageBeans) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getMessageListSuccess(messageBeans);
            }

            @Override
            public void onFailure(Exception exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getMessageListFailure(exception);
            }
        });
    }
}
