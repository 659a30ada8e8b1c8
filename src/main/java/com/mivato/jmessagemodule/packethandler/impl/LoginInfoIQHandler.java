/*
 * Claims result IQs that Smack left unparsed and whose child namespace is logininfo, and hands
 * their raw XML content to XmlParser.parseLoginInfo.
 */
package com.mivato.jmessagemodule.packethandler.impl;

import android.text.TextUtils;

import com.mivato.jmessagemodule.packethandler.IIQHandler;
import com.mivato.jmessagemodule.util.XmlParser;

import org.dom4j.DocumentException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.UnparsedIQ;

public class LoginInfoIQHandler implements IIQHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    public boolean handle(IQ iq) {
        if (iq.getType() != IQ.Type.result) {
            return false;
        }
        // Only UnparsedIQ exposes the raw content read below.
        if (!(iq instanceof UnparsedIQ)) {
            return false;
        }
        if (!TextUtils.equals("logininfo", iq.getChildElementNamespace())) {
            return false;
        }
        try {
            XmlParser.parseLoginInfo(
                    ((UnparsedIQ) iq).getContent().toString()
            );
        } catch (DocumentException e) {
        }
        // Returns true once all three checks pass, including when parsing throws a
        // DocumentException.
        return true;
    }
}
