package com.mivato.commonmodule.rcvbaseadapter;

import android.content.Context;

/**
 * 与 RcvBaseAdapter 相同的单一布局适配器（两个名字都被使用；代码把两种子类都当作 RcvBaseAdapter 使用）
 */
public abstract class RcvSingleBaseAdapter<T> extends RcvBaseAdapter<T> {

    public RcvSingleBaseAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }
}
