package com.mivato.message.util.qrcodeutil.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mivato.message.util.qrcodeutil.ICaptureView;
import com.mivato.message.util.qrcodeutil.camera.CameraManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码主流程（主线程）：开始预览，把一帧帧预览数据交给解码线程，
 * 解不出就再取下一帧，解出后把 Result 交给 ICaptureView.handleDecode。
 */
public class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final ICaptureView mCaptureView;
    private final CameraManager mCameraManager;
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;
    /** 解码成功或已退出后不再取帧 */
    private boolean mScanning = true;

    public CaptureHandler(ICaptureView captureView, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        mCaptureView = captureView;
        mCameraManager = cameraManager;
        mDecodeThread = new HandlerThread("QRCodeDecode");
        mDecodeThread.start();
        mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper(), this, cameraManager);
        if (cameraManager != null) {
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DECODE_SUCCEEDED:
                if (mScanning) {
                    mScanning = false;
                    mCaptureView.handleDecode((Result) msg.obj);
                }
                break;
            case DECODE_FAILED:
                if (mScanning && mCameraManager != null) {
                    mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    /** 停止预览和解码线程，等解码线程结束（最多 500 ms）后返回 */
    public void quitSynchronously() {
        mScanning = false;
        if (mCameraManager != null) {
            mCameraManager.stopPreview();
        }
        mDecodeThread.quit();
        try {
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /** 解码线程上的 Handler：只认 QR 码 */
    private static class DecodeHandler extends Handler {
        private final Handler mCaptureHandler;
        private final CameraManager mCameraManager;
        private final MultiFormatReader mReader = new MultiFormatReader();

        DecodeHandler(Looper looper, Handler captureHandler, CameraManager cameraManager) {
            super(looper);
            mCaptureHandler = captureHandler;
            mCameraManager = cameraManager;
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            mReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != DECODE) {
                return;
            }
            Result result = null;
            LuminanceSource source = mCameraManager.buildLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2);
            if (source != null) {
                try {
                    result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // 这一帧里没有可识别的二维码
                } finally {
                    mReader.reset();
                }
            }
            if (result != null) {
                mCaptureHandler.obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                mCaptureHandler.obtainMessage(DECODE_FAILED).sendToTarget();
            }
        }
    }
}
