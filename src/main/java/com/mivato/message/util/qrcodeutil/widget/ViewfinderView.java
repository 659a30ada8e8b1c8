package com.mivato.message.util.qrcodeutil.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mivato.message.util.qrcodeutil.camera.CameraManager;
import com.mivato.message.util.qrcodeutil.manager.ConfigManager;

/**
 * 取景器：盖在预览上，取景框外半透明遮罩，框的四角用反应色，框内一条上下扫动的扫描线。
 */
public class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final long ANIMATION_DELAY = 20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mLineRect = new Rect();
    private CameraManager mCameraManager;
    private ConfigManager mConfigManager;
    private int mScanLineTop = -1;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
        mScanLineTop = -1;
        invalidate();
    }

    public void setConfigManager(ConfigManager configManager) {
        mConfigManager = configManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCameraManager == null) {
            return;
        }
        Rect frame = mCameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float density = getResources().getDisplayMetrics().density;

        // 遮罩
        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        // 四角
        int reactColor = mConfigManager != null ? mConfigManager.getReactColor() : 0xff327af3;
        int cornerLength = frame.width() / 12;
        int cornerWidth = (int) (4 * density);
        mPaint.setColor(reactColor);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, mPaint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, mPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, mPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, mPaint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, mPaint);

        // 扫描线：从框顶移到框底后重新开始
        if (mScanLineTop < frame.top || mScanLineTop >= frame.bottom) {
            mScanLineTop = frame.top;
        }
        Bitmap lineBitmap = mConfigManager != null ? mConfigManager.getScanLineBitmap() : null;
        if (lineBitmap != null && lineBitmap.getWidth() > 0) {
            int lineHeight = lineBitmap.getHeight() * frame.width() / lineBitmap.getWidth();
            mLineRect.set(frame.left, mScanLineTop, frame.right, Math.min(mScanLineTop + lineHeight, frame.bottom));
            canvas.drawBitmap(lineBitmap, null, mLineRect, null);
        } else {
            mLineRect.set(frame.left, mScanLineTop, frame.right, Math.min(mScanLineTop + (int) (2 * density), frame.bottom));
            canvas.drawRect(mLineRect, mPaint);
        }
        mScanLineTop += Math.max(1, (int) (3 * density));

        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
