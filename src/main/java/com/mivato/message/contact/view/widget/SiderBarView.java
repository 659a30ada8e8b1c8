/*
 * Draws a vertical column of index letters, one per fixed-height cell, and turns touches on it
 * into letter selections for a SideBarTouchListener. Cell i spans y from i*mSingleLetterHeight to
 * (i+1)*mSingleLetterHeight, and both onDraw and onTouchEvent use that layout, so changing the
 * cell height moves drawing and hit-testing together. setLetters replaces the column and redraws
 * it; with an empty column, touches go unhandled.
 */
package com.mivato.message.contact.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.mivato.message.R;

import java.util.List;

public class SiderBarView extends View {

    /**
     * Default column of A to Z plus "#"; setLetters replaces it as a whole.
     */
    private String[] mLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint mPaint;
    private String mTouchLetter;
    private SideBarTouchListener mTouchListener;
    private boolean mCurrentIsTouch;
    /**
     * Height of one letter cell in pixels, read once from the px32 dimension when the view is
     * built; getRealHeight multiplies it by the letter count.
     */
    private int mSingleLetterHeight = getResources().getDimensionPixelOffset(R.dimen.px32);
    /**
     * When false, move events are refused, so only the press itself selects a letter.
     */
    private boolean mScrollable = true;

    public SiderBarView(Context context) {
        this(context, null);
    }

    public SiderBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SiderBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        //抗锯齿
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(sp(10));
        mPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mLetters.length; i++) {
            String letter = mLetters[i];
            //1.要测量文字
            Rect bound = new Rect();
            mPaint.getTextBounds(letter, 0, letter.length(), bound);
            float textwidth = bound.width();
            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float x = getPaddingLeft() + (availableWidth - textwidth) / 2;
            //文字要画在每个字母格的正中间
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // Baseline that centers the glyph vertically in cell i: the cell center plus half the
            // font height, minus the descent. For example, with a 32 px cell, i = 0, top = -10 and
            // bottom = 3, y = 0 + 16 + 6.5 - 3 = 19.5.
            float y = ((i * mSingleLetterHeight) + (mSingleLetterHeight / 2) + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
            mPaint.setTextSize(sp(10));
            mPaint.setColor(Color.BLACK);

            canvas.drawText(letter, x, y, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mCurrentIsTouch = false;
                if (mTouchListener != null) {
                    // On release the last touched letter is reported again, with updateIndex false
                    // and offset 0.
                    mTouchListener.onTouch(mTouchLetter, false, 0);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (event.getAction() == MotionEvent.ACTION_MOVE && !mScrollable) {
                    return false;
                }
                float x = event.getRawX();
                float y = event.getRawY();
                // Raw coordinates are compared with the view's on-screen rectangle so that a
                // finger dragged outside the column is ignored; returning false on a down event
                // means the framework stops sending that gesture here.
                RectF rectF = calculateViewScreenLocation(this);
                if (!rectF.contains(x, y)) {
                    return false;
                }
                if (mLetters.length == 0) {
                    return false;
                }
                // The local y divided by the cell height picks the cell, which is then clamped to
                // the list; with 32 px cells, y = 70 gives index 2, the letter C by default.
                int touchIndex = (int) event.getY() / mSingleLetterHeight;
                if (touchIndex < 0) {
                    touchIndex = 0;
                }
                if (touchIndex > mLetters.length - 1) {
                    touchIndex = mLetters.length - 1;
                }
                mTouchLetter = mLetters[touchIndex];
                mCurrentIsTouch = true;
                if (mTouchListener != null) {
                    int index;
                    if (touchIndex == 0) {
                        // The offset runs from the bottom of the view to the touched cell's
                        // center; with 27 cells of 32 px in an 864 px view, index 2 gives 864 - 64
                        // - 16 = 784, and the last cell gives 16.
                        index = getHeight() - mSingleLetterHeight / 2;
                    } else if (touchIndex == mLetters.length - 1) {
                        index = mSingleLetterHeight / 2;
                    } else {
                        index = getHeight() - mSingleLetterHeight * touchIndex - mSingleLetterHeight / 2;
                    }
                    mTouchListener.onTouch(mTouchLetter, true, index);
                }
                break;
        }
        return true;
    }

    private RectF calculateViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        // Left, top, right and bottom on screen, sized by the view's current width and height.
        return new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    private float sp(int i) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, i, getResources().getDisplayMetrics());
    }

    public void setOnSideBarTouchListener(SideBarTouchListener listener) {
        mTouchListener = listener;
    }

    public int getRealHeight() {
        return mSingleLetterHeight * mLetters.length;
    }

    public void setLetters(List<String> letters) {
        // Stored as a new array, and invalidate makes onDraw paint the new letters; the cell
        // height stays the same.
        mLetters = letters.toArray(new String[0]);
        invalidate();
    }

    public interface SideBarTouchListener {
        /**
         * @param updateIndex  是否正在触摸
         * @param letter       字母
         * @param scrollOffset 偏移
         */
        void onTouch(String letter, Boolean updateIndex, int scrollOffset);
    }


    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

}
