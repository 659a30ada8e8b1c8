package com.mivato.message.util.qrcodeutil.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.mivato.message.util.qrcodeutil.manager.ConfigManager;

import java.io.IOException;
import java.util.List;

/**
 * 相机（android.hardware.Camera）：打开后把预览画到 SurfaceHolder 上，按需取一帧预览数据交给解码。
 * 取景框是预览界面中央的正方形；解码只取取景框对应的那部分预览数据。
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    /** 预览尺寸上限，太大的帧解码慢 */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Context mContext;
    private Camera mCamera;
    private boolean mPreviewing;
    /** 预览帧尺寸（相机坐标，通常是横向的） */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /** 预览界面尺寸 */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /** 竖屏时预览顺时针转 90 度显示 */
    private boolean mRotated;
    private Rect mFramingRect;

    public CameraManager(Context context, ConfigManager configManager) {
        // 配置只影响提示音和取景框的绘制，相机本身不需要
        mContext = context.getApplicationContext();
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return;
        }
        Camera camera;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("cannot open camera", e);
        }
        if (camera == null) {
            throw new IOException("no back-facing camera");
        }
        try {
            Rect surfaceFrame = holder.getSurfaceFrame();
            if (surfaceFrame != null && !surfaceFrame.isEmpty()) {
                mSurfaceWidth = surfaceFrame.width();
                mSurfaceHeight = surfaceFrame.height();
            } else {
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                mSurfaceWidth = metrics.widthPixels;
                mSurfaceHeight = metrics.heightPixels;
            }
            mRotated = mSurfaceWidth < mSurfaceHeight;

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            camera.setDisplayOrientation(mRotated ? 90 : 0);
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            camera.release();
            throw e;
        } catch (RuntimeException e) {
            camera.release();
            throw new IOException("cannot configure camera", e);
        }
        mCamera = camera;
        mFramingRect = null;
    }

    public synchronized void closeDriver() {
        if (mCamera == null) {
            return;
        }
        stopPreview();
        mCamera.release();
        mCamera = null;
        mFramingRect = null;
    }

    public synchronized boolean isOpen() {
        return mCamera != null;
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * 取下一帧预览：handler 收到 what 消息，arg1/arg2 为帧宽高，obj 为 NV21 数据。
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                handler.obtainMessage(what, mPreviewWidth, mPreviewHeight, data).sendToTarget();
            }
        });
    }

    /** 取景框在预览界面上的位置：居中的正方形，边长为短边的 5/8 */
    public synchronized Rect getFramingRect() {
        if (mCamera == null) {
            return null;
        }
        if (mFramingRect == null) {
            int side = Math.min(mSurfaceWidth, mSurfaceHeight) * 5 / 8;
            int left = (mSurfaceWidth - side) / 2;
            int top = (mSurfaceHeight - side) / 2;
            mFramingRect = new Rect(left, top, left + side, top + side);
        }
        return mFramingRect;
    }

    /** 取景框内的预览数据（亮度）；QR 码不分方向，所以不必旋转数据 */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect frame = getFramingRect();
        if (frame == null || data == null) {
            return null;
        }
        Rect rect;
        if (mRotated) {
            // 预览顺时针转 90 度显示：界面 y 对应预览 x，界面 x 反向对应预览 y
            rect = new Rect(frame.top * width / mSurfaceHeight, (mSurfaceWidth - frame.right) * height / mSurfaceWidth,
                    frame.bottom * width / mSurfaceHeight, (mSurfaceWidth - frame.left) * height / mSurfaceWidth);
        } else {
            rect = new Rect(frame.left * width / mSurfaceWidth, frame.top * height / mSurfaceHeight,
                    frame.right * width / mSurfaceWidth, frame.bottom * height / mSurfaceHeight);
        }
        if (!rect.intersect(0, 0, width, height) || rect.isEmpty()) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    /** 与预览界面宽高比最接近的尺寸，同比例时取较大的（不超过上限） */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        float target = (float) Math.max(mSurfaceWidth, mSurfaceHeight) / Math.min(mSurfaceWidth, mSurfaceHeight);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width * size.height > MAX_PREVIEW_PIXELS) {
                continue;
            }
            float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            float diff = Math.abs(ratio - target);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
