/*
 * Presenter for the chat history screen. It creates a ChatHistoryModel and relays one page of a
 * chat's messages, or the error, from that model to the view. Results can arrive after the screen
 * has gone, so each one is delivered only while a view is still attached.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.message.chat.contract.IChatHistoryContract;
import com.mivato.message.chat.model.ChatHistoryModel;

import java.util.List;

/**
 * @description 聊天记录
 */
public class ChatHistoryPresenter extends AbsPresenter<IChatHistoryContract.IView, IChatHistoryContract.IModel>
        implements IChatHistoryContract.IPresenter {
    @Override
    public IChatHistoryContract.IModel initModel() {
        return new ChatHistoryModel();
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
        // The chat ID and paging values go to the model unchanged; only the model interprets
        // pageIndex and pageSize.
        getModel().getMessageList(chatId, pageIndex, pageSize, new JMCallback<List<MessageBean>>() {
            @Override
            public void onSuccess(List<MessageBean> messageBeans) {
                // A result for a detached view is dropped, not queued for a later view.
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
