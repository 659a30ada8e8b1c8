/*
 * Presenter that wires in a MineModel as its model through initModel and defines nothing else.
 */
package com.mivato.message.mine.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.mine.contract.IMineContract;
import com.mivato.message.mine.model.MineModel;

public class MinePresenter extends AbsPresenter<IMineContract.IView, IMineContract.IModel> implements IMineContract.IPresenter {

    @Override
    public IMineContract.IModel initModel() {
        return new MineModel();
    }
}
