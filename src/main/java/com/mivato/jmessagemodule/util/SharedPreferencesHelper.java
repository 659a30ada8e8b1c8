package com.mivato.jmessagemodule.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存储，所有数据保存在同一个SharedPreferences文件中
 */
public enum SharedPreferencesHelper {
    SINGLETON;
    /**
     * 文件名，JMUtils保存设备id时也使用此文件
     */
    static final String FILE_NAME = "jmessage_preferences";
    private SharedPreferences mSharedPreferences;

    public void init(Context context) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return mSharedPreferences.contains(key);
    }

    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }
}
