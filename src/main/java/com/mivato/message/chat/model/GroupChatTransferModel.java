/*
 * Supplies the data for handing group ownership to another member. It fetches transfer candidates
 * from the server, passes the transfer request to the group chat manager, and filters an already
 * fetched candidate list by keyword. Candidates are human members other than the owner. Each one
 * is tagged with an uppercase initial taken from the pinyin of their group display name, or "#"
 * when that initial is not A–Z. getOccupants reports a missing member manager as a failure, while
 * transferOwner returns without a word when its manager is missing. matchOccupants works only on
 * the list it is given and never calls the server.
 */
package com.mivato.message.chat.model;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatTransferContract;
import com.mivato.message.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupChatTransferModel implements IGroupChatTransferContract.IModel {
    @Override
    public void getOccupants(String groupId, JMCallback<List<MivatoUserBean>> emCallback) {
        // The member manager can be null here, so the caller gets a NullPointerException through
        // onFailure instead of the call below throwing.
        if (JMClient.SINGLETON.getGroupChatMemberManager() == null) {
            emCallback.onFailure(new NullPointerException("login first please"));
            return;
        }
        JMClient.SINGLETON.getGroupChatMemberManager().getOccupantsFromServer(groupId, new JMCallback<List<UserDetailBean>>() {
            @Override
            public void onSuccess(List<UserDetailBean> occupantsList) {
                List<MivatoUserBean> occupantsBeans = new ArrayList<>();
                for (UserDetailBean occupant : occupantsList) {
                    // Only human members who are not the current owner are kept, so the owner
                    // never appears as a transfer candidate.
                    if (occupant.getType() == UserType.HUMAN.getValue() && !occupant.isOwner()) {
                        // The section letter is the first character of the pinyin, uppercased;
                        // e.g. a name converting to "zhang" gives "Z". An empty conversion result
                        // makes substring throw.
                        String pt = PinyinUtil.getPingYin(occupant.getDisplayNameInGroupChat()).substring(0, 1).toUpperCase();
                        MivatoUserBean mivatoUserBean = new MivatoUserBean(occupant);
                        // Digits, symbols or any other character outside A–Z go to the "#" group,
                        // e.g. "3" or "_".
                        if (pt.matches("[A-Z]")) {
                            mivatoUserBean.setPt(pt);
                        } else {
                            mivatoUserBean.setPt("#");
                        }
                        occupantsBeans.add(mivatoUserBean);
                    }
                }
                emCallback.onSuccess(occupantsBeans);
            }

            @Override
            public void onFailure(Exception exception) {
                emCallback.onFailure(exception);
            }
        });
    }

    /**
     * 转移群聊
     *
     * @param groupId
     * @param newOwner
     */
    @Override
    public void transferOwner(String groupId, String newOwner) {
        // With no manager the request is dropped, and the caller gets no callback or error.
        if (JMClient.SINGLETON.getGroupChatManager() == null) {
            return;
        }
        JMClient.SINGLETON.getGroupChatManager().transferOwner(groupId, newOwner);
    }

    /**
     * 搜索群成员
     *
     * @param query    搜索关键字
     * @param persons  需要在其中搜索的群成员
     * @param callback 回调
     */
    @Override
    public void matchOccupants(String query, List<MivatoUserBean> persons, JMCallback<List<MivatoUserBean>> callback) {
        // A null or empty query returns the same list instance, unfiltered.
        if (TextUtils.isEmpty(query)) {
            callback.onSuccess(persons);
            return;
        }
        ArrayList<MivatoUserBean> results = new ArrayList<>();
        for (MivatoUserBean person : persons) {
            // Case-sensitive substring match against remark, group nickname, nickname, then login
            // name. Null or empty fields are skipped, except the login name, which is read without
            // a check and so must be non-null.
            boolean match = (!TextUtils.isEmpty(person.getRemark()) && person.getRemark().contains(query))
                    || (!TextUtils.isEmpty(person.getNicknameInGroupChat()) && person.getNicknameInGroupChat().contains(query))
                    || (!TextUtils.isEmpty(person.getNickname()) && person.getNickname().contains(query))
                    || person.getLoginName().contains(query);

            if (match) {
                results.add(person);
            }
        }
        callback.onSuccess(results);
    }

}
