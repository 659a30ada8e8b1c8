package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;

import java.util.List;

/**
 * The conversation tab reads its rows from the local conversation table.
 */
public interface IConversationContract {
    interface IModel extends IBaseModel {
        /**
         * Pinned conversations first, then by last message time, newest first.
         */
        void getConversationList(JMCallback<List<ConversationDetailBean>> callback);
    }

    interface IView extends IBaseView {
        void getConversationListSuccess(List<ConversationDetailBean> conversationDetailBeans);

        void getConversationListFailure(Exception e);
    }

    interface IPresenter {
        void getConversationList();
    }
}
