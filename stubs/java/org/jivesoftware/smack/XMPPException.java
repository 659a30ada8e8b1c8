// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.XMPPException).
package org.jivesoftware.smack;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public abstract class XMPPException extends Exception {

    protected XMPPException(String message) {
        super(message);
    }

    /**
     * An IQ request was answered with type='error'. The message carries the error's text
     * (or its condition when there is no text).
     */
    public static class XMPPErrorException extends XMPPException {
        public XMPPErrorException(Stanza errorStanza) {
            super(describe(errorStanza));
        }

        private static String describe(Stanza stanza) {
            String why = null;
            if (stanza instanceof IQ) {
                try {
                    Element error = DocumentHelper.parseText(((IQ) stanza).getChildElementXML().toString()).getRootElement();
                    Element text = error.element("text");
                    if (text != null) {
                        why = text.getText();
                    } else if (!error.elements().isEmpty()) {
                        why = error.elements().get(0).getName();
                    }
                } catch (Exception ignored) {
                    // no readable error element: the message names the sender only
                }
            }
            return "XMPP error reply received" + (stanza.getFrom() != null ? " from " + stanza.getFrom() : "")
                    + (why != null ? ": " + why : "");
        }
    }

    /**
     * The server ended the stream with a stream error.
     */
    public static class StreamErrorException extends XMPPException {
        public StreamErrorException(String condition, String text) {
            super("Stream error: " + condition + (text != null && !text.isEmpty() ? " (" + text + ")" : ""));
        }
    }
}
