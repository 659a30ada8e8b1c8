/*
 * Loads a group chat's occupants and hands them to the view sorted for display.
 * getGroupChatOccupants checks the network, asks the model for occupants, drops the owner, and
 * gives each remaining member an index letter from the pinyin of its group display name. The list
 * is then ordered by type and, within a type, by display name.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.App;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatOccupantRemoveContract;
import com.mivato.message.chat.model.GroupChatOccupantRemoveModel;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.NetworkUtil;
import com.mivato.message.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatOccupantRemovePresenter extends AbsPresenter<IGroupChatOccupantRemoveContract.IView,
        IGroupChatOccupantRemoveContract.IModel> implements IGroupChatOccupantRemoveContract.IPresenter {
    @Override
    public IGroupChatOccupantRemoveContract.IModel initModel() {
        return new GroupChatOccupantRemoveModel();
    }

    @Override
    public void getGroupChatOccupants(String groupId) {
        // Offline calls return here and never ask the model.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())){
            getView().networkError();
            return;
        }
        getModel().getGroupChatOccupants(groupId, new JMCallback<List<UserDetailBean>>() {
            @Override
            public void onSuccess(List<UserDetailBean> userDetailBeans) {
                List<MivatoUserBean> furtherProcessingContacts = new ArrayList<>();
                for (int i = 0; i < userDetailBeans.size(); i++) {
                    UserDetailBean userDetailBean = userDetailBeans.get(i);
                    // The owner never appears in the returned list.
                    if(userDetailBean.isOwner()){
                        continue;
                    }
                    // First letter of the display name's pinyin, upper-cased; a pinyin starting
                    // with "zh" gives "Z".
                    String pt = PinyinUtil.getPingYin(userDetailBean.getDisplayNameInGroupChat()).substring(0,1).toUpperCase();
                    MivatoUserBean mivatoContact = new MivatoUserBean(userDetailBean);
                    // Anything outside A to Z, such as a digit, goes under "#".
                    if (pt.matches( "[A-Z]")){
                        mivatoContact.setPt(pt);
                    }
                    else{
                        mivatoContact.setPt("#");
                    }
                    furtherProcessingContacts.add(mivatoContact);
                }
                // Collections.sort is stable, so sorting by name first and by type second leaves
                // names ordered within each type: types 2, 1, 1 end as 1, 1, 2, and the two type-1
                // members keep the order the name sort gave them.
                Collections.sort(furtherProcessingContacts, new Comparator<MivatoUserBean>() {
                    @Override
                    public int compare(MivatoUserBean t1, MivatoUserBean t2) {
                        String nameA = t1.getDisplayNameInGroupChat();
                        String nameB = t2.getDisplayNameInGroupChat();
                        // Compares the display names themselves, not their pinyin.
                        return MivatoUtil.compare(nameA, nameB);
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
                if (!isViewAttached()){
                    return;
                }
                getView().getGroupChatOccupantsSuccess(furtherProcessingContacts);
            }

            @Override
            public void onFailure(Exception e) {
                // Any model failure is reported to the view as networkError.
                if (!isViewAttached()){
                    return;
                }
                getView().networkError();
            }
        });
    }
}
