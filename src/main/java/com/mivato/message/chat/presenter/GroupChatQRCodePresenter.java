/*
 * Loads a group chat's details for the QR code screen through a GroupChatQRCodeModel and passes
 * success or failure back to the view. Both callbacks return early when the view is no longer
 * attached, so a result that arrives after the screen closes is discarded.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.message.chat.contract.IGroupChatQRCodeContract;
import com.mivato.message.chat.model.GroupChatQRCodeModel;

public class GroupChatQRCodePresenter extends AbsPresenter<IGroupChatQRCodeContract.IView,IGroupChatQRCodeContract.IModel>
        implements IGroupChatQRCodeContract.IPresenter{

    @Override
    public IGroupChatQRCodeContract.IModel initModel() {
        return new GroupChatQRCodeModel();
    }

    @Override
    public void getGroupChatInfo(String groupChatId) {
        // The id goes to the model unchanged, and the returned GroupChatBean reaches the view as
        // received.
        getModel().getGroupChatInfo(groupChatId, new JMCallback<GroupChatBean>() {
            @Override
            public void onSuccess(GroupChatBean groupChatBean) {
                if(!isViewAttached()){
                    return;
                }

                getView().getGroupChatInfoSuccess(groupChatBean);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }

                getView().getGroupChatInfoFailure(e);
            }
        });
    }
}
