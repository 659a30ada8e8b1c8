// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.sasl.SASLErrorException).
package org.jivesoftware.smack.sasl;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements.SASLFailure;

/**
 * The server refused the login with a SASL failure.
 */
public class SASLErrorException extends XMPPException {

    private final SASLFailure mSASLFailure;

    public SASLErrorException(String mechanism, SASLFailure saslFailure) {
        super("SASL " + mechanism + " failed: " + saslFailure.getMsg());
        mSASLFailure = saslFailure;
    }

    public SASLFailure getSASLFailure() {
        return mSASLFailure;
    }
}
