/*
 * Contract for a chat history screen with one operation. The presenter asks for a page of messages
 * by login name, the model delivers the list through a JMCallback, and the view gets success or
 * failure.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.MessageBean;

import java.util.List;

public interface IChatHistoryContract {
    interface IModel extends IBaseModel {
        /**
         * Same paging signature as the chat contract's model, so one implementation pattern fits
         * both.
         */
        void getMessageList(String loginName, int page, int pageSize, JMCallback<List<MessageBean>> callback);
    }

    interface IView extends IBaseView {
        void getMessageListSuccess(List<MessageBean> messageBeen);
        void getMessageListFailure(Exception e);
    }

    interface IPresenter {
        void getMessageList(String loginName, int page, int pageSize);
    }
}
