/*
 * Prepares the member list for handing a group chat's ownership to someone else, and starts the
 * transfer itself. getOccupants drops the current owner, sorts the rest by getPt through
 * MivatoUtil.compare, and builds a list of distinct getPt values in first-seen order for the
 * view's section headers. matchOccupants builds headers the same way from the model's matches but
 * does not sort them here. transferOwner only checks the network and calls the model; it passes no
 * callback, so this presenter does not report the outcome to the view.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.App;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.contract.IGroupChatTransferContract;
import com.mivato.message.chat.model.GroupChatTransferModel;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatTransferPresenter extends AbsPresenter<IGroupChatTransferContract.IView, IGroupChatTransferContract.IModel> implements IGroupChatTransferContract.IPresenter {
    @Override
    public IGroupChatTransferContract.IModel initModel() {
        return new GroupChatTransferModel();
    }

    @Override
    public void getOccupants(String groupChatId) {
        getModel().getOccupants(groupChatId, new JMCallback<List<MivatoUserBean>>() {
            @Override
            public void onSuccess(List<MivatoUserBean> occupants) {
                if(!isViewAttached()){
                    return;
                }
                // Only the first member whose isOwner is true is removed, by object through
                // List.remove. The loop breaks at once, so it never reads indices shifted by the
                // removal, and a list with no owner is left as it is.
                for (int i = 0; i < occupants.size(); i++) {
                    UserDetailBean userDetailBean = occupants.get(i);
                    if(userDetailBean.isOwner()){
                        occupants.remove(userDetailBean);
                        break;
                    }
                }
                // Sorting by pt through MivatoUtil.compare puts equal pt values next to each
                // other, so the header list below comes out in the same order.
                Collections.sort(occupants, new Comparator<MivatoUserBean>() {
                    @Override
                    public int compare(MivatoUserBean o1, MivatoUserBean o2) {
                        return MivatoUtil.compare(o1.getPt(), o2.getPt());
                    }
                });
                // headerList holds each getPt value once, in the order it first appears: for
                // members whose getPt values are A, A, B, C, C in list order, the list is A, B, C.
                // contains is a linear scan, so the cost grows with members times distinct values.
                List<String> headerList = new ArrayList<>();
                for (MivatoUserBean occupant : occupants) {
                    if(!headerList.contains(occupant.getPt())){
                        headerList.add(occupant.getPt());
                    }
                }
                getView().getOccupantsSuccess(occupants, headerList);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }
                getView().getOccupantsFailed(e);
            }
        });
    }

    @Override
    public void transferOwner(String groupChatId, String loginName) {
        // When offline, the view gets networkError with no code and the model is not called.
        if(!NetworkUtil.isNetworkAvailable(App.getInstance())){
            getView().networkError();
            return;
        }

        getModel().transferOwner(groupChatId, loginName);
    }

    @Override
    public void matchOccupants(String groupChatId, List<MivatoUserBean> occupants) {
        getModel().matchOccupants(groupChatId, occupants, new JMCallback<List<MivatoUserBean>>() {
            @Override
            public void onSuccess(List<MivatoUserBean> matchedOccupansts) {
                if(!isViewAttached()){
                    return;
                }
                List<String> headerList = new ArrayList<>();
                for (MivatoUserBean occupant : matchedOccupansts) {
                    if(!headerList.contains(occupant.getPt())){
                        headerList.add(occupant.getPt());
                    }
                }
                getView().matchOccupantsSuccess(matchedOccupansts, headerList);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }
                getView().getOccupantsFailed(e);
            }
        });
    }
}
