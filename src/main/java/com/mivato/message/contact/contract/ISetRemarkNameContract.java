/*
 * Declares empty view, presenter and model roles; only the view and model inherit members, from
 * their base interfaces.
 */
package com.mivato.message.contact.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;

public interface ISetRemarkNameContract {
    interface IView  extends IBaseView{

    }

    interface IPresenter {

    }

    interface IModel extends IBaseModel {

    }
}
