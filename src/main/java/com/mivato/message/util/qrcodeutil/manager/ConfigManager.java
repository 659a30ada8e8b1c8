package com.mivato.message.util.qrcodeutil.manager;

import android.graphics.Bitmap;

/**
 * 扫码配置：是否响铃、是否震动、取景框四角颜色和扫描线图片。
 */
public class ConfigManager {
    private boolean mPlayBeep = true;
    private boolean mVibrate = true;
    private int mReactColor = 0xff327af3;
    private Bitmap mScanLineBitmap;

    public boolean isPlayBeep() {
        return mPlayBeep;
    }

    public boolean isVibrate() {
        return mVibrate;
    }

    public int getReactColor() {
        return mReactColor;
    }

    public void setReactColor(int reactColor) {
        mReactColor = reactColor;
    }

    public Bitmap getScanLineBitmap() {
        return mScanLineBitmap;
    }

    public void setScanLineBitmap(Bitmap scanLineBitmap) {
        mScanLineBitmap = scanLineBitmap;
    }
}
