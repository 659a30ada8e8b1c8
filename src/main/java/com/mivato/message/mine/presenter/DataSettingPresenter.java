package com.mivato.message.mine.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.mine.contract.IDataSettingContract;
import com.mivato.message.mine.model.DataSettingModel;

/**
 * Presenter of the profile screen. The screen reads the logged-in user directly, so the contract
 * has no requests.
 */
public class DataSettingPresenter extends AbsPresenter<IDataSettingContract.IView, IDataSettingContract.IModel> implements IDataSettingContract.IPresenter {

    @Override
    public IDataSettingContract.IModel initModel() {
        return new DataSettingModel();
    }
}
