package com.mivato.message.util;

import android.util.Log;

/**
 * 日志工具，写入 android.util.Log。
 */
public class ShowLogUtil {
    private static final String TAG = "Mivato";

    public static void logi(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
