/*
 * Prepares candidate members for a new group chat and creates the chat. dealWithData sorts the
 * given users by the pinyin of their display names on a pool thread, sets each user's index letter
 * and collects the distinct letters, then posts both to the view on the main thread.
 * createGroupChat checks the network, asks the model to create the chat, and returns the result to
 * the view together with the file passed in.
 */
package com.mivato.message.contact.presenter;

import android.os.Handler;
import android.os.Looper;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.bean.NonFriendsBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.App;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.contact.contract.ICreateGroupChatContract;
import com.mivato.message.contact.model.CreateGroupChatModel;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.NetworkUtil;
import com.mivato.message.util.PinyinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

public class CreateGroupChatPresenter extends AbsPresenter<ICreateGroupChatContract.IView, ICreateGroupChatContract.IModel> implements ICreateGroupChatContract.IPresenter {

    /**
     * A main-looper Handler, so updateView runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public ICreateGroupChatContract.IModel initModel() {
        return new CreateGroupChatModel();
    }

    @Override
    public void dealWithData(final List<MivatoUserBean> data) {
        // The try covers only handing the task to the pool. An exception thrown inside run happens
        // on the pool thread and is not caught here.
        try {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Orders by the pinyin of the display name, using MivatoUtil.compare as the
                    // contact lists do.
                    Collections.sort(data, new Comparator<MivatoUserBean>() {
                        @Override
                        public int compare(MivatoUserBean sub, MivatoUserBean another) {
                            String subCompareObjectName = sub.getDisplayName();
                            String pinyinSubCompareObjectName = PinyinUtil.getPingYin(subCompareObjectName);

                            String anotherCompareObjectName = another.getDisplayName();
                            String pinyinOnotherCompareObjectName = PinyinUtil.getPingYin(anotherCompareObjectName);

                            return MivatoUtil.compare(pinyinSubCompareObjectName, pinyinOnotherCompareObjectName);
                        }
                    });
                    final List<String> keywords = new ArrayList<>();
                    // Letters are set and collected in one pass over the sorted list, so keywords
                    // keep the sorted, first-seen order. For example, pinyin "an", "bai", "bo"
                    // give letters A, B, B and keywords A, B.
                    for (int i = 0; i < data.size(); i++) {
                        MivatoUserBean chatBean = data.get(i);
                        String compareObjectName = chatBean.getDisplayName();
                        // Takes the first pinyin character in upper case; A–Z is kept, and
                        // anything else becomes "#".
                        String pinyinCompareObjectName = PinyinUtil.getPingYin(compareObjectName).substring(0, 1).toUpperCase();
                        if (pinyinCompareObjectName.matches("[A-Z]")) {
                            chatBean.setPt(pinyinCompareObjectName);
                        } else {
                            chatBean.setPt("#");
                        }

                        if (!keywords.contains(chatBean.getPt())) {
                            keywords.add(chatBean.getPt());
                        }
                    }
                    // data was sorted in place, so the view gets back the same list object it
                    // passed in, now reordered and with pt set.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getView().updateView(data, keywords);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createGroupChat(final File file, String name, final List<String> userNames) {
        if (!NetworkUtil.isNetworkAvailable(App.getInstance()))
        {
            getView().networkError();
            return;
        }

        // Only name and userNames go to the model; file is held and handed back to the view on
        // success.
        getModel().createGroupChat(name, userNames, new JMCallback<NonFriendsBean>() {
            @Override
            public void onSuccess(NonFriendsBean o) {
                if (!isViewAttached()) {
                    return;
                }
                getView().createGroupChatSuccess(file, o);

            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().createGroupChatFailure(e);
            }
        });
    }
}
