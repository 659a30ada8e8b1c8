// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration,
// with the fork's public Builder(host, xmppDomain)).
package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Where and how to connect. The stand-in speaks TCP, with TLS unless the security mode is disabled,
 * and without compression or debugger.
 */
public final class XMPPTCPConnectionConfiguration extends ConnectionConfiguration {

    final String mHost;
    final int mPort;
    final DomainBareJid mXmppServiceDomain;
    final int mConnectTimeout;
    final SecurityMode mSecurityMode;

    private XMPPTCPConnectionConfiguration(Builder builder) {
        mHost = builder.mHost;
        mPort = builder.mPort;
        mXmppServiceDomain = builder.mXmppServiceDomain;
        mConnectTimeout = builder.mConnectTimeout;
        mSecurityMode = builder.mSecurityMode;
    }

    public static final class Builder {
        private final String mHost;
        private final DomainBareJid mXmppServiceDomain;
        private int mPort = 5222;
        private int mConnectTimeout = 30000;
        private SecurityMode mSecurityMode = SecurityMode.ifpossible;

        public Builder(String host, String xmppDomain) throws XmppStringprepException {
            mHost = host;
            mXmppServiceDomain = JidCreate.domainBareFrom(xmppDomain);
        }

        public Builder setPort(int port) {
            mPort = port;
            return this;
        }

        public Builder setCompressionEnabled(boolean compressionEnabled) {
            return this;
        }

        public Builder setSecurityMode(SecurityMode securityMode) {
            mSecurityMode = securityMode;
            return this;
        }

        /** No debugger exists in the stand-in; the app passes null. */
        public Builder setDebuggerFactory(Object debuggerFactory) {
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            mConnectTimeout = connectTimeout;
            return this;
        }

        public XMPPTCPConnectionConfiguration build() {
            return new XMPPTCPConnectionConfiguration(this);
        }
    }
}
