// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.filter.StanzaFilter).
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Stanza;

/**
 * The connection calls accept exactly once per incoming stanza for each registered filter.
 */
public interface StanzaFilter {

    boolean accept(Stanza stanza);
}
