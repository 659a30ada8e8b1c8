package com.mivato.jmessagemodule.db.dbmodule.condition;

/**
 * 查询条件：WHERE子句（值用?占位）及其参数
 */
public interface QueryCondition {

    String getSelection();

    String[] getSelectionArgs();
}
