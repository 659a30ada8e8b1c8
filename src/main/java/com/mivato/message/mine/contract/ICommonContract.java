/*
 * Declares empty view, presenter and model roles; view and model add nothing beyond their base
 * interfaces.
 */
package com.mivato.message.mine.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;

public interface ICommonContract {
    interface IView extends IBaseView {

    }

    interface IPresenter {

    }

    interface IModel extends IBaseModel {

    }
}
