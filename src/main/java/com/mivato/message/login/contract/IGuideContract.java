/*
 * Declares empty model, view and presenter interfaces; the model and view add nothing to the base
 * types they extend.
 */
package com.mivato.message.login.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;

public interface IGuideContract {
    interface IModel extends IBaseModel {
    }

    interface IView extends IBaseView {
    }

    interface IPresenter {

    }
}
