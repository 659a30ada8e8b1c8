/*
 * Opens the app's SQLite database and creates one table per entity class handed to the
 * constructor. The CREATE TABLE statement for each class comes from SqlUtil.
 */
package com.mivato.jmessagemodule.db.dbmodule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivato.jmessagemodule.db.dbmodule.util.SqlUtil;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The entity classes whose tables onCreate builds, stored as passed to the constructor.
     */
    private Class<?>[] mClassArray;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] classArray) {
        super(context, name, factory, version);
        this.mClassArray = classArray;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created. Tables are created
     * in array order, and a failing statement stops the loop.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> clazz : mClassArray) {
            db.execSQL(SqlUtil.getCreateTableSql(clazz));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
