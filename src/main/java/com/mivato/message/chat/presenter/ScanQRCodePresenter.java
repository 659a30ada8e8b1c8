/*
 * Supplies a ScanQRCodeModel as the model for the scan screen's presenter, and declares no
 * requests of its own beyond what AbsPresenter provides.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.chat.contract.IScanQRCodeContract;
import com.mivato.message.chat.model.ScanQRCodeModel;

public class ScanQRCodePresenter extends AbsPresenter<IScanQRCodeContract.IView,IScanQRCodeContract.IModel>
        implements IScanQRCodeContract.IPresenter{
    @Override
    public IScanQRCodeContract.IModel initModel() {
        return new ScanQRCodeModel();
    }
}
