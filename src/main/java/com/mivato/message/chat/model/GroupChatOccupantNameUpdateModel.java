/*
 * Sends a new occupant name for the group given by localpart to the group chat manager. The
 * caller's callback fails only when that manager is missing; otherwise it reports success with
 * null.
 */
package com.mivato.message.chat.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.App;
import com.mivato.message.R;
import com.mivato.message.chat.contract.IGroupChatOccupantNameUpdateContract;

/**
 * 修改群成员名称 Model
 */
public class GroupChatOccupantNameUpdateModel implements IGroupChatOccupantNameUpdateContract.IModel {

    @Override
    public void updateOccupantName(String localpart, String occupantName, JMCallback<Object> callback) {
        if (JMClient.SINGLETON.getGroupChatManager() == null){
            // A missing manager is reported with the app's disconnection string as the exception
            // message.
            callback.onFailure(new Exception(App.getInstance().getString(R.string.disconnection)));
            return;
        }
        // Both outcomes of the update are discarded here, so a failed change never reaches the
        // caller.
        JMClient.SINGLETON.getGroupChatManager().updateOccupantName(localpart, occupantName, new JMCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        //不等待修改结果，直接回调成功
        callback.onSuccess(null);
    }
}
