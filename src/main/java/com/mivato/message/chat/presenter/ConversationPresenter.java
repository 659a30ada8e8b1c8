package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.chat.contract.IConversationContract;
import com.mivato.message.chat.model.ConversationModel;

/**
 * Only supplies ConversationModel. It declares no operations of its own.
 */
public class ConversationPresenter extends AbsPresenter<IConversationContract.IView, IConversationContract.IModel>
        implements IConversationContract.IPresenter {

    @Override
    public IConversationContract.IModel initModel() {
        return new ConversationModel();
    }
}
