// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.roster.RosterEntry).
package org.jivesoftware.smack.roster;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.jid.BareJid;

public final class RosterEntry {

    private final Roster mRoster;
    final BareJid mJid;

    RosterEntry(Roster roster, BareJid jid) {
        mRoster = roster;
        mJid = jid;
    }

    /**
     * Stores the new name (the remark) on the server and waits for its result.
     */
    public void setName(String name) throws SmackException.NotConnectedException, SmackException.NoResponseException,
            XMPPException.XMPPErrorException, InterruptedException {
        String nameAttribute = name == null ? "" : " name='" + StringUtils.escapeForXml(name) + "'";
        mRoster.set("<item jid='" + StringUtils.escapeForXml(mJid.toString()) + "'" + nameAttribute + "/>");
    }
}
