package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;

/**
 * Top and do-not-disturb are int flags, 0 for off and 1 for on, as the model docs state.
 */
public interface IChatSettingContract {
    /**
     * Both setters return an Integer through the callback, not a boolean.
     */
    interface IModel extends IBaseModel {
        /**
         * 根据ID从sdk拉取用户数据
         * @param loginName
         * @param callback
         */
        void getUserInfo(String loginName, JMCallback<UserDetailBean> callback);

        /**
         * 设置置顶
         * @param loginName
         * @param top not top is 0;top is 1;
         * @param callback
         */
        void setTop(String loginName, int top, JMCallback<Integer> callback);

        /**
         * 设置免打扰
         * @param loginName
         * @param doNotDisturb not doNotDisturb is 0;doNotDisturb is 1;
         * @param callback
         */
        void setDoNotDisturb(String loginName, int doNotDisturb, JMCallback<Integer> callback);
    }

    /**
     * setTopSuccess carries no value, while setDoNotDisturbSuccess echoes the applied flag. The
     * view must remember which top value it requested.
     */
    interface IView extends IBaseView {
        /**
         * 获取好友对象成功
         * @param userDetailBean
         */
        void getFriendBeanSuccess(UserDetailBean userDetailBean);

        /**
         * 获取好友对象失败
         * @param e
         */
        void getFriendBeanFailure(Exception e);

        /**
         * 设置置顶
         */
        void setTopSuccess();

        void setTopFailure(Exception e);

        /**
         * 设置免打扰
         */
        void setDoNotDisturbSuccess(int doNotDisturb);

        /**
         * Each failure method gets the exception, but network trouble goes to networkError with an
         * int code instead.
         */
        void setDoNotDisturbFailure(Exception e);

        /**
         * 网络问题
         */
        void networkError(int code);
    }

    /**
     * Mirrors the model without callbacks. top and doNotDisturb must be 0 or 1.
     */
    interface IPresenter {
        /**
         * 根据ID从sdk拉取用户数据
         * @param loginName
         */
        void getUserInfo(String loginName);

        /**
         * 设置置顶
         * @param loginName
         * @param top
         */
        void setTop(String loginName, int top);

        /**
         * 设置免打扰
         * @param loginName
         * @param doNotDisturb
         */
        void setDoNotDisturb(String loginName, int doNotDisturb);
    }
}
