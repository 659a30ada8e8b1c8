package com.mivato.jmessagemodule.cache;

/**
 * 二级缓存：内存缓存 + 数据库缓存，读写策略由子类实现
 */
public abstract class AbsDoubleCache<K, V> implements ICache<K, V> {
    private final MemoryCache<K, V> mMemoryCache;
    private final AbsDatabaseCache<K, V> mDatabaseCache;

    public AbsDoubleCache(MemoryCache<K, V> memoryCache, AbsDatabaseCache<K, V> databaseCache) {
        mMemoryCache = memoryCache;
        mDatabaseCache = databaseCache;
    }

    public MemoryCache<K, V> getMemoryCache() {
        return mMemoryCache;
    }

    public AbsDatabaseCache<K, V> getDatabaseCache() {
        return mDatabaseCache;
    }
}
