package com.mivato.commonmodule.rcvdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

/**
 * 分组标题（如字母）：每组第一个条目上方留出标题高度并画出组名，列表顶部悬停当前组的标题，
 * 下一组标题到达时把它顶上去。组名由 getStickyHeaderName 给出，null 表示该条目没有标题。
 */
public abstract class StickyDecoration extends RecyclerView.ItemDecoration {
    private int mHeight;
    private int mPaddingLeft;
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickyDecoration() {
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    public abstract String getStickyHeaderName(int position);

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    public void setTextColor(int textColor) {
        mTextPaint.setColor(textColor);
    }

    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
    }

    public void setPaddingLeft(int paddingLeft) {
        mPaddingLeft = paddingLeft;
    }

    private boolean isGroupStart(int position) {
        String name = getStickyHeaderName(position);
        if (name == null) {
            return false;
        }
        return position == 0 || !TextUtils.equals(name, getStickyHeaderName(position - 1));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
            outRect.set(0, mHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemCount = state.getItemCount();
        boolean stickyDrawn = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = getStickyHeaderName(position);
            if (name == null) {
                continue;
            }
            int childTop = child.getTop() + Math.round(child.getTranslationY());
            if (!stickyDrawn) {
                // 最上面可见条目所在组的标题悬停在顶部；下一组开始时被顶上去
                stickyDrawn = true;
                int top = Math.max(parent.getPaddingTop(), isGroupStart(position) ? childTop - mHeight : parent.getPaddingTop());
                int bottom = top + mHeight;
                int childBottom = child.getBottom() + Math.round(child.getTranslationY());
                if (position + 1 < itemCount && isGroupStart(position + 1) && childBottom < bottom) {
                    bottom = childBottom;
                    top = bottom - mHeight;
                }
                drawHeader(c, parent, top, bottom, name);
            } else if (isGroupStart(position)) {
                drawHeader(c, parent, childTop - mHeight, childTop, name);
            }
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent, int top, int bottom, String name) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        c.drawRect(left, top, right, bottom, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        c.drawText(name, left + mPaddingLeft, baseline, mTextPaint);
    }
}
