package com.mivato.message.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mivato.message.util.exception.BaseException;
import com.mivato.message.util.exception.IllegalStatusException;

import java.io.File;
import java.io.IOException;

/**
 * 录音：AAC 编码、MPEG-4 封装写入指定文件。录音中每 100 ms 在主线程报告一次
 * getMaxAmplitude()（0..32767）。不足 1 秒的录音会删除文件，并以 IllegalStatusException
 * 报告（界面提示“说话时间太短”）。
 */
public enum MediaRecorderHelper {
    SINGLETON;

    private static final long MIN_RECORD_TIME = 1000;
    private static final long VOLUME_INTERVAL = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mMediaRecorder;
    private File mFile;
    private IOnMediaRecorderListener mListener;
    private long mStartTime;

    private final Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaRecorder == null) {
                return;
            }
            if (mListener != null) {
                mListener.onVolumeChange(mMediaRecorder.getMaxAmplitude());
            }
            mHandler.postDelayed(this, VOLUME_INTERVAL);
        }
    };

    public synchronized void startRecordAudio(File file, IOnMediaRecorderListener listener) {
        if (mMediaRecorder != null) {
            listener.onError(new BaseException("already recording"));
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            listener.onError(new BaseException("cannot create " + parent));
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(64000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            file.delete();
            listener.onError(new BaseException("cannot start recording", e));
            return;
        }
        mMediaRecorder = recorder;
        mFile = file;
        mListener = listener;
        mStartTime = SystemClock.elapsedRealtime();
        listener.onStart();
        mHandler.postDelayed(mVolumeRunnable, VOLUME_INTERVAL);
    }

    /** 结束录音；没有在录音时什么也不做 */
    public synchronized void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        mHandler.removeCallbacks(mVolumeRunnable);
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 还没有录到数据就停止时 stop() 会抛异常
            stopped = false;
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        File file = mFile;
        IOnMediaRecorderListener listener = mListener;
        mFile = null;
        mListener = null;
        if (!stopped || duration < MIN_RECORD_TIME) {
            file.delete();
            listener.onError(new IllegalStatusException("record time too short: " + duration + " ms"));
        } else {
            listener.onStop(file, duration);
        }
    }

    public interface IOnMediaRecorderListener {
        void onStart();

        void onStop(File file, long recordTime);

        void onVolumeChange(int volume);

        void onError(BaseException exception);
    }
}
