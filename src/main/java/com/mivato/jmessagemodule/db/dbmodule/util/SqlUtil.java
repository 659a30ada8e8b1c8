package com.mivato.jmessagemodule.db.dbmodule.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表结构约定：表名为类名去掉Bean后的下划线形式（GroupChatBean -> group_chat），
 * 列为类中声明的非static、非transient字段，主键依次取 pid、id、loginName；整型主键自增。
 */
public class SqlUtil {

    public static String getCreateTableSql(Class<?> clazz) {
        Field keyField = getKeyField(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz)).append(" (");
        List<Field> fields = getColumnFields(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(',');
            }
            sql.append(field.getName()).append(' ').append(getColumnType(field.getType()));
            if (field.equals(keyField)) {
                sql.append(" PRIMARY KEY");
                if (isAutoIncrementKey(field)) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        return sql.append(')').toString();
    }

    public static String getTableName(Class<?> clazz) {
        String name = clazz.getSimpleName();
        if (name.endsWith("Bean")) {
            name = name.substring(0, name.length() - 4);
        }
        StringBuilder tableName = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    tableName.append('_');
                }
                tableName.append(Character.toLowerCase(c));
            } else {
                tableName.append(c);
            }
        }
        return tableName.toString();
    }

    private static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /**
     * @return 主键字段：pid，其次id，再次loginName
     */
    public static Field getKeyField(Class<?> clazz) {
        Map<String, Field> fields = new HashMap<>();
        for (Field field : getColumnFields(clazz)) {
            fields.put(field.getName(), field);
        }
        for (String name : new String[]{"pid", "id", "loginName"}) {
            if (fields.containsKey(name)) {
                return fields.get(name);
            }
        }
        throw new IllegalArgumentException("no primary key field (pid, id or loginName) in " + clazz.getName());
    }

    public static boolean isAutoIncrementKey(Field keyField) {
        Class<?> type = keyField.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    private static String getColumnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    public static ContentValues toContentValues(Object bean, boolean withKey) {
        ContentValues values = new ContentValues();
        Field keyField = getKeyField(bean.getClass());
        for (Field field : getColumnFields(bean.getClass())) {
            if (!withKey && field.equals(keyField)) {
                continue;
            }
            Object value = getValue(field, bean);
            String column = field.getName();
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    public static Object getValue(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 写入字段，数值按字段类型转换；null不写入基本类型字段
     */
    public static void setValue(Field field, Object bean, Object value) {
        Class<?> type = field.getType();
        try {
            if (value == null) {
                if (!type.isPrimitive()) {
                    field.set(bean, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(bean, value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString()));
            } else if (type == long.class || type == Long.class) {
                field.set(bean, value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString()));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(bean, value instanceof Number ? ((Number) value).longValue() != 0 : Boolean.valueOf(value.toString()));
            } else if (type == double.class || type == Double.class) {
                field.set(bean, value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString()));
            } else if (type == String.class) {
                field.set(bean, value.toString());
            } else if (type.isInstance(value)) {
                field.set(bean, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 读出所有行；INTEGER列在int范围内为Integer，否则为Long
     */
    public static List<Map<String, Object>> toMapList(Cursor cursor) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] columnNames = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < columnNames.length; i++) {
                row.put(columnNames[i], getColumnValue(cursor, i));
            }
            list.add(row);
        }
        return list;
    }

    /**
     * 按列名（含别名）写入同名字段，包括父类字段；没有对应字段的列忽略
     */
    public static <T> List<T> toBeanList(Cursor cursor, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        String[] columnNames = cursor.getColumnNames();
        Field[] fields = new Field[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            fields[i] = findField(clazz, columnNames[i]);
        }
        Constructor<T> constructor;
        try {
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(clazz.getName() + " has no no-arg constructor", e);
        }
        while (cursor.moveToNext()) {
            T bean;
            try {
                bean = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            for (int i = 0; i < columnNames.length; i++) {
                if (fields[i] != null) {
                    setValue(fields[i], bean, getColumnValue(cursor, i));
                }
            }
            list.add(bean);
        }
        return list;
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())
                        && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static Object getColumnValue(Cursor cursor, int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                long value = cursor.getLong(index);
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                    return (int) value;
                }
                return value;
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(index);
            default:
                return null;
        }
    }
}
