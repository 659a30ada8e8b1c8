package com.mivato.commonmodule.base;

/**
 * MVP 中 View 层的标记接口
 */
public interface IBaseView {
}
