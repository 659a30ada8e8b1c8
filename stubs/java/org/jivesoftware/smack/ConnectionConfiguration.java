// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.ConnectionConfiguration).
package org.jivesoftware.smack;

/**
 * Base of the connection configurations. The stand-in speaks plain TCP only, so the security mode
 * is accepted for the caller's sake and nothing else.
 */
public abstract class ConnectionConfiguration {

    public enum SecurityMode {
        required,
        ifpossible,
        disabled
    }
}
