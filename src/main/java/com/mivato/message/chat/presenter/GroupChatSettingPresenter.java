/*
 * Drives a group chat's settings screen: loading members and details, and changing pin,
 * do-not-disturb, member-name display and the group's remark name through a GroupChatSettingModel.
 * Each of the four changing calls first checks network availability. When offline it reports its
 * own code to the view (1 pin, 2 do-not-disturb, 3 name display, 4 remark name) and does not call
 * the model. On success, the pin, do-not-disturb and name-display calls post EventBus events
 * before the attached check, so other screens such as the conversation list are updated even if
 * this view has already gone.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.App;
import com.mivato.message.chat.contract.IGroupChatSettingContract;
import com.mivato.message.chat.model.GroupChatSettingModel;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.NetworkUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupChatSettingPresenter extends AbsPresenter<IGroupChatSettingContract.IView, IGroupChatSettingContract.IModel>
        implements IGroupChatSettingContract.IPresenter {

    @Override
    public IGroupChatSettingContract.IModel initModel() {
        return new GroupChatSettingModel();
    }

    @Override
    public void getGroupChatOccupants(String groupChatId) {
        // Members come back as UserDetailBean objects and are passed to the view in the model's
        // order, with no sorting or filtering here.
        getModel().getGroupChatOccupants(groupChatId, new JMCallback<List<UserDetailBean>>() {
            @Override
            public void onSuccess(List<UserDetailBean> occupants) {
                if(!isViewAttached()){
                    return;
                }
                if(!isViewAttached()){
                    return;
                }
                getView().getGroupChatOccupantsSuccess(occupants);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }
                getView().getGroupChatOccupantsFailed(e);
            }
        });
    }

    @Override
    public void getGroupChatInfo(String groupChatId) {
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
                getView().getGroupChatInfoFailed(e);
            }
        });
    }

    @Override
    public void setTop(String groupChatId, int top) {
        // This offline check runs on the caller's thread and returns before any model call, so
        // nothing is pinned and no callback fires.
        if(!NetworkUtil.isNetworkAvailable(App.getInstance())){
            getView().networkError(1);
            return;
        }
        getModel().setTop(groupChatId, top, new JMCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // Pinning (top == 1) a group that has no conversation row yet creates one: a group
                // chat conversation stamped with the current time, so the pinned group can show in
                // the conversation list. Unpinning, or pinning an existing conversation, skips
                // this step.
                if(top == 1 && !JMClient.SINGLETON.getConversationManager().existByLoginName(groupChatId)){
                    ConversationBean conversationBean = new ConversationBean();
                    conversationBean.setToUserId(groupChatId);
                    conversationBean.setType(MessageType.GROUP_CHAT.getValue());
                    conversationBean.setLastMsgTimestamp(System.currentTimeMillis());
                    JMClient.SINGLETON.getConversationManager().insertOrUpdate(conversationBean);
                }
                // Posted on every success whatever the value of top, and before the attached
                // check, so the conversation list refreshes even when this screen is closed.
                EventBus.getDefault().post(new EventBusEntity(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
                if(!isViewAttached()){
                    return;
                }

                getView().setTopSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }

                getView().setTopFailure(e);
            }
        });
    }

    @Override
    public void setDoNotDisturb(String groupChatId, final int doNotDisturb) {
        if(!NetworkUtil.isNetworkAvailable(App.getInstance())){
            getView().networkError(2);
            return;
        }
        getModel().setDoNotDisturb(groupChatId, doNotDisturb, new JMCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // The event carries the status returned by the model, not the requested
                // doNotDisturb value, and it is posted before the list refresh.
                EventBus.getDefault().post(new EventBusEntity(EventBusEntity.Type.UPDATE_DO_NOT_DISTRUB_STATUS.getValue(), status));
                EventBus.getDefault().post(new EventBusEntity(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
                if(!isViewAttached()){
                    return;
                }

                getView().setDoNotDisturbSuccess(status);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }

                getView().setDoNotDisturbFailure(e);
            }
        });
    }

    @Override
    public void setDisplayOccupantName(String groupChatId, final int displayOccupantName) {
        if(!NetworkUtil.isNetworkAvailable(App.getInstance())){
            getView().networkError(3);
            return;
        }
        getModel().setDisplayOccupantName(groupChatId, displayOccupantName, new JMCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // The event is chosen from the requested value, not the returned status. A value
                // of 1 posts the show-nickname event, and any other value, such as 0, posts the
                // hide-nickname event.
                if(1 == displayOccupantName){
                    EventBus.getDefault().post(new EventBusEntity(EventBusEntity.Type.UPDATE_UI_SHOW_GROUPCHAT_NICKNAME.getValue()));
                }else{
                    EventBus.getDefault().post(new EventBusEntity(EventBusEntity.Type.UPDTAE_UI_NOT_SHOW_GROUPCHAT_NICKNAME.getValue()));
                }
                if(!isViewAttached()){
                    return;
                }

                getView().setDisplayOccupantNameSuccess(status);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }

                // The exception is dropped, so the view is only told that the change failed.
                getView().setDisplayOccupantNameFailure();
            }
        });
    }

    @Override
    public void updateGroupChatRemarkName(String groupChatId, final String newName) {
        if(!NetworkUtil.isNetworkAvailable(App.getInstance())){
            getView().networkError(4);
            return;
        }
        // The callback is raw, so its result arrives as an Object and is ignored.
        getModel().updateGroupChatRemarkName(groupChatId, newName, new JMCallback() {
            @Override
            public void onSuccess(Object o) {
                if(!isViewAttached()){
                    return;
                }

                // The view receives the newName that was requested, not anything returned by the
                // model.
                getView().updateGroupChatRemarkNameSuccess(newName);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }

                getView().updateGroupChatRemarkNameFailure(e);
            }
        });
    }

}
