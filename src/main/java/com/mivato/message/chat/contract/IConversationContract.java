/*
 * Empty model-view-presenter triple that only extends the shared base interfaces and declares no
 * operations.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;

public interface IConversationContract {
    interface IModel extends IBaseModel {

    }

    interface IView extends IBaseView {

    }

    interface IPresenter {

    }
}
