/*
 * Serves a group chat's member list to the view, filtered either by text or by member type, from a
 * list loaded once through the model. Both getOccupants overloads load on the first call through
 * initGroupChatMembers, which wraps each member, gives it a pinyin index letter and sorts by type,
 * then pinyin. After that they answer from the cached mAllGroupChatMembers without another
 * request. updateOccupantInfo edits a remark in that cache and re-sends the list for the member's
 * type. The type overload counts types from zero, one below getType().
 */
package com.mivato.message.chat.presenter;

import android.text.TextUtils;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantsContract;
import com.mivato.message.chat.model.GroupChatOccupantsModel;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatOccupantsPresenter extends AbsPresenter<IGroupChatOccupantsContract.IView, IGroupChatOccupantsContract.IModel>
        implements IGroupChatOccupantsContract.IPresenter {
    /**
     * Null until the first load succeeds while the view is attached; from then on it is never
     * replaced, so every request is answered from it.
     */
    private List<MivatoUserBean> mAllGroupChatMembers;

    @Override
    public IGroupChatOccupantsContract.IModel initModel() {
        return new GroupChatOccupantsModel();
    }

    @Override
    public void getOccupants(String groupId, String searchContent) {
        // With members cached, filtering happens synchronously and no model call is made.
        if(mAllGroupChatMembers != null){
            List<MivatoUserBean> resultGroupChatMembers = matchOccupants(searchContent);
            if (!isViewAttached()) {
                return;
            }
            getView().getOccupantsBySearchSuccess(resultGroupChatMembers);
        } else {
            getModel().getOccupants(groupId, new JMCallback<List<UserDetailBean>>() {
                @Override
                public void onSuccess(List<UserDetailBean> userDetailBeans) {
                    // If the view has gone, the loaded list is dropped and the cache stays null,
                    // so the next call loads again.
                    if (!isViewAttached()) {
                        return;
                    }
                    initGroupChatMembers(userDetailBeans);
                    List<MivatoUserBean> resultGroupChatMembers = matchOccupants(searchContent);
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().getOccupantsBySearchSuccess(resultGroupChatMembers);
                }

                @Override
                public void onFailure(Exception e) {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().getOccupantsFailure(e);
                }
            });
        }
    }

    @Override
    public void getOccupants(String groupId, int type) {
        if(mAllGroupChatMembers != null){
            // The caller's type is one below the member type: 0 selects members whose getType() is
            // 1. updateOccupantInfo subtracts one to map back.
            List<MivatoUserBean> resultGroupChatMembers = getMembersByType(type + 1);
            if (!isViewAttached()) {
                return;
            }
            getView().getOccupantsByTypeSuccess(resultGroupChatMembers, type);
        } else {
            getModel().getOccupants(groupId, new JMCallback<List<UserDetailBean>>() {
                @Override
                public void onSuccess(List<UserDetailBean> userDetailBeans) {
                    if (!isViewAttached()) {
                        return;
                    }
                    initGroupChatMembers(userDetailBeans);
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().getOccupantsByTypeSuccess(getMembersByType(type + 1), type);
                    // The total count is sent only after a first load, counting all members of
                    // every type; the cached branch does not send it.
                    getView().getOccupantsCount(mAllGroupChatMembers.size());
                }

                @Override
                public void onFailure(Exception e) {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().getOccupantsFailure(e);
                }
            });
        }

    }

    private List<MivatoUserBean> matchOccupants(String searchContent) {
        List<MivatoUserBean> resultGroupChatMembers = new ArrayList<>();
        // An empty query returns no members, not all of them.
        if(TextUtils.isEmpty(searchContent)){
            return resultGroupChatMembers;
        }
        for (int i = 0; i < mAllGroupChatMembers.size(); i++) {
            MivatoUserBean mivatoContact = mAllGroupChatMembers.get(i);
            // && binds tighter than ||, so each line is its own non-empty-and-contains test; a
            // member matches when nickname, remark, login name or group nickname contains the
            // query, case-sensitively.
            if (!TextUtils.isEmpty(mivatoContact.getNickname()) && mivatoContact.getNickname().contains(searchContent)
                    || !TextUtils.isEmpty(mivatoContact.getRemark()) && mivatoContact.getRemark().contains(searchContent)
                    || !TextUtils.isEmpty(mivatoContact.getLoginName()) && mivatoContact.getLoginName().contains(searchContent)
                    || !TextUtils.isEmpty(mivatoContact.getNicknameInGroupChat()) && mivatoContact.getNicknameInGroupChat().contains(searchContent)) {
                resultGroupChatMembers.add(mivatoContact);
            }
        }
        return resultGroupChatMembers;
    }

    private List<MivatoUserBean> getMembersByType(int memberType) {
        List<MivatoUserBean> resultGroupChatMembers = new ArrayList<>();
        for (int i = 0; i < mAllGroupChatMembers.size(); i++) {
            MivatoUserBean mivatoContact = mAllGroupChatMembers.get(i);
            if (mivatoContact.getType() == memberType) {
                resultGroupChatMembers.add(mivatoContact);
            }
        }
        return resultGroupChatMembers;
    }

    private void initGroupChatMembers(List<UserDetailBean> userDetailBeans) {
        List<MivatoUserBean> furtherProcessingContacts = new ArrayList<>();
        for (int i = 0; i < userDetailBeans.size(); i++) {
            UserDetailBean userDetailBean = userDetailBeans.get(i);
            // Index letter from the first pinyin character, upper-cased; anything outside A to Z
            // becomes "#".
            String pt = PinyinUtil.getPingYin(userDetailBean.getDisplayNameInGroupChat()).substring(0, 1).toUpperCase();
            MivatoUserBean mivatoContact = new MivatoUserBean(userDetailBean);
            if (pt.matches("[A-Z]")) {
                mivatoContact.setPt(pt);
            } else {
                mivatoContact.setPt("#");
            }
            furtherProcessingContacts.add(mivatoContact);
        }
        // This sort compares the pinyin of the group display names, and the stable type sort after
        // it keeps that order within each type, so members of one type stay in pinyin order among
        // themselves.
        Collections.sort(furtherProcessingContacts, new Comparator<MivatoUserBean>() {
            @Override
            public int compare(MivatoUserBean t1, MivatoUserBean t2) {
                String pinYinA = PinyinUtil.getPingYin(t1.getDisplayNameInGroupChat());
                String pinYinB = PinyinUtil.getPingYin(t2.getDisplayNameInGroupChat());
                return MivatoUtil.compare(pinYinA, pinYinB);
            }
        });
        Collections.sort(furtherProcessingContacts, new Comparator<MivatoUserBean>() {
            @Override
            public int compare(MivatoUserBean t1, MivatoUserBean t2) {
                int typeA = t1.getType();
                int typeB = t2.getType();
                return Integer.compare(typeA, typeB);
            }
        });
        // Assigned only after both sorts, so the cache never holds an unsorted list.
        mAllGroupChatMembers = furtherProcessingContacts;
    }

    /**
     * Updates the cached remark of the given occupant and reloads the occupants of its type.
     *
     * @param contact the occupant with the new remark
     * @param groupId the group chat
     */
    public void updateOccupantInfo(UserDetailBean contact, String groupId) {
        // Before the first load there is nothing to patch and no reload is started.
        if (mAllGroupChatMembers == null) {
            return;
        }
        for (MivatoUserBean mivatoContact : mAllGroupChatMembers) {
            // Only the first member with the same login name is changed; the cached bean is edited
            // in place, so later text searches match the new remark.
            if (mivatoContact.getLoginName().equals(contact.getLoginName())) {
                mivatoContact.setRemark(contact.getRemark());
                break;
            }
        }
        // Members are cached here, so this takes the synchronous branch and resends the type's
        // list without the count.
        getOccupants(groupId, contact.getType() - 1);
    }
}
