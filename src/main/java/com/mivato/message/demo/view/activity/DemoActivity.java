/*
 * Demo screen that asks its DemoPresenter to start the demo request when initData runs; the
 * presenter answers later through demoRequestSuccess or demoRequestFailure. getLayoutId returns 0,
 * and the view and listener hooks do nothing.
 */
package com.mivato.message.demo.view.activity;

import com.mivato.message.base.JMActivity;
import com.mivato.message.demo.contract.IDemoContract;
import com.mivato.message.demo.presenter.DemoPresenter;

/**
 * Demo 页面：用于理解 mvp 功能流程
 */
public class DemoActivity extends JMActivity<DemoPresenter> implements IDemoContract.IView {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        getPresenter().demoRequest();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void demoRequestSuccess(Object data) {

    }

    @Override
    public void demoRequestFailure(Exception e) {

    }

}
