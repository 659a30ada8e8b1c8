// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.SmackConfiguration).
package org.jivesoftware.smack;

/**
 * Global defaults. A connection takes the reply timeout current at its construction.
 */
public final class SmackConfiguration {

    private static volatile int sDefaultReplyTimeout = 5000;

    private SmackConfiguration() {
    }

    public static int getDefaultReplyTimeout() {
        return sDefaultReplyTimeout;
    }

    public static void setDefaultReplyTimeout(int timeout) {
        if (timeout <= 0) {
            throw new IllegalArgumentException("timeout must be positive");
        }
        sDefaultReplyTimeout = timeout;
    }
}
