// Stand-in for the maker's modified Smack library (org.jivesoftware.smackx.offline.packet.OfflineMessageRequest,
// with the fork's setProhibit).
package org.jivesoftware.smackx.offline.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * Offline message IQ (type get). With prohibit set it asks the server to keep no offline messages
 * for this account while the session lasts: {@code <offline xmlns='http://jabber.org/protocol/offline'><prohibit/></offline>}.
 */
public class OfflineMessageRequest extends IQ {

    public static final String ELEMENT = "offline";
    public static final String NAMESPACE = "http://jabber.org/protocol/offline";

    private boolean mProhibit;

    public OfflineMessageRequest() {
        super(ELEMENT, NAMESPACE);
    }

    public void setProhibit(boolean prohibit) {
        mProhibit = prohibit;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        if (mProhibit) {
            xml.rightAngleBracket().halfOpenElement("prohibit").closeEmptyElement();
        }
        return xml;
    }
}
