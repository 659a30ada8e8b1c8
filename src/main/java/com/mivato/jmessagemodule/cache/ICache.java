/*
 * Key-value cache contract implemented by the memory, database and layered caches.
 */
package com.mivato.jmessagemodule.cache;

import java.util.Collection;

public interface ICache<K,V> {
    void put(K k, V v);
    V get(K k);
    V remove(K k);
    Collection<V> getValues();
}
