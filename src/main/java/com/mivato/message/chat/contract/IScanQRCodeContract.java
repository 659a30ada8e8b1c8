/*
 * Empty contract for the QR scanning page, declaring only the three base-derived interfaces.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;

/**
 * 扫码页面
 *
 */

public interface IScanQRCodeContract {
    interface IModel extends IBaseModel {

    }

    interface IView extends IBaseView {

    }

    interface IPresenter {

    }
}
