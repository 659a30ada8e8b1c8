/*
 * Specializes the generic stanza handler contract for Smack Presence stanzas; it adds no members.
 */
package com.mivato.jmessagemodule.packethandler;

import org.jivesoftware.smack.packet.Presence;

public interface IPresenceHandler extends IStanzaHandler<Presence> {
}
