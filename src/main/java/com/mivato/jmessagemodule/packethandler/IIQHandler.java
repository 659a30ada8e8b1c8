/*
 * Marker type binding the generic stanza handler contract to Smack IQ stanzas.
 */
package com.mivato.jmessagemodule.packethandler;

import org.jivesoftware.smack.packet.IQ;

public interface IIQHandler extends IStanzaHandler<IQ> {
}
