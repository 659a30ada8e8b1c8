// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.sasl.packet.SaslStreamElements, with the fork's SASLFailure.getMsg).
package org.jivesoftware.smack.sasl.packet;

public final class SaslStreamElements {

    private SaslStreamElements() {
    }

    /**
     * A received failure element: its text is the message shown to the user (empty when absent).
     */
    public static final class SASLFailure {
        private final String mMsg;

        public SASLFailure(String msg) {
            mMsg = msg == null ? "" : msg;
        }

        public String getMsg() {
            return mMsg;
        }
    }
}
