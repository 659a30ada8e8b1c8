package com.mivato.message;

import com.mivato.commonmodule.base.AbsPresenter;

/**
 * Presenter of the web screen. The page is loaded by the WebView itself, so there is nothing to
 * forward to the model.
 */
public class WebPresenter extends AbsPresenter<IWebContract.IView, IWebContract.IModel> implements IWebContract.IPresenter {

    @Override
    public IWebContract.IModel initModel() {
        return new WebModel();
    }
}
