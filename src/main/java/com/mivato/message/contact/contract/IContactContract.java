/*
 * Declares the view, presenter and model roles for a screen that lists friends and group chats
 * with a letter index. The model delivers raw UserDetailBean and GroupChatBean lists through
 * JMCallback. The view instead receives SortedUserDetailBeanContactBean and GroupChatInfo lists,
 * each paired with a list of index letters.
 */
package com.mivato.message.contact.contract;

import android.content.Context;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.contact.bean.GroupChatInfo;
import com.mivato.message.contact.bean.SortedUserDetailBeanContactBean;

import java.util.List;

public interface IContactContract {
    interface IView extends IBaseView {
        void getContactListSuccess(int type, List<SortedUserDetailBeanContactBean> data, List<String> letterList);

        // 装载最新的数据，计算出每个字母的位置
        void getMyGroupChatListSuccess(List<GroupChatInfo> data, List<String> letterList);

        void getContactListFailure(Exception e);

        void getMyGroupChatListSuccessFailure(Exception e);

        // 通知recycle滑动到相应的位置
        void friendRcvSmoothScrollToPosition(int position, String letter);

        /**
         * Group-list counterpart of friendRcvSmoothScrollToPosition, taking the same position and
         * index letter.
         */
        void groupRcvSmoothScrollToPosition(int position, String letter);
    }

    interface IPresenter {
        void getContactList(int type);

        // 获取群组列表
        void getMyGroupChatList(Context context);

        /**
         * tags is an int selector passed along with a Context; its allowed values are not defined
         * here.
         */
        void getDataByType(Context context, int tags);

        void smoothScrollToPosition(int position, String letter);
    }

    interface IModel extends IBaseModel {
        void getContactList(int blacklist, JMCallback<List<UserDetailBean>> callback);

        // 获取群组列表
        void getMyGroupChatList(JMCallback<List<GroupChatBean>> callback);
    }
}
