// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.StanzaListener).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Stanza;

public interface StanzaListener {

    void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException;
}
