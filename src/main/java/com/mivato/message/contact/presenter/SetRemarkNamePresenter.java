/*
 * Presenter for the remark-name contract whose only work is supplying a SetRemarkNameModel; it
 * adds no methods beyond initModel.
 */
package com.mivato.message.contact.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.contact.contract.ISetRemarkNameContract;
import com.mivato.message.contact.model.SetRemarkNameModel;

public class SetRemarkNamePresenter extends AbsPresenter<ISetRemarkNameContract.IView, ISetRemarkNameContract.IModel> implements ISetRemarkNameContract.IPresenter {

    @Override
    public ISetRemarkNameContract.IModel initModel() {
        return new SetRemarkNameModel();
    }
}
