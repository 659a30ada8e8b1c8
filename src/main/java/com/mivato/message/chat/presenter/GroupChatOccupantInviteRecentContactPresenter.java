/*
 * Presenter for the recent-contacts tab of the invite-to-group screen. It asks a
 * GroupChatOccupantInviteRecentContactModel for recent contacts together with the given group's
 * occupants. It then passes the resulting MivatoUserBean list, or the error, to the view.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantInviteRecentContact;
import com.mivato.message.chat.model.GroupChatOccupantInviteRecentContactModel;

import java.util.List;

public class GroupChatOccupantInviteRecentContactPresenter extends AbsPresenter<IGroupChatOccupantInviteRecentContact.IView, IGroupChatOccupantInviteRecentContact.IModel>
        implements IGroupChatOccupantInviteRecentContact.IPresenter {
    @Override
    public IGroupChatOccupantInviteRecentContact.IModel initModel() {
        return new GroupChatOccupantInviteRecentContactModel();
    }

    @Override
    public void getRecentContactListAndGroupChatOccupantsList(String groupId) {
        // The model alone decides how recent contacts and group occupants are combined; this
        // method only relays the one callback it receives.
        getModel().getRecentContactListAndGroupChatOccupantsList(groupId, new JMCallback<List<MivatoUserBean>>() {
            @Override
            public void onSuccess(List<MivatoUserBean> response) {
                // A late result that arrives after the view has detached is dropped.
                if (!isViewAttached()) {
                    return;
                }
                getView().getRecentContactListSuccess(response);
            }

            @Override
            public void onFailure(Exception exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getRecentContactListFailed(exception);
            }
        });
    }
}
