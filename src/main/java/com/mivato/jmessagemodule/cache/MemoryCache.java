/*
 * Wraps an Android LruCache that evicts the least recently used entry once it is full.
 */
package com.mivato.jmessagemodule.cache;

import android.util.LruCache;

import java.util.Collection;
import java.util.Map;

public class MemoryCache<K, V> implements ICache<K, V> {
    private final LruCache<K, V> mLruCache;
    private final String TAG = "MemoryCache";

    public MemoryCache() {
        //设置内存缓存大小，为程序最大允许内存的1/16
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 16;
        mLruCache = new LruCache<K, V>(maxSize);
    }

    @Override
    public void put(K k, V v) {
        // LruCache throws on null keys or values, so these are dropped.
        if (null == k || null == v) {
            return;
        }
        mLruCache.put(k, v);
    }

    @Override
    public V get(K k) {
        V v = null;
        if (null == k) {
            return null;
        }
        v = mLruCache.get(k);

        return v;
    }

    @Override
    public V remove(K k) {
        return mLruCache.remove(k);
    }

    @Override
    public Collection<V> getValues() {
        Map<K, V> snapshot = mLruCache.snapshot();
        Collection<V> userDetailBeans = snapshot.values();
        return userDetailBeans;
    }

}
