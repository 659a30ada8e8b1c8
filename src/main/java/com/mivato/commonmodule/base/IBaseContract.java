package com.mivato.commonmodule.base;

/**
 * 契约接口的标记接口，具体契约在其中声明 IView / IPresenter / IModel
 */
public interface IBaseContract {
}
