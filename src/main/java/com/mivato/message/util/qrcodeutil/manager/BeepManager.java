package com.mivato.message.util.qrcodeutil.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * 扫码成功提示：一声短促的提示音（ToneGenerator，静音/震动模式下不响）和一次震动。
 */
public class BeepManager {
    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200;

    private final Context mContext;
    private boolean mPlayBeep = true;
    private boolean mVibrate = true;

    public BeepManager(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    public void setPlayBeep(boolean playBeep) {
        mPlayBeep = playBeep;
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    @SuppressWarnings("deprecation")
    public void playBeepSoundAndVibrate() {
        if (mPlayBeep && isRingerNormal()) {
            ToneGenerator generator = null;
            try {
                generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            } catch (RuntimeException e) {
                // 系统没有可用的音频输出时 ToneGenerator 构造失败，不响即可
            }
            final ToneGenerator toneGenerator = generator;
            if (toneGenerator != null) {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toneGenerator.release();
                    }
                }, BEEP_DURATION_MS + 50);
            }
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VIBRATE_DURATION_MS);
            }
        }
    }

    private boolean isRingerNormal() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }
}
