/*
 * Roles for creating a group chat. The model sends only the group name and member user ids. The
 * presenter also takes a File, and the view's createGroupChatSuccess takes a File again alongside
 * the NonFriendsBean from the model's callback.
 */
package com.mivato.message.contact.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.bean.NonFriendsBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.chat.bean.MivatoUserBean;

import java.io.File;
import java.util.List;

public interface ICreateGroupChatContract {
    interface IView extends IBaseView {
        /**
         * Pairs the list to show with its index letters.
         */
        void updateView(List<MivatoUserBean> dataToShow, List<String> letterList);

        void createGroupChatSuccess(File selectedFile, NonFriendsBean groupChat);

        void createGroupChatFailure(Exception e);

        void networkError();
    }

    interface IPresenter {
        void dealWithData(List<MivatoUserBean> data);

        void createGroupChat(File selectedFile, String groupName, List<String> userIds);
    }

    interface IModel extends IBaseModel {
        void createGroupChat(String groupName, List<String> userIds, JMCallback<NonFriendsBean> callback);
    }
}
