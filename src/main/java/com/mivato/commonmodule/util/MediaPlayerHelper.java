package com.mivato.commonmodule.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 播放音频文件（同一时间只播放一个）。回调在主线程。
 */
public enum MediaPlayerHelper {
    SINGLETON;

    private static final long PROGRESS_INTERVAL = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private IOnMediaPlayerListener mListener;
    private int mBufferPercent;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || mListener == null) {
                return;
            }
            int duration = mMediaPlayer.getDuration();
            int position = mMediaPlayer.getCurrentPosition();
            int width = mMediaPlayer.getVideoWidth();
            int height = mMediaPlayer.getVideoHeight();
            int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
            int positionWidth = duration > 0 ? (int) ((long) width * position / duration) : 0;
            int positionHeight = duration > 0 ? (int) ((long) height * position / duration) : 0;
            mListener.onProgress(progress, mBufferPercent, position, duration, width, height, positionWidth, positionHeight);
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * 停止当前播放（不回调），开始播放 path
     */
    public void playMusic(String path, IOnMediaPlayerListener listener) {
        stop();
        mListener = listener;
        mBufferPercent = 0;
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    mp.start();
                    if (mListener != null) {
                        mListener.onStart(mp.getDuration());
                    }
                    mHandler.post(mProgressRunnable);
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    mBufferPercent = percent;
                    if (mListener != null) {
                        mListener.onBufferingUpdate(percent);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    IOnMediaPlayerListener l = mListener;
                    stop();
                    if (l != null) {
                        l.onComplete();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mMediaPlayer) {
                        notifyError();
                    }
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            notifyError();
        }
    }

    private void notifyError() {
        IOnMediaPlayerListener l = mListener;
        stop();
        if (l != null) {
            l.onError();
        }
    }

    /**
     * 停止并释放当前播放，不回调
     */
    public void stop() {
        mHandler.removeCallbacks(mProgressRunnable);
        mListener = null;
        MediaPlayer player = mMediaPlayer;
        mMediaPlayer = null;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            player.release();
        }
    }

    public interface IOnMediaPlayerListener {
        void onStart(int duration);

        /**
         * @param progress              播放进度百分比
         * @param bufferProgress        缓冲百分比
         * @param currentPositionWidth  视频宽度按播放进度的比例值（音频为 0）
         * @param currentPositionHeight 视频高度按播放进度的比例值（音频为 0）
         */
        void onProgress(int progress, int bufferProgress, int currentPosition, int duration, int surfaceWidth, int surfaceHeight, int currentPositionWidth, int currentPositionHeight);

        void onBufferingUpdate(int percent);

        void onComplete();

        void onError();
    }
}
