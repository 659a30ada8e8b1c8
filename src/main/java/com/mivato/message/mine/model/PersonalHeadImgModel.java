/*
 * Sets the head icon by passing the url with property code 2 to the JMClient user manager's
 * updateUserInfo. That call reports directly to the given JMCallback, with no wrapping here.
 */
package com.mivato.message.mine.model;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.mine.contract.IPersonalHeadImgContract;

public class PersonalHeadImgModel implements IPersonalHeadImgContract.IModel {

    @Override
    public void uploadHeadIcon(String url, final JMCallback jmCallback) {
        // 2: head icon property
        JMClient.SINGLETON
                .getUserManager()
                .updateUserInfo(url, 2, jmCallback);
    }
}
