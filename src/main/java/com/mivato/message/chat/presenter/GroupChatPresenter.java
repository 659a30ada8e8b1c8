/*
 * Forwards a group chat screen's requests for member count, group details and a page of messages
 * to a GroupChatModel, and hands each asynchronous result back to the view. Every callback first
 * checks isViewAttached and drops the result if the view has gone, so a late reply never reaches a
 * closed screen. Fetching group details also starts a second query that depends on it, asking
 * whether the current user has joined.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.message.chat.contract.IGroupChatContract;
import com.mivato.message.chat.model.GroupChatModel;

import java.util.List;

public class GroupChatPresenter extends AbsPresenter<IGroupChatContract.IView, IGroupChatContract.IModel>
        implements IGroupChatContract.IPresenter {

    @Override
    public IGroupChatContract.IModel initModel() {
        return new GroupChatModel();
    }

    @Override
    public void getGroupChatOccupantsCount(String groupChatId) {
        // The model's Integer result goes straight to the view; it is not defaulted or checked
        // here.
        getModel().getOccupantsCount(groupChatId, new JMCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if(!isViewAttached()){
                    return;
                }
                getView().getGroupChatOccupantsCountSuccess(integer);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }
                getView().getGroupChatOccupantsCountFailure(e);
            }
        });
    }

    @Override
    public void getGroupChatInfo(String groupChatLocalPart) {
        getModel().getGroupChatInfo(groupChatLocalPart, new JMCallback<GroupChatBean>() {
            @Override
            public void onSuccess(GroupChatBean groupChatBean) {
                if(!isViewAttached()){
                    return;
                }
                getView().getGroupChatInfoSuccess(groupChatBean);
                // The joined check starts only after the details succeed and while the view is
                // still attached. If the details fail, the view gets getGroupChatInfoFailure and
                // no joined callback at all, and the view always receives the details before the
                // joined status.
                getModel().isJoined(groupChatLocalPart, new JMCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isJoined) {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().checkoutJoinedSuccess(isJoined);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // The exception is not passed on, so the view only learns that the joined
                        // check failed.
                        getView().checkoutJoinedFailure();
                    }

                });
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

    @Override
    public void getMessageList(String localPart, int pageNo, int pageSize) {
        // pageNo and pageSize go to the model without any checks here, and the returned list is
        // handed over as received.
        getModel().getMessageList(localPart, pageNo, pageSize, new JMCallback<List<MessageBean>>() {
            @Override
            public void onSuccess(List<MessageBean> messageBeans) {
                if(!isViewAttached()){
                    return;
                }
                getView().getMessageListSuccess(messageBeans);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }
                getView().getMessageListFailure(e);
            }
        });
    }
}
