/*
 * Sends a group chat occupant name change through the model and reports the outcome to the view,
 * failing at once with networkError when the device is offline.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.App;
import com.mivato.message.chat.contract.IGroupChatOccupantNameUpdateContract;
import com.mivato.message.chat.model.GroupChatOccupantNameUpdateModel;
import com.mivato.message.util.NetworkUtil;

public class GroupChatOccupantNameUpdatePresenter extends AbsPresenter<IGroupChatOccupantNameUpdateContract.IView,
        IGroupChatOccupantNameUpdateContract.IModel> implements IGroupChatOccupantNameUpdateContract.IPresenter {

    @Override
    public IGroupChatOccupantNameUpdateContract.IModel initModel() {
        return new GroupChatOccupantNameUpdateModel();
    }

    @Override
    public void updateOccupantName(String groupId, String name) {
        // The offline check runs before the model call, so no request is made without a network.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())){
            getView().networkError();
            return;
        }
        getModel().updateOccupantName(groupId, name, new JMCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if(!isViewAttached()){
                    return;
                }
                // Passes back the name the caller submitted; the model's result object is not
                // read.
                getView().updateOccupantNameSuccess(name);
            }

            @Override
            public void onFailure(Exception e) {
                getView().updateOccupantNameFaulure(e);
            }
        });
    }
}
