/*
 * Specializes the generic stanza handler contract for Smack Message stanzas; it adds no members.
 */
package com.mivato.jmessagemodule.packethandler;

import org.jivesoftware.smack.packet.Message;

public interface IMessageHandler extends IStanzaHandler<Message> {
}
