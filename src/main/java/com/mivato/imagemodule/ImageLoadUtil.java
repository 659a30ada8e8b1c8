package com.mivato.imagemodule;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载（Glide）。model 可以是网络地址、本地路径、File、Uri 或 drawable 资源 id。
 */
public enum ImageLoadUtil {
    SINGLETON;

    private int mPlaceholder;
    private int mError;

    /**
     * 加载中显示的图片
     */
    public ImageLoadUtil setPlaceholder(int placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    /**
     * 加载失败显示的图片
     */
    public ImageLoadUtil setError(int error) {
        mError = error;
        return this;
    }

    public void loadImage(Context context, Object model, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        // Glide 不允许为已销毁的 Activity 发起加载
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }
        }
        RequestOptions options = new RequestOptions();
        if (mPlaceholder != 0) {
            options = options.placeholder(mPlaceholder);
        }
        if (mError != 0) {
            options = options.error(mError);
        }
        Glide.with(context).load(model).apply(options).into(imageView);
    }
}
