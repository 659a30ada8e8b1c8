/*
 * Provides SQL logging helpers, where the Object overload turns its argument into a String with
 * toString and passes it to the String overload.
 */
package com.mivato.jmessagemodule.db.dbmodule.util;

public class SqlLogUtil {
    private static final String TAG = "SqlLogUtil";
    public static final boolean log = false;

    public static void printSql(Object sql) {
        printSql(sql.toString());
    }

    public static void printSql(String sql) {
    }
}
