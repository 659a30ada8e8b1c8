// Stand-in for the maker's modified Smack library (org.jivesoftware.smackx.muc.MultiUserChatManager).
package org.jivesoftware.smackx.muc;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the server's group chat (MUC) services by service discovery.
 */
public final class MultiUserChatManager {

    private static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
    private static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
    private static final String MUC_FEATURE = "http://jabber.org/protocol/muc";
    private static final Map<XMPPConnection, MultiUserChatManager> INSTANCES = new WeakHashMap<>();

    private final WeakReference<XMPPConnection> mConnection;

    private MultiUserChatManager(XMPPConnection connection) {
        mConnection = new WeakReference<>(connection);
    }

    public static synchronized MultiUserChatManager getInstanceFor(XMPPConnection connection) {
        MultiUserChatManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new MultiUserChatManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /**
     * The items of the server's disco#items whose disco#info has the MUC feature. Items that do not
     * answer their info query are left out.
     */
    public List<DomainBareJid> getMucServiceDomains() throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException {
        XMPPConnection connection = mConnection.get();
        if (connection == null) {
            throw new SmackException.NotConnectedException();
        }
        List<DomainBareJid> services = new ArrayList<>();
        for (Element item : query(connection, connection.getXMPPServiceDomain(), DISCO_ITEMS)) {
            Jid jid = JidCreate.fromOrNull(item.attributeValue("jid"));
            if (jid == null || !jid.isDomainBareJid()) {
                continue;
            }
            try {
                for (Element feature : query(connection, jid, DISCO_INFO)) {
                    if ("feature".equals(feature.getName()) && MUC_FEATURE.equals(feature.attributeValue("var"))) {
                        services.add(jid.asDomainBareJid());
                        break;
                    }
                }
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException e) {
                // not a service we can use
            }
        }
        return services;
    }

    private static List<Element> query(XMPPConnection connection, Jid to, String namespace) throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException {
        IQ request = new UnparsedIQ("query", namespace, "<query xmlns='" + namespace + "'/>");
        request.setTo(to);
        IQ reply = connection.sendIqRequestAndWaitForResponse(request);
        if (!(reply instanceof UnparsedIQ)) {
            return Collections.emptyList();
        }
        try {
            return DocumentHelper.parseText(((UnparsedIQ) reply).getContent().toString()).getRootElement().elements();
        } catch (DocumentException e) {
            return Collections.emptyList();
        }
    }
}
