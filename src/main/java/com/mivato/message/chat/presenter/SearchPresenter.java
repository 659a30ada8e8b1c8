/*
 * Runs a keyword search through a SearchModel and hands the list of SearchResultBean results, or
 * the failure, back to the view. Both callbacks drop the result if the view has detached in the
 * meantime.
 */
package com.mivato.message.chat.presenter;

import com.mivato.commonmodule.base.AbsPresenter;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.chat.bean.SearchResultBean;
import com.mivato.message.chat.contract.ISearchContract;
import com.mivato.message.chat.model.SearchModel;

import java.util.List;

public class SearchPresenter extends AbsPresenter<ISearchContract.IView, ISearchContract.IModel> implements ISearchContract.IPresenter{
    @Override
    public ISearchContract.IModel initModel() {
        return new SearchModel();
    }

    @Override
    public void search(String keyword) {
        // The keyword is passed to the model as given; empty or null keywords are not filtered out
        // here.
        getModel().search(keyword, new JMCallback<List<SearchResultBean>>() {
            @Override
            public void onSuccess(List<SearchResultBean> objects) {
                if(!isViewAttached()){
                    return;
                }

                getView().searchSuccess(objects);
            }

            @Override
            public void onFailure(Exception e) {
                if(!isViewAttached()){
                    return;
                }
                getView().searchFailure(e);
            }
        });
    }
}
