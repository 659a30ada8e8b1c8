package com.mivato.message.chat.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.mivato.message.R;

/**
 * On/off switch drawn as a rounded track with a round thumb. A click toggles it and reports the
 * change as coming from the user; setChecked reports it as not coming from the user.
 */
public class SwitchButton extends View {
    private boolean mChecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private final int mOnColor;
    private final int mOffColor;
    private final int mThumbColor;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOnColor = ContextCompat.getColor(context, R.color.views_switch_on_color);
        mOffColor = ContextCompat.getColor(context, R.color.views_switch_off_color);
        mThumbColor = ContextCompat.getColor(context, R.color.views_switch_thumb_color);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a size from the layout the switch is 48dp x 28dp.
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2;
        mPaint.setColor(mChecked ? mOnColor : mOffColor);
        mRectF.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        // The thumb sits at the right end when checked and at the left end otherwise, inset by
        // 2dp.
        float inset = 2 * getResources().getDisplayMetrics().density;
        float thumbRadius = radius - inset;
        float centerX = mChecked ? left + width - radius : left + radius;
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(centerX, top + radius, thumbRadius, mPaint);
    }

    @Override
    public boolean performClick() {
        setChecked(!mChecked, true);
        return super.performClick();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * The listener hears only real changes; setting the state it already has reports nothing.
     */
    private void setChecked(boolean checked, boolean isFromUser) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(checked, isFromUser);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked, boolean isFromUser);
    }
}
