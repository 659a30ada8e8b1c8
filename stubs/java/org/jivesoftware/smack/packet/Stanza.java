// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.packet.Stanza).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.jid.Jid;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of message, presence and IQ. A new stanza gets a unique id; a parsed one keeps the id it
 * arrived with (possibly null).
 */
public abstract class Stanza {

    private static final String ID_PREFIX = Long.toString(new Random().nextInt(Integer.MAX_VALUE), 36);
    private static final AtomicLong ID_COUNTER = new AtomicLong();

    String mStanzaId = ID_PREFIX + "-" + ID_COUNTER.incrementAndGet();
    private Jid mTo;
    private Jid mFrom;
    /** Namespaces of the received extension elements. */
    final Set<String> mExtensionNamespaces = new HashSet<>();

    public String getStanzaId() {
        return mStanzaId;
    }

    public void setTo(Jid to) {
        mTo = to;
    }

    public Jid getFrom() {
        return mFrom;
    }

    public void setFrom(Jid from) {
        mFrom = from;
    }

    public boolean hasExtension(String namespace) {
        return mExtensionNamespaces.contains(namespace);
    }

    /**
     * The stanza as sent on the stream.
     */
    public abstract CharSequence toXML(String enclosingNamespace);

    void appendCommonAttributes(StringBuilder sb) {
        attribute(sb, "id", mStanzaId);
        attribute(sb, "to", mTo == null ? null : mTo.toString());
        attribute(sb, "from", mFrom == null ? null : mFrom.toString());
    }

    static void attribute(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("='").append(StringUtils.escapeForXml(value)).append('\'');
        }
    }

    @Override
    public String toString() {
        return toXML(null).toString();
    }
}
