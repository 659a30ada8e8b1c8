/*
 * Runs one keyword search over the user's joined group chats and over the friend manager's lists
 * of humans, devices and applications, building a single flat list of SearchResultBean entries.
 * Group chats arrive asynchronously. Once that call returns, with success or failure, the three
 * friend searches run in turn, appending to the same list, and the callback then fires once.
 * Results therefore come in a fixed order: groups, humans, devices, applications. Matching is
 * plain case-sensitive substring containment. A failed group fetch is never reported to the
 * caller; it only leaves group results out.
 */
package com.mivato.message.chat.model;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.chat.bean.SearchResultBean;
import com.mivato.message.chat.contract.ISearchContract;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 搜索
 */
public class SearchModel implements ISearchContract.IModel {


    /**
     * 按关键字搜索群聊、联系人、设备和应用
     *
     * @param text     关键字
     * @param callback 回调
     */
    @Override
    public void search(final String text,final JMCallback<List<SearchResultBean>> callback) {
        final ArrayList<SearchResultBean> searchResultBeanList = new ArrayList<>();
        // Only the exact empty string short-circuits with an empty list; whitespace such as " " is
        // searched as given.
        if ("".equals(text)) {//关键字为空的话，直接返回结果
            callback.onSuccess(searchResultBeanList);
        } else {
            // The result list is final so that the anonymous callback and the three helper
            // searches can all append to the same instance.
            JMClient.SINGLETON.getGroupChatManager().getMyGroupList(new JMCallback<List<GroupChatBean>>() {
                @Override
                public void onSuccess(final List<GroupChatBean> entityList) {
                    for (GroupChatBean entity : entityList) {
                        // Groups without a nickname are skipped, so an unnamed group never
                        // matches.
                        if (!TextUtils.isEmpty(entity.getNickname()) && entity.getNickname().contains(text)) {
                            // The avatar URL is built by prefixing the stored head image path with
                            // a fixed file host.
                            SearchResultBean bean = new SearchResultBean(entity.getId(), SearchResultBean.Type.GROUP_CHAT, entity.getNickname(), "http://files.example/" + entity.getHeadImg());
                            searchResultBeanList.add(bean);
                        }
                    }
                    searchHuman(text, searchResultBeanList);
                    searchDevice(text, searchResultBeanList);
                    searchApplication(text, searchResultBeanList);
                    callback.onSuccess(searchResultBeanList);
                }

                // A failed group lookup still ends in onSuccess with only friend results, so the
                // caller cannot tell a partial search from a full one.
                @Override
                public void onFailure(Exception exception) {
                    searchHuman(text, searchResultBeanList);
                    searchDevice(text, searchResultBeanList);
                    searchApplication(text, searchResultBeanList);
                    callback.onSuccess(searchResultBeanList);
                }
            });
        }
    }

    /**
     * An empty or null source never matches, so friends with a missing name or remark are skipped
     * rather than causing a null dereference.
     */
    private boolean contains(String source, String dest) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        return source.contains(dest);
    }

    /**
     * Matches HUMAN friends by login name, nickname or remark. The title prefers the remark and
     * falls back to the nickname; e.g. an empty remark with nickname "Lee" gives the title "Lee".
     */
    private void searchHuman(String text, ArrayList<SearchResultBean> searchResultBeanList) {
        SearchResultBean searchResultBean;
        List<UserDetailBean> datas = JMClient.SINGLETON.getFriendManager().getList(UserType.HUMAN);
        for (UserDetailBean bean : datas) {
            if (contains(bean.getLoginName(), text) ||
                    contains(bean.getNickname(), text) ||
                    contains(bean.getRemark(), text)) {
                String title = TextUtils.isEmpty(bean.getRemark()) ? bean.getNickname() : bean.getRemark();
                searchResultBean = new SearchResultBean(bean.getLoginName(), SearchResultBean.Type.HUMAN,
                        title, bean.getHeadImg(), bean.getOnline());
                searchResultBeanList.add(searchResultBean);
            }
        }
    }

    /**
     * Uses the same matching and title rule as searchHuman, over DEVICE entries, and tags each
     * result as DEVICE.
     */
    private void searchDevice(String text, ArrayList<SearchResultBean> searchResultBeanList) {
        List<UserDetailBean> datas = JMClient.SINGLETON.getFriendManager().getList(UserType.DEVICE);
        SearchResultBean searchResultBean;
        for (UserDetailBean bean : datas) {
            if (contains(bean.getLoginName(), text) ||
                    contains(bean.getNickname(), text) ||
                    contains(bean.getRemark(), text)) {
                String title = TextUtils.isEmpty(bean.getRemark()) ? bean.getNickname() : bean.getRemark();
                searchResultBean = new SearchResultBean(bean.getLoginName(), SearchResultBean.Type.DEVICE,
                        title, bean.getHeadImg(), bean.getOnline());
                searchResultBeanList.add(searchResultBean);
            }
        }
    }

    /**
     * Uses the same matching and title rule over APPLICATION entries; every result it adds is
     * tagged APPLICATION.
     */
    private void searchApplication(String text, ArrayList<SearchResultBean> searchResultBeanList) {
        List<UserDetailBean> datas = JMClient.SINGLETON.getFriendManager().getList(UserType.APPLICATION);
        SearchResultBean searchResultBean;
        for (UserDetailBean bean : datas) {
            if (contains(bean.getLoginName(), text) ||
                    contains(bean.getNickname(), text) ||
                    contains(bean.getRemark(), text)) {
                String title = TextUtils.isEmpty(bean.getRemark()) ? bean.getNickname() : bean.getRemark();
                // An entry whose type value equals APPLICATION gets the six-argument constructor
                // with an empty extra string; any other entry gets the five-argument form.
                if (bean.getType() == UserType.APPLICATION.getValue()) {
                    searchResultBean = new SearchResultBean(bean.getLoginName(), SearchResultBean.Type.APPLICATION,
                            title, bean.getHeadImg(), bean.getOnline(), "");
                } else {
                    searchResultBean = new SearchResultBean(bean.getLoginName(), SearchResultBean.Type.APPLICATION,
                            title, bean.getHeadImg(), bean.getOnline());
                }
                searchResultBeanList.add(searchResultBean);
            }
        }
    }
}
