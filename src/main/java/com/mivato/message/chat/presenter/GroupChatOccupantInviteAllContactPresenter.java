/*
 * Presenter for the all-contacts tab of the invite-to-group screen. It loads contacts of one type
 * and works out the distinct section initials to show beside them. The view's type index is raised
 * by one before it reaches the model, and the view gets back its own unchanged index. setFlag and
 * setLocalpart push settings straight into the model, cast to its concrete class.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantInviteAllContactContract;
import com.mivato.message.chat.model.GroupChatOccupantInviteAllContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 邀请群成员时【全员通讯录】
 */
public class GroupChatOccupantInviteAllContactPresenter extends AbsPresenter<IGroupChatOccupantInviteAllContactContract.IView, IGroupChatOccupantInviteAllContactContract.IModel>
        implements IGroupChatOccupantInviteAllContactContract.IPresenter {

    /**
     * Holds the last flag given to setFlag, alongside the copy that is pushed into the model.
     */
    private int mFlag;

    @Override
    public IGroupChatOccupantInviteAllContactContract.IModel initModel() {
        return new GroupChatOccupantInviteAllContactModel();
    }

    /**
     * 按类型获取联系人，并收集其中出现的首字母
     *
     * @param type 联系人类型
     */
    @Override
    public void getDataByType(int type) {
        // Model types are offset by one from the view's index; e.g. view type 0 requests model
        // type 1. The callbacks report the original type so the view can route the result to the
        // right list.
        getModel().getContacts(type + 1, new JMCallback<List<MivatoUserBean>>() {
            @Override
            public void onSuccess(List<MivatoUserBean> data) {
                if (!isViewAttached()) {
                    return;
                }
                // A null or empty result is reported as a success with null lists, not as a
                // failure.
                if (data == null || data.size() == 0) {
                    getView().getContactsSuccess(type, null, null);
                    return;
                }
                // Initials are collected in first-seen order with duplicates removed; e.g. pt
                // values A, A, B, # give [A, B, #]. Their order therefore follows the order of the
                // model's contacts.
                List<String> pts = new ArrayList<>();
                for (MivatoUserBean bean : data) {
                    if (!pts.contains(bean.getPt())) {
                        pts.add(bean.getPt());
                    }
                }
                getView().getContactsSuccess(type, data, pts);
            }

            @Override
            public void onFailure(Exception exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getContactsFailure(exception);
            }
        });
    }

    /**
     * The cast relies on initModel returning GroupChatOccupantInviteAllContactModel. Any other
     * model class would throw ClassCastException here and in setLocalpart.
     */
    public void setFlag(int flag) {
        mFlag = flag;
        ((GroupChatOccupantInviteAllContactModel) getModel()).setFlag(flag);
    }

    public void setLocalpart(String name) {
        ((GroupChatOccupantInviteAllContactModel) getModel()).setLocalpart(name);
    }
}
