/*
 * Gets the demo data by sending a GET request through the shared OkHttpHelper and handing the
 * asynchronous result straight to the caller's Callback, with no processing of its own.
 */
package com.mivato.message.demo.model;

import com.mivato.message.demo.contract.IDemoContract;
import com.mivato.networkmodule.callback.Callback;
import com.mivato.networkmodule.method.GetMethod;
import com.mivato.networkmodule.util.OkHttpHelper;

public class DemoModel implements IDemoContract.IModel {

    @Override
    public void demoRequest(Callback<Object> demoRequestCallback) {

        OkHttpHelper.SINGLETON
                .newRequest(new GetMethod<>(), "url")
                .newCall()
                .enqueue(demoRequestCallback);

    }

}
