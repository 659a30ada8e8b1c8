/*
 * Common contract: each handler inspects one stanza and returns whether it handled it.
 */
package com.mivato.jmessagemodule.packethandler;

public interface IStanzaHandler<T> {

    boolean handle(T stanza);
}
