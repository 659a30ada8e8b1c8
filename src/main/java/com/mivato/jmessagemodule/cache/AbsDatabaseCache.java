/*
 * Empty abstract ICache base that the DAO-backed cache classes extend.
 */
package com.mivato.jmessagemodule.cache;

public abstract class AbsDatabaseCache<K,V> implements ICache<K,V> {
}
