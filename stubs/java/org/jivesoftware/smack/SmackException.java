// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.SmackException, with the fork's ForceLogoutException).
package org.jivesoftware.smack;

public class SmackException extends Exception {

    protected SmackException(String message) {
        super(message);
    }

    public static class NotConnectedException extends SmackException {
        public NotConnectedException() {
            super("Client is not, or no longer, connected.");
        }

        public NotConnectedException(String message) {
            super(message);
        }
    }

    public static class NotLoggedInException extends SmackException {
        public NotLoggedInException() {
            super("Client is not logged in.");
        }
    }

    public static class AlreadyConnectedException extends SmackException {
        public AlreadyConnectedException() {
            super("Client is already connected.");
        }
    }

    public static class AlreadyLoggedInException extends SmackException {
        public AlreadyLoggedInException() {
            super("Client is already logged in.");
        }
    }

    public static class NoResponseException extends SmackException {
        public NoResponseException(String message) {
            super(message);
        }
    }

    /**
     * The server logged this session out (stream error force-logout in namespace jm:stream).
     */
    public static class ForceLogoutException extends SmackException {
        public ForceLogoutException(String message) {
            super(message);
        }
    }

    /** The client requires TLS and the server offered none. */
    public static class SecurityRequiredByClientException extends SmackException {
        public SecurityRequiredByClientException() {
            super("TLS is required by the client but the server does not offer it");
        }
    }
}
