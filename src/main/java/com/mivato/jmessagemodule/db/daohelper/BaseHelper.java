package com.mivato.jmessagemodule.db.daohelper;

/**
 * DaoHelper基类
 */
public abstract class BaseHelper {

    /**
     * 生成SQL字符串字面量：加单引号并转义其中的单引号，null为NULL
     */
    protected String getStringValue(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
