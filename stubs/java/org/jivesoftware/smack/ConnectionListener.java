// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.ConnectionListener, with the fork's loginConflictError).
package org.jivesoftware.smack;

/**
 * Connection events. connected() fires inside connect(), authenticated() inside login(),
 * connectionClosed() inside disconnect(); the error events fire on the reader thread.
 */
public interface ConnectionListener {

    void connected(XMPPConnection connection);

    void authenticated(XMPPConnection connection, boolean resumed);

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    /**
     * The server ended this session because the same account logged in elsewhere.
     */
    void loginConflictError(Exception e);
}
