// Stand-in for the device's jm_auth system service (android.app.JMAuthManager of the maker's device firmware).
package android.app;

import java.io.IOException;

/**
 * The device's authorisation service. The stand-in's token is the system property
 * mivato.device.token, which the stand-in server's data gives the device.
 */
public class JMAuthManager {

    public JMAuthManager() {
    }

    /**
     * @return the device's current login token
     * @throws IOException when no token is configured
     */
    public String login() throws IOException {
        String token = System.getProperty("mivato.device.token");
        if (token == null || token.isEmpty()) {
            throw new IOException("No device token: the system property mivato.device.token is not set");
        }
        return token;
    }
}
