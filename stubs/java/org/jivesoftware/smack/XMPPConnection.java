// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.XMPPConnection).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.DomainBareJid;

/**
 * What the managers (roster, MUC discovery, ping) need of a connection.
 */
public interface XMPPConnection {

    DomainBareJid getXMPPServiceDomain();

    boolean isAuthenticated();

    <I extends IQ> I sendIqRequestAndWaitForResponse(IQ request) throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException;

    SmackFuture<IQ, Exception> sendIqRequestAsync(IQ request);
}
