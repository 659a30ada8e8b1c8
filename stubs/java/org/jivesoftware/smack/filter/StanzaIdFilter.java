// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.filter.StanzaIdFilter).
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Accepts the stanzas whose id equals the given stanza's id.
 */
public class StanzaIdFilter implements StanzaFilter {

    private final String mStanzaId;

    public StanzaIdFilter(Stanza stanza) {
        mStanzaId = stanza.getStanzaId();
    }

    @Override
    public boolean accept(Stanza stanza) {
        return mStanzaId != null && mStanzaId.equals(stanza.getStanzaId());
    }
}
