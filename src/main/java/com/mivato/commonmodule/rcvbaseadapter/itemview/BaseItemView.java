package com.mivato.commonmodule.rcvbaseadapter.itemview;

import android.content.Context;

import com.mivato.commonmodule.rcvbaseadapter.RcvMultipleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * RcvMultipleBaseAdapter 的一种条目：布局 + 绑定 + 是否处理某条数据
 */
public abstract class BaseItemView<T> {
    private final Context mContext;
    private final int mLayoutRes;
    private RcvMultipleBaseAdapter mRcvBaseAdapter;

    public BaseItemView(Context context, int layoutRes) {
        mContext = context;
        mLayoutRes = layoutRes;
    }

    public abstract void bindViewHolder(BaseViewHolder baseViewHolder, T item, int position);

    /**
     * 默认：数据是本条目泛型实参类型的实例时处理它（实参无法确定时处理所有数据）
     */
    public boolean isForViewType(T item, int position) {
        Class<?> itemClass = getItemClass();
        return itemClass == null || itemClass.isInstance(item);
    }

    private Class<?> getItemClass() {
        for (Class<?> c = getClass(); c != null && c != BaseItemView.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseItemView.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
                return null;
            }
        }
        return null;
    }

    public int getLayoutRes() {
        return mLayoutRes;
    }

    public Context getContext() {
        return mContext;
    }

    public RcvMultipleBaseAdapter getRcvBaseAdapter() {
        return mRcvBaseAdapter;
    }

    /**
     * 由 RcvMultipleBaseAdapter.addItemView 调用
     */
    public void setRcvBaseAdapter(RcvMultipleBaseAdapter rcvBaseAdapter) {
        mRcvBaseAdapter = rcvBaseAdapter;
    }
}
