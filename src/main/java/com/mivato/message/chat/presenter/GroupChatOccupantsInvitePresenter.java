/*
 * Pairs the invite contract's view with a new GroupChatOccupantsInviteModel and declares no other
 * method, so anything further this presenter does comes from what it inherits.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.message.chat.contract.IGroupChatOccupantsInviteContract;
import com.mivato.message.chat.model.GroupChatOccupantsInviteModel;

public class GroupChatOccupantsInvitePresenter extends AbsPresenter<IGroupChatOccupantsInviteContract.IView,
        IGroupChatOccupantsInviteContract.IModel> implements IGroupChatOccupantsInviteContract.IPresenter {
    @Override
    public IGroupChatOccupantsInviteContract.IModel initModel() {
        return new GroupChatOccupantsInviteModel();
    }
}
