/*
 * Passes a click on to onNotRepeatClick only when more than 500 ms have passed since the last
 * accepted click. The timestamp is static, so every instance shares the interval, and ignored
 * clicks do not reset it.
 */
package com.mivato.message.listener;

import android.view.View;

/**
 * 防止重复点击的点击监听
 */
public abstract class PreventRepeatOnClickListener implements View.OnClickListener {

    private static long mLastClickTime; // 上次点击的时间
    private final int MIN_CLICK_INTERVAL = 500; // 最小时间间隔, 单位毫秒

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - mLastClickTime;
        if (timeInterval > MIN_CLICK_INTERVAL) {
            mLastClickTime = currentTime;
            onNotRepeatClick(v);
        }
    }

    public abstract void onNotRepeatClick(View view);

}
