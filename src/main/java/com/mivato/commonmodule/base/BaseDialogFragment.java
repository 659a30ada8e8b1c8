package com.mivato.commonmodule.base;

/**
 * 与 AbsDialogFragment 相同的对话框基类（两个名字都被使用）
 */
public abstract class BaseDialogFragment extends AbsDialogFragment {
}
