package com.mivato.jmessagemodule.db.dbmodule.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivato.jmessagemodule.db.dbmodule.condition.QueryCondition;
import com.mivato.jmessagemodule.db.dbmodule.util.SqlUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseDao<T> implements IBaseDao<T> {
    private final SQLiteOpenHelper mHelper;
    private final Class<T> mClass;
    private final String mTableName;
    private final Field mKeyField;
    private final boolean mAutoIncrementKey;

    public BaseDao(SQLiteOpenHelper helper, Class<T> clazz) {
        mHelper = helper;
        mClass = clazz;
        mTableName = SqlUtil.getTableName(clazz);
        mKeyField = SqlUtil.getKeyField(clazz);
        mAutoIncrementKey = SqlUtil.isAutoIncrementKey(mKeyField);
    }

    private SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }

    /**
     * 自增主键未赋值（0或null）
     */
    private boolean isNewKey(Object key) {
        return mAutoIncrementKey && (key == null || ((Number) key).longValue() == 0);
    }

    @Override
    public long insert(T bean) {
        boolean newKey = isNewKey(SqlUtil.getValue(mKeyField, bean));
        long rowId = getDatabase().insert(mTableName, null, SqlUtil.toContentValues(bean, !newKey));
        if (newKey && rowId != -1) {
            SqlUtil.setValue(mKeyField, bean, rowId);
        }
        return rowId;
    }

    @Override
    public int update(T bean) {
        Object key = SqlUtil.getValue(mKeyField, bean);
        if (key == null) {
            return 0;
        }
        ContentValues values = SqlUtil.toContentValues(bean, false);
        return getDatabase().update(mTableName, values, mKeyField.getName() + "=?", new String[]{String.valueOf(key)});
    }

    @Override
    public long save(T bean) {
        if (isNewKey(SqlUtil.getValue(mKeyField, bean))) {
            return insert(bean);
        }
        return getDatabase().insertWithOnConflict(mTableName, null, SqlUtil.toContentValues(bean, true), SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public T selectById(Object id) {
        if (id == null) {
            return null;
        }
        List<T> list = query(mKeyField.getName() + "=?", new String[]{String.valueOf(id)}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public boolean existsById(Object id) {
        if (id == null) {
            return false;
        }
        Cursor cursor = getDatabase().query(mTableName, new String[]{mKeyField.getName()}, mKeyField.getName() + "=?",
                new String[]{String.valueOf(id)}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @Override
    public int deleteById(Object id) {
        if (id == null) {
            return 0;
        }
        return getDatabase().delete(mTableName, mKeyField.getName() + "=?", new String[]{String.valueOf(id)});
    }

    @Override
    public T select(QueryCondition condition) {
        List<T> list = query(getSelection(condition), getSelectionArgs(condition), "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<T> selectList(QueryCondition condition) {
        return query(getSelection(condition), getSelectionArgs(condition), null);
    }

    @Override
    public int delete(QueryCondition... conditions) {
        List<String> selections = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (conditions != null) {
            for (QueryCondition condition : conditions) {
                String selection = getSelection(condition);
                if (selection != null) {
                    selections.add("(" + selection + ")");
                    args.addAll(Arrays.asList(getSelectionArgs(condition)));
                }
            }
        }
        if (selections.isEmpty()) {
            return delete();
        }
        return getDatabase().delete(mTableName, TextUtils.join(" AND ", selections), args.toArray(new String[0]));
    }

    @Override
    public int delete() {
        // whereClause为"1"时返回删除的行数
        return getDatabase().delete(mTableName, "1", null);
    }

    private List<T> query(String selection, String[] selectionArgs, String limit) {
        Cursor cursor = getDatabase().query(mTableName, null, selection, selectionArgs, null, null, null, limit);
        try {
            return SqlUtil.toBeanList(cursor, mClass);
        } finally {
            cursor.close();
        }
    }

    private static String getSelection(QueryCondition condition) {
        if (condition == null || TextUtils.isEmpty(condition.getSelection())) {
            return null;
        }
        return condition.getSelection();
    }

    private static String[] getSelectionArgs(QueryCondition condition) {
        if (getSelection(condition) == null || condition.getSelectionArgs() == null) {
            return new String[0];
        }
        return condition.getSelectionArgs();
    }
}
