/*
 * Stand-in (not product code) for the vendor IM server and its HTTP services, in memory:
 * - the XMPP server the app logs in to (STARTTLS with its test certificate, custom jm:* IQs, roster,
 *   friend requests, group events, message routing with acknowledgements, offline storage; wire form at the top of
 *   stubs/java/org/jivesoftware/smack/tcp/XMPPTCPConnection.java);
 * - the user API (captcha, SMS and mail codes, user exists, registration) on a plain HTTP port;
 * - the fixed https hosts (app update, feedback, statistics, agreement pages, object storage and
 *   the APK download) behind an HTTP proxy port whose CONNECT tunnels reach its own TLS listener.
 * Data starts from stubs/server/accounts.json. Codes that the real service would send by SMS or
 * mail are printed ("code for <phone/email>: 123456") and readable through lastCode.
 *
 * Run: java -cp <classes>:<gson> standin.server.StandInServer [--xmpp-port 5222] [--http-port 8080] [--proxy-port 8888]
 * Tests: StandInServer.start() on free loopback ports, then stop().
 */
package standin.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    private final File mDir;
    private final String mDomain;
    private final String mMuc;
    private final Store mStore;
    private final XmppService mXmpp;
    private final HttpService mHttp;

    private StandInServer(int xmppPort, int httpPort, int proxyPort) throws Exception {
        mDir = new File(System.getProperty("standin.dir", "stubs/server"));
        mDomain = System.getProperty("mivato.xmpp.domain", "groupchat.example");
        mMuc = System.getProperty("mivato.xmpp.groupchat", "conference.groupchat.example");
        mStore = new Store(new File(mDir, "accounts.json"));
        addAvatars();
        mXmpp = new XmppService(mStore, xmppPort, mDomain, mMuc, HttpService.sslContext(new File(mDir, "server.p12")));
        HttpService http;
        try {
            http = new HttpService(mStore, httpPort, proxyPort, new File(mDir, "server.p12"));
        } catch (Exception e) {
            mXmpp.stop();
            throw e;
        }
        mHttp = http;
    }

    private void addAvatars() throws java.io.IOException {
        for (Store.Account a : mStore.accounts.values()) {
            if (a.headImg != null && !a.headImg.isEmpty() && !a.headImg.contains("://")) {
                mStore.files.put(a.headImg.replaceFirst("^/+", ""), HttpService.avatar(a.sysAccount.substring(0, 1), (int) a.id));
            }
        }
    }

    private static StandInServer sShared;

    /** One server for the whole JVM, started on free loopback ports at the first call. */
    public static synchronized StandInServer shared() throws Exception {
        if (sShared == null) {
            sShared = start();
        }
        return sShared;
    }

    /** Starts on free loopback ports. */
    public static StandInServer start() throws Exception {
        return start(0, 0, 0);
    }

    public static StandInServer start(int xmppPort, int httpPort, int proxyPort) throws Exception {
        return new StandInServer(xmppPort, httpPort, proxyPort);
    }

    public int getXmppPort() {
        return mXmpp.port();
    }

    public int getHttpPort() {
        return mHttp.httpPort();
    }

    public int getProxyPort() {
        return mHttp.proxyPort();
    }

    public void stop() {
        mXmpp.stop();
        mHttp.stop();
    }

    /** The Java system properties a client run needs (README "Settings"). */
    public Map<String, String> clientSettings() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("mivato.xmpp.host", "127.0.0.1");
        m.put("mivato.xmpp.port", String.valueOf(getXmppPort()));
        m.put("mivato.xmpp.domain", mDomain);
        m.put("mivato.xmpp.groupchat", mMuc);
        m.put("mivato.user.api", "http://127.0.0.1:" + getHttpPort() + "/usergateway/user");
        m.put("mivato.oss.endpoint", "https://oss.example/im-files");
        synchronized (mStore) {
            for (Store.Account a : mStore.accounts.values()) {
                if (a.type == Store.DEVICE) {
                    m.put("mivato.device.token", a.loginToken);
                    break;
                }
            }
        }
        m.put("https.proxyHost", "127.0.0.1");
        m.put("https.proxyPort", String.valueOf(getProxyPort()));
        m.put("http.proxyHost", "127.0.0.1");
        m.put("http.proxyPort", String.valueOf(getProxyPort()));
        m.put("javax.net.ssl.trustStore", new File(mDir, "trust.p12").getPath());
        m.put("javax.net.ssl.trustStorePassword", "changeit");
        m.put("javax.net.ssl.trustStoreType", "PKCS12");
        return m;
    }

    /** The last SMS or mail code issued for a phone number or email address, or null. */
    public String lastCode(String phoneOrEmail) {
        synchronized (mStore) {
            return mStore.issued.get(phoneOrEmail);
        }
    }

    /** The code of the last captcha image served, or null. */
    public String lastCaptchaCode() {
        synchronized (mStore) {
            return mStore.captchas.isEmpty() ? null : mStore.captchas.get(mStore.captchas.size() - 1);
        }
    }

    /** Sets the app version the update endpoint offers. */
    public void setOfferedVersion(String version, long versionCode, boolean force) {
        synchronized (mStore) {
            mStore.version.version = version;
            mStore.version.versionCode = String.valueOf(versionCode);
            mStore.version.isForce = force ? 1 : 0;
            mStore.version.apk = "message-" + version;
        }
    }

    /** The JSON bodies posted to the login statistics endpoint, oldest first. */
    public List<String> statistics() {
        synchronized (mStore) {
            return new ArrayList<>(mStore.statistics);
        }
    }

    /** The JSON bodies the feedback endpoint accepted, oldest first. */
    public List<String> feedbacks() {
        synchronized (mStore) {
            return new ArrayList<>(mStore.feedbacks);
        }
    }

    /** Whether the account asked for no offline messages (the offline prohibit request of a device or app login). */
    public boolean offlineProhibited(String sysAccount) {
        synchronized (mStore) {
            Store.Account a = mStore.bySys(sysAccount);
            return a != null && a.prohibit;
        }
    }

    /** Makes the user's current HTTP token expired (feedback then answers errorCode 8520002). */
    public boolean expireToken(String sysAccount) {
        synchronized (mStore) {
            Store.Account a = mStore.bySys(sysAccount);
            if (a == null || a.token == null) {
                return false;
            }
            a.tokenExpires = System.currentTimeMillis() - 1000;
            return true;
        }
    }

    /** Ends every session and goes back to the data file's state (tests call it between cases). */
    public void reset() throws Exception {
        mXmpp.endAll();
        synchronized (mStore) {
            mStore.load(new File(mDir, "accounts.json"));
            addAvatars();
        }
    }

    /** Ends the user's session with the force-logout stream error. */
    public boolean forceLogout(String sysAccount) {
        return mXmpp.endSession(sysAccount, XmppService.FORCE_LOGOUT);
    }

    /** Dissolves a group as the server's administrator would; its members get the destroyed event. */
    public boolean destroyGroup(String groupId) {
        return mXmpp.destroyGroup(groupId);
    }

    /** Whether the user's logged-in session runs over TLS. */
    public boolean secure(String sysAccount) {
        return mXmpp.secure(sysAccount);
    }

    /** Closes the user's socket without a stream error. */
    public boolean dropConnection(String sysAccount) {
        return mXmpp.endSession(sysAccount, null);
    }

    public static void main(String[] args) throws Exception {
        int xmppPort = 5222;
        int httpPort = 8080;
        int proxyPort = 8888;
        for (int i = 0; i + 1 < args.length; i += 2) {
            int value = Integer.parseInt(args[i + 1]);
            if ("--xmpp-port".equals(args[i])) {
                xmppPort = value;
            } else if ("--http-port".equals(args[i])) {
                httpPort = value;
            } else if ("--proxy-port".equals(args[i])) {
                proxyPort = value;
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        final StandInServer server = start(xmppPort, httpPort, proxyPort);
        System.out.println("stand-in server: xmpp 127.0.0.1:" + server.getXmppPort() + ", http 127.0.0.1:" + server.getHttpPort()
                + ", proxy 127.0.0.1:" + server.getProxyPort());
        System.out.println("client JVM settings:");
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> e : server.clientSettings().entrySet()) {
            line.append(line.length() > 0 ? " " : "").append("-D").append(e.getKey()).append('=').append(e.getValue());
        }
        System.out.println(line);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
