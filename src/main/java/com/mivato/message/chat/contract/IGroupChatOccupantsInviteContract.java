/*
 * Empty contract for the member invitation page, declaring only the three base-derived interfaces.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;

/**
 * 群成员邀请人员页面
 *
 */

public interface IGroupChatOccupantsInviteContract {
    interface IModel extends IBaseModel {

    }

    interface IView extends IBaseView {

    }

    interface IPresenter {

    }
}
