/*
 * Presenter for the guide screen that adds no logic of its own; it only supplies a GuideModel as
 * its model through initModel.
 */
package com.mivato.message.login.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.login.contract.IGuideContract;
import com.mivato.message.login.model.GuideModel;

public class GuidePresenter extends AbsPresenter<IGuideContract.IView, IGuideContract.IModel>
        implements IGuideContract.IPresenter {

    @Override
    public IGuideContract.IModel initModel() {
        return new GuideModel();
    }

}
