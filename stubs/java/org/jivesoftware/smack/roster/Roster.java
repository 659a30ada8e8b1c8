// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.roster.Roster).
package org.jivesoftware.smack.roster;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The user's roster (jabber:iq:roster). It is fetched from the server at first use and again when
 * an asked-for entry is missing (the server sends no roster pushes). The stand-in never answers
 * subscription requests by itself.
 */
public final class Roster {

    private static final String NAMESPACE = "jabber:iq:roster";
    private static final Map<XMPPConnection, Roster> INSTANCES = new WeakHashMap<>();

    private final WeakReference<XMPPConnection> mConnection;
    private Map<String, RosterEntry> mEntries;
    private SubscriptionMode mSubscriptionMode = SubscriptionMode.manual;

    public enum SubscriptionMode {
        /** Subscription requests are left to the application. */
        manual
    }

    private Roster(XMPPConnection connection) {
        mConnection = new WeakReference<>(connection);
    }

    public static synchronized Roster getInstanceFor(XMPPConnection connection) {
        Roster roster = INSTANCES.get(connection);
        if (roster == null) {
            roster = new Roster(connection);
            INSTANCES.put(connection, roster);
        }
        return roster;
    }

    public void setSubscriptionMode(SubscriptionMode subscriptionMode) {
        mSubscriptionMode = subscriptionMode;
    }

    /**
     * The entry of that user, or null when the user is not in the roster (or it cannot be fetched).
     */
    public synchronized RosterEntry getEntry(BareJid jid) {
        if (jid == null) {
            return null;
        }
        RosterEntry entry = mEntries == null ? null : mEntries.get(jid.toString());
        if (entry == null) {
            try {
                reload();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            entry = mEntries.get(jid.toString());
        }
        return entry;
    }

    /**
     * Ends the subscription both ways and waits for the server's result.
     */
    public void removeEntry(RosterEntry entry) throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException {
        set("<item jid='" + StringUtils.escapeForXml(entry.mJid.toString()) + "' subscription='remove'/>");
        synchronized (this) {
            if (mEntries != null) {
                mEntries.remove(entry.mJid.toString());
            }
        }
    }

    void set(String item) throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException {
        IQ request = new UnparsedIQ("query", NAMESPACE, "<query xmlns='" + NAMESPACE + "'>" + item + "</query>");
        request.setType(IQ.Type.set);
        connection().sendIqRequestAndWaitForResponse(request);
    }

    private void reload() throws Exception {
        IQ request = new UnparsedIQ("query", NAMESPACE, "<query xmlns='" + NAMESPACE + "'/>");
        IQ reply = connection().sendIqRequestAndWaitForResponse(request);
        Map<String, RosterEntry> entries = new HashMap<>();
        if (reply instanceof UnparsedIQ) {
            Element query = DocumentHelper.parseText(((UnparsedIQ) reply).getContent().toString()).getRootElement();
            for (Element item : query.elements("item")) {
                Jid jid = JidCreate.fromOrNull(item.attributeValue("jid"));
                if (jid != null && jid.asBareJid() != null) {
                    BareJid bareJid = jid.asBareJid();
                    entries.put(bareJid.toString(), new RosterEntry(this, bareJid));
                }
            }
        }
        mEntries = entries;
    }

    private XMPPConnection connection() throws SmackException.NotConnectedException {
        XMPPConnection connection = mConnection.get();
        if (connection == null) {
            throw new SmackException.NotConnectedException();
        }
        return connection;
    }
}
