// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.ConnectionConfiguration).
package org.jivesoftware.smack;

/**
 * Base of the connection configurations: whether the stream must, may or must not run over TLS.
 */
public abstract class ConnectionConfiguration {

    public enum SecurityMode {
        required,
        ifpossible,
        disabled
    }
}
