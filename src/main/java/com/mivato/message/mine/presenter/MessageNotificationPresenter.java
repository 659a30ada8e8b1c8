/*
 * Presenter for the message notification screen whose only work here is creating a
 * MessageNotificationModel as its model in initModel.
 */
package com.mivato.message.mine.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.mine.contract.IMessageNotificationContract;
import com.mivato.message.mine.model.MessageNotificationModel;

public class MessageNotificationPresenter extends AbsPresenter<IMessageNotificationContract.IView, IMessageNotificationContract.IModel> implements IMessageNotificationContract.IPresenter {

    @Override
    public IMessageNotificationContract.IModel initModel() {
        return new MessageNotificationModel();
    }
}
