// Stand-in for the maker's modified Smack library (org.jivesoftware.smackx.ping.PingFailedListener).
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {

    /** The server did not answer a periodic ping within the reply timeout. */
    void pingFailed();
}
