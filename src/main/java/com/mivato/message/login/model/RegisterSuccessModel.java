/*
 * Logs in by handing the account and password straight to publicTextAndLoginKeyLogin on the shared
 * JMClient, which reports the outcome to the given listener.
 */
package com.mivato.message.login.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.listener.ILoginListener;
import com.mivato.message.login.contract.IRegisterSuccessContract;

public class RegisterSuccessModel implements IRegisterSuccessContract.IModel {
    @Override
    public void login(String account, String password, ILoginListener iLoginListener) {
        JMClient.SINGLETON.publicTextAndLoginKeyLogin(account, password, iLoginListener);
    }
}
