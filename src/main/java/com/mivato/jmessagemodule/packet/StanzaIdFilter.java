/*
 * Matches an incoming IQ to a sent one by stanza id and passes it to processStanza as an
 * UnparsedIQ, rebuilding error and empty results in that form first.
 */
package com.mivato.jmessagemodule.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.EmptyResultIQ;
import org.jivesoftware.smack.packet.ErrorIQ;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.util.StringUtils;

public abstract class StanzaIdFilter implements StanzaFilter {
    private String mStanzaId;
    /**
     * A null or empty id is rejected at construction.
     */
    public StanzaIdFilter(String stanzaId){
        this.mStanzaId = StringUtils.requireNotNullOrEmpty(stanzaId, "Stanza ID must not be null or empty.");
    }

    /**
     * The id is taken from the stanza without a check; a null id never matches, because accept
     * requires a non-null id.
     */
    public StanzaIdFilter(Stanza packet) {
        this.mStanzaId = packet.getStanzaId();
    }

    @Override
    public boolean accept(Stanza packet) {
        if (packet.getStanzaId() != null && TextUtils.equals(packet.getStanzaId(), this.mStanzaId)) {
            // A stanza that has a matching id but is not an IQ throws instead of returning false.
            if (!(packet instanceof IQ)) {
                throw new ClassCastException("can not cast IQ");
            }
            if (packet instanceof UnparsedIQ) {
                this.processStanza((UnparsedIQ)packet);
            } else if (packet instanceof ErrorIQ) {
                ErrorIQ iq = (ErrorIQ)packet;
                // An error reply is rebuilt from its child element name, namespace and XML only,
                // so processStanza always receives a single type.
                this.processStanza(new UnparsedIQ(iq.getChildElementName(), iq.getChildElementNamespace(), iq.getChildElementXML()));
            } else if (packet instanceof EmptyResultIQ) {
                EmptyResultIQ iq = (EmptyResultIQ)packet;
                // An empty result keeps its IQ type and sender, with empty content.
                this.processStanza(new UnparsedIQ(iq.getChildElementName(), iq.getChildElementNamespace(), "", iq.getType(), packet.getFrom()));
            }

            // Any other IQ type with a matching id is still accepted, but processStanza is not
            // called for it.
            return true;
        } else {
            return false;
        }
    }

    public abstract void processStanza(UnparsedIQ iq);
}
