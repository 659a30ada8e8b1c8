package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.message.chat.contract.IConversationContract;
import com.mivato.message.chat.model.ConversationModel;

import java.util.List;

/**
 * Passes the model's conversation list to the conversation tab.
 */
public class ConversationPresenter extends AbsPresenter<IConversationContract.IView, IConversationContract.IModel> implements IConversationContract.IPresenter {

    @Override
    public IConversationContract.IModel initModel() {
        return new ConversationModel();
    }

    @Override
    public void getConversationList() {
        getModel().getConversationList(new JMCallback<List<ConversationDetailBean>>() {
            @Override
            public void onSuccess(List<ConversationDetailBean> conversationDetailBeans) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getConversationListSuccess(conversationDetailBeans);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getConversationListFailure(e);
            }
        });
    }
}
