package com.mivato.jmessagemodule.db.dbmodule.dao;

import com.mivato.jmessagemodule.db.dbmodule.condition.QueryCondition;

import java.util.List;

/**
 * 单表操作，主键按 SqlUtil 的约定确定
 */
public interface IBaseDao<T> {

    /**
     * 整型主键为0时由数据库生成，并写回bean
     *
     * @return 行id，失败为-1
     */
    long insert(T bean);

    /**
     * 按主键更新
     *
     * @return 更新的行数
     */
    int update(T bean);

    /**
     * 主键已存在则替换，否则插入（整型主键为0时插入并写回主键）
     */
    long save(T bean);

    T selectById(Object id);

    boolean existsById(Object id);

    int deleteById(Object id);

    /**
     * @return 第一条结果，没有则为null
     */
    T select(QueryCondition condition);

    List<T> selectList(QueryCondition condition);

    /**
     * 删除同时满足所有条件的行
     */
    int delete(QueryCondition... conditions);

    /**
     * 删除所有行
     */
    int delete();
}
