/*
 * Presenter whose only work is supplying a CommonModel as its model; it adds nothing beyond
 * initModel.
 */
package com.mivato.message.mine.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.mine.contract.ICommonContract;
import com.mivato.message.mine.model.CommonModel;

public class CommonPresenter extends AbsPresenter<ICommonContract.IView, ICommonContract.IModel> implements ICommonContract.IPresenter {

    @Override
    public ICommonContract.IModel initModel() {
        return new CommonModel();
    }
}
