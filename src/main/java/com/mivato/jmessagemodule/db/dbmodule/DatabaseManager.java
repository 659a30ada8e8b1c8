package com.mivato.jmessagemodule.db.dbmodule;

import android.content.Context;
import android.database.Cursor;

import com.mivato.jmessagemodule.db.dbmodule.dao.BaseDao;
import com.mivato.jmessagemodule.db.dbmodule.dao.IBaseDao;
import com.mivato.jmessagemodule.db.dbmodule.util.SqlLogUtil;
import com.mivato.jmessagemodule.db.dbmodule.util.SqlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每个登录用户一个数据库，登录成功后调用 init
 */
public class DatabaseManager {
    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private DatabaseHelper mDatabaseHelper;
    private final Map<Class<?>, IBaseDao<?>> mDaoMap = new HashMap<>();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param dbName  数据库文件名（登录名）
     * @param beans   需要建表的bean
     */
    public synchronized void init(Context context, String dbName, int version, Class<?>... beans) {
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        mDaoMap.clear();
        mDatabaseHelper = new DatabaseHelper(context, dbName, null, version, beans);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> IBaseDao<T> getDaoByClass(Class<T> clazz) {
        IBaseDao<T> dao = (IBaseDao<T>) mDaoMap.get(clazz);
        if (dao == null) {
            dao = new BaseDao<>(getHelper(), clazz);
            mDaoMap.put(clazz, dao);
        }
        return dao;
    }

    /**
     * INTEGER列在int范围内返回Integer，否则返回Long
     */
    public List<Map<String, Object>> rawQuery(String sql) {
        SqlLogUtil.printSql(sql);
        Cursor cursor = getHelper().getWritableDatabase().rawQuery(sql, null);
        try {
            return SqlUtil.toMapList(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * @return 第一行，没有结果时为null
     */
    public <T> T rawQuery(String sql, Class<T> clazz) {
        List<T> list = rawQueryList(sql, clazz);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 列名（含别名）对应bean中同名字段（含父类字段）
     */
    public <T> List<T> rawQueryList(String sql, Class<T> clazz) {
        SqlLogUtil.printSql(sql);
        Cursor cursor = getHelper().getWritableDatabase().rawQuery(sql, null);
        try {
            return SqlUtil.toBeanList(cursor, clazz);
        } finally {
            cursor.close();
        }
    }

    private synchronized DatabaseHelper getHelper() {
        if (mDatabaseHelper == null) {
            throw new IllegalStateException("DatabaseManager.init has not been called");
        }
        return mDatabaseHelper;
    }
}
