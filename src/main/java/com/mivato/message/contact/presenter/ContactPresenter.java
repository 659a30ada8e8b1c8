/*
 * Loads and groups the contact screen's data: friend lists by user type and the user's group
 * chats. Each list is sorted by the pinyin of a display name, and each entry gets a one-letter
 * index, A–Z or "#". A list of the distinct index letters is built in list order for the view.
 * Friend lists are processed on a pool thread and delivered through a main-looper Handler, while
 * group chats are processed inside the model callback itself.
 */
package com.mivato.message.contact.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.R;
import com.mivato.message.contact.bean.GroupChatInfo;
import com.mivato.message.contact.bean.SortedUserDetailBeanContactBean;
import com.mivato.message.contact.contract.IContactContract;
import com.mivato.message.contact.model.ContactModel;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

public class ContactPresenter extends AbsPresenter<IContactContract.IView, IContactContract.IModel>
        implements IContactContract.IPresenter {

    /**
     * Bound to the main looper, so work posted from pool threads runs on the main thread, where
     * the view is updated.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IContactContract.IModel initModel() {
        return new ContactModel();
    }

    /**
     * 根据index获取好友
     *
     * @param index 好友类型
     */
    @Override
    public void getContactList(int index) {
        // index is used as the user type value and is later handed back to the view with the
        // result, so the view knows which list it belongs to.
        getModel().getContactList(index, new JMCallback<List<UserDetailBean>>() {

            @Override
            public void onSuccess(final List<UserDetailBean> userDetailBeanList) {
                // Sorting and pinyin conversion run off the calling thread, and the results come
                // back through mHandler.
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all the work if the view has already detached.
                        if (!isViewAttached()) {
                            return;
                        }
                        final List<SortedUserDetailBeanContactBean> sortedUserDetailBeanContactBeanList = new ArrayList<>();
                        // Sorts the received list in place. Each side uses its remark if it is
                        // non-empty and otherwise its nickname, converts that to pinyin and
                        // compares with MivatoUtil.compare. For example, an entry with remark ""
                        // and nickname "Tom" is compared as the pinyin of "Tom".
                        Collections.sort(userDetailBeanList, new Comparator<UserDetailBean>() {
                            @Override
                            public int compare(UserDetailBean sub, UserDetailBean another) {
                                String subCompareObjectName = TextUtils.isEmpty(sub.getRemark()) ? sub.getNickname() : sub.getRemark();
                                String pinyinSubCompareObjectName = PinyinUtil.getPingYin(subCompareObjectName);

                                String anotherCompareObjectName = TextUtils.isEmpty(another.getRemark()) ? another.getNickname() : another.getRemark();
                                String pinyinOnotherCompareObjectName = PinyinUtil.getPingYin(anotherCompareObjectName);

                                return MivatoUtil.compare(pinyinSubCompareObjectName, pinyinOnotherCompareObjectName);
                            }
                        });
                        for (UserDetailBean userDetailBean : userDetailBeanList) {
                            SortedUserDetailBeanContactBean sortedBean = new SortedUserDetailBeanContactBean(userDetailBean);
                            // Uses the same name choice as the comparator, so an entry's index
                            // letter matches the key it was sorted by.
                            String compareObjectName = TextUtils.isEmpty(userDetailBean.getRemark()) ? userDetailBean.getNickname() : userDetailBean.getRemark();
                            // Takes the first pinyin character in upper case. A name whose pinyin
                            // starts with "li" gives "L", while one starting with a digit such as
                            // "3" fails the A–Z test below and becomes "#".
                            String pinyinCompareObjectName = PinyinUtil.getPingYin(compareObjectName).substring(0, 1).toUpperCase();
                            if (pinyinCompareObjectName.matches("[A-Z]")) {
                                sortedBean.setPt(pinyinCompareObjectName);
                            } else {
                                sortedBean.setPt("#");
                            }
                            sortedUserDetailBeanContactBeanList.add(sortedBean);
                        }
                        // Collects each distinct index letter once, in first-seen order. For
                        // example, letters A, A, C, # give keywords A, C, #; because the list is
                        // already sorted, this follows the sorted order.
                        final List<String> keywords = new ArrayList<>();
                        for (SortedUserDetailBeanContactBean sortedUserDetailBeanContactBean : sortedUserDetailBeanContactBeanList) {
                            if (!keywords.contains(sortedUserDetailBeanContactBean.getPt())) {
                                keywords.add(sortedUserDetailBeanContactBean.getPt());
                            }
                        }
                        // Posted to the main thread because this runnable runs on a pool thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getView().getContactListSuccess(index,sortedUserDetailBeanContactBeanList, keywords);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().getContactListFailure(e);
            }
        });
    }

    @Override
    public void getMyGroupChatList(final Context context) {
        getModel().getMyGroupChatList(new JMCallback<List<GroupChatBean>>() {
            @Override
            public void onSuccess(final List<GroupChatBean> groupChatBeanList) {
                // Unlike the friend list, this callback sorts and builds the list directly,
                // without a background thread.
                if (!isViewAttached()) {
                    return;
                }
                final List<GroupChatInfo> list = new ArrayList<>();
                //若群聊名称为空，则设置为默认群聊名称
                for (GroupChatBean groupChatBean : groupChatBeanList) {
                    // The default name is filled in before sorting, so unnamed groups are sorted
                    // and indexed under it. This changes the received beans themselves.
                    if (TextUtils.isEmpty(groupChatBean.getNickname()))
                    {
                        groupChatBean.setNickname(context.getString(R.string.conversation_tv_groupchat_name));
                    }
                }
                // Uses the same pinyin ordering as the friend list, keyed on the nickname alone.
                Collections.sort(groupChatBeanList, new Comparator<GroupChatBean>() {
                    @Override
                    public int compare(GroupChatBean sub, GroupChatBean another) {
                        String subCompareObjectName = sub.getNickname();
                        String pinyinSubCompareObjectName = PinyinUtil.getPingYin(subCompareObjectName);

                        String anotherCompareObjectName = another.getNickname();
                        String pinyinOnotherCompareObjectName = PinyinUtil.getPingYin(anotherCompareObjectName);

                        return MivatoUtil.compare(pinyinSubCompareObjectName, pinyinOnotherCompareObjectName);
                    }
                });

                for (GroupChatBean groupChatBean : groupChatBeanList) {
                    // Copies each sorted bean's fields into a new GroupChatInfo and adds its index
                    // letter, keeping the sorted order.
                    GroupChatInfo groupChatInfo = new GroupChatInfo();
                    String compareObjectName = groupChatBean.getNickname();
                    // Uses the same first-letter rule as the friend list: A–Z is kept, and
                    // anything else becomes "#".
                    String pinyinCompareObjectName = PinyinUtil.getPingYin(compareObjectName).substring(0, 1).toUpperCase();
                    if (pinyinCompareObjectName.matches("[A-Z]")) {
                        groupChatInfo.setPt(pinyinCompareObjectName);
                    } else {
                        groupChatInfo.setPt("#");
                    }
                    groupChatInfo.setDoNotDisturb(groupChatBean.getDoNotDisturb());
                    groupChatInfo.setHeadImg(groupChatBean.getHeadImg());
                    groupChatInfo.setId(groupChatBean.getId());
                    groupChatInfo.setMemberCount(groupChatBean.getMemberCount());
                    groupChatInfo.setNickname(groupChatBean.getNickname());
                    groupChatInfo.setNicknameDefault(groupChatBean.getNicknameDefault());
                    groupChatInfo.setNicknameInGroupChat(groupChatBean.getNicknameInGroupChat());
                    groupChatInfo.setOwnerId(groupChatBean.getOwnerId());
                    groupChatInfo.setShowGroupChatMemberNickname(groupChatBean.getShowGroupChatMemberNickname());
                    groupChatInfo.setTop(groupChatBean.getTop());
                    list.add(groupChatInfo);
                }
                // Builds the distinct letters in first-seen order, as for friends.
                final List<String> keywords = new ArrayList<>();
                for (GroupChatInfo bean : list) {
                    if (!keywords.contains(bean.getPt())) {
                        keywords.add(bean.getPt());
                    }
                }
                getView().getMyGroupChatListSuccess(list, keywords);
            }

            @Override
            public void onFailure(Exception e) {
                // Failures are passed to the view through the shared failure callback.
                if (!isViewAttached()) {
                    return;
                }
                getView().getContactListFailure(e);
            }
        });
    }

    @Override
    public void smoothScrollToPosition(int index, String roaster) {
        // Index 0 scrolls the group list and 1–3 scroll the friend list; any other value does
        // nothing.
        switch (index) {
            case 0:
                getView().groupRcvSmoothScrollToPosition(index, roaster);
                break;
            case 1:
            case 2:
            case 3:
                getView().friendRcvSmoothScrollToPosition(index, roaster);
                break;
        }
    }

    @Override
    public void getDataByType(Context context, int index) {
        // Uses the same routing as smoothScrollToPosition. Index 0 loads group chats, with context
        // used for the default group name; 1–3 load friends of that type; other values load
        // nothing.
        switch (index) {
            case 0:
                getMyGroupChatList(context);
                break;
            case 1:
            case 2:
            case 3:
                getContactList(index);
                break;
        }
    }

}
