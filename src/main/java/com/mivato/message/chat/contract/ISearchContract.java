/*
 * Groups the three roles of a keyword search. The presenter takes a search condition. The model
 * searches with it and answers through a JMCallback that carries a list of SearchResultBean. The
 * view has one method for the result list and one for an exception.
 */
package com.mivato.message.chat.contract;

import com.mivato.commonmodule.base.IBaseModel;
import com.mivato.commonmodule.base.IBaseView;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.chat.bean.SearchResultBean;

import java.util.List;

public interface ISearchContract {

    interface IModel extends IBaseModel {
        void search(String condition, JMCallback<List<SearchResultBean>> callback);
    }

    interface IView extends IBaseView {
        void searchSuccess(List<SearchResultBean> searchResults);
        void searchFailure(Exception e);
    }

    interface IPresenter {
        void search(String condition);
    }
}
