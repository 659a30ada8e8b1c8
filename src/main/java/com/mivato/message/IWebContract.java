/*
 * Empty MVP contract for a web screen; its view, presenter and model add nothing to the base
 * interfaces.
 */
package com.mivato.message;

import com.mivato.commonmodule.base.IBaseContract;
import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;

public interface IWebContract extends IBaseContract {
    interface IView extends IBaseView{
    }
    interface IPresenter{
    }
    interface IModel extends IBaseModel{
    }
}
