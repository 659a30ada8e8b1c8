package com.mivato.commonmodule.base;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.ref.WeakReference;

/**
 * Presenter 基类。View 由 AbsMVPActivity / AbsMVPFragment 绑定和解绑，Model 由子类的 initModel 创建。
 */
public abstract class AbsPresenter<V extends IBaseView, M extends IBaseModel> {
    private WeakReference<V> mViewRef;
    private M mModel;

    public AbsPresenter() {
        mModel = initModel();
    }

    public abstract M initModel();

    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    public boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    public M getModel() {
        return mModel;
    }

    /**
     * 按 View 类声明的泛型实参（AbsMVPActivity&lt;XxxPresenter&gt; 或其子类的实参）创建 Presenter；
     * 实参不是可实例化的 AbsPresenter 时返回 null
     */
    static AbsPresenter newPresenter(Class<?> viewClass) {
        for (Class<?> c = viewClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (!(arg instanceof Class)) {
                    continue;
                }
                Class<?> clazz = (Class<?>) arg;
                if (AbsPresenter.class.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
                    try {
                        return (AbsPresenter) clazz.newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                        throw new RuntimeException("cannot create presenter " + clazz.getName(), e);
                    }
                }
            }
        }
        return null;
    }
}
