/*
 * Callback pair reporting a loaded image, or an error with fallback drawable.
 */
package com.mivato.imagemodule.callback;

import android.graphics.drawable.Drawable;

public interface IOnGetImageCallback {

    void onSuccess(Drawable drawable);

    void onFailure(String errorInfo, Drawable defaultDrawable);

}
