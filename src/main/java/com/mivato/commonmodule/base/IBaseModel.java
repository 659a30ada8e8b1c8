package com.mivato.commonmodule.base;

/**
 * MVP 中 Model 层的标记接口
 */
public interface IBaseModel {
}
