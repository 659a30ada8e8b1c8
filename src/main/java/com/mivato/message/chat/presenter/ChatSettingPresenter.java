/*
 * Presenter for per-conversation settings. Through a ChatSettingModel it loads the peer's user
 * details and changes the top and do-not-disturb settings. Both setting calls check network
 * availability first. When offline they skip the model and pass a numeric code to the view: 1 for
 * setTop, 2 for setDoNotDisturb. Every model outcome is forwarded only while a view is attached.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.App;
import com.mivato.message.chat.contract.IChatSettingContract;
import com.mivato.message.chat.model.ChatSettingModel;
import com.mivato.message.util.NetworkUtil;

/**
 * @description 聊天设置
 */
public class ChatSettingPresenter extends AbsPresenter<IChatSettingContract.IView, IChatSettingContract.IModel>
        implements IChatSettingContract.IPresenter {
    @Override
    public IChatSettingContract.IModel initModel() {
        return new ChatSettingModel();
    }

    @Override
    public void getUserInfo(String loginName) {
        // This lookup does not check network availability, unlike the two setting calls.
        getModel().getUserInfo(loginName, new JMCallback<UserDetailBean>() {
            @Override
            public void onSuccess(UserDetailBean userDetailBean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getFriendBeanSuccess(userDetailBean);
            }

            @Override
            public void onFailure(Exception exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getFriendBeanFailure(exception);
            }
        });
    }

    @Override
    public void setTop(String loginName, int top) {
        // networkError is called without the attachment check used in the callbacks, so a view
        // must be attached when setTop is invoked. Code 1 tells the view the offline failure came
        // from setTop.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            getView().networkError(1);
            return;
        }
        // The Integer response is not passed on; the view is only told that the change succeeded.
        getModel().setTop(loginName, top, new JMCallback<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                if (!isViewAttached()) {
                    return;
                }
                getView().setTopSuccess();
            }

            @Override
            public void onFailure(Exception exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().setTopFailure(exception);
            }
        });
    }

    @Override
    public void setDoNotDisturb(String loginName, int doNotDisturb) {
        // Code 2 marks this offline failure as coming from setDoNotDisturb. As in setTop, a view
        // must be attached here.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            getView().networkError(2);
            return;
        }
        getModel().setDoNotDisturb(loginName, doNotDisturb, new JMCallback<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                if (!isViewAttached()) {
                    return;
                }
                // Unlike setTop, the model's Integer response is passed on, so the view gets the
                // value returned for the change.
                getView().setDoNotDisturbSuccess(response);
            }

            @Override
            public void onFailure(Exception exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().setDoNotDisturbFailure(exception);
            }
        });
    }
}
