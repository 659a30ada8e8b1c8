/*
 * Draws multi-line text directly with a `Paint` instead of using a `TextView`. Text is split on
 * "\n", and each segment is wrapped by measuring pixel widths of its prefixes. It supports line
 * spacing, a maximum line count, min and max width and height, and gravity codes 0 to 3.
 * `onMeasure` first works out the width from the widest segment, capped at the screen width. It
 * then works out the height by wrapping at that width, so `mViewWidth` must be set before the
 * height is computed. `onDraw` repeats the same wrapping through `getLinePiece` and places the
 * first line by gravity. Every later line moves down by the line height plus the spacing.
 * `mPaint`, `mTextFM` and `mSignleLineHeight` are shared by measuring and drawing, and `initPaint`
 * refreshes all three.
 */
package com.mivato.message.chat.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.mivato.message.R;

/**
 * 描述 定制TextView
 */
public class MivatoTextView extends View {
    private static final String TAG = "MivatoTextView";
    //屏幕宽度
    private int mScreenWidth;
    //屏幕高度
    private int mScreenHeght;

    //字体大小
    private int mTextSize;
    //字体颜色
    private int mTextColor;
    //View宽度
    private int mViewWidth;
    //View高度
    private int mViewHeight;
    //行间距
    private int mLineSpace;
    //字体画笔
    private Paint mPaint  ;
    //字体内容
    private String mTextContent;
    //最大宽度
    private int mMaxWidth;
    //最小宽度
    private int mMinWidth;
    //最小高度
    private int mMinHeight;
    //最大高度
    private int mMaxHeight;
    //最大显示行数
    private int mMaxLines;
    //Gravity
    private int mGravity;
    /**
     * These codes are compared with the integer gravity attribute. 0, the default, leaves text at
     * the left and top padding.
     */
    private static final int CENTER_HORIZONTAL = 1;
    private static final int CENTER_VERTICAL = 2;
    private static final int CENTER = 3;
    //单行高度
    private int mSignleLineHeight;
    //当前行数
    private int mLineCount;

    public MivatoTextView(Context context) {
        this(context, null);
    }

    public MivatoTextView(Context context, AttributeSet attrs) {
        this(context,attrs,-1);
    }

    /**
     * `init` must run before `initPaint`, because the paint takes its size and color from the
     * fields that `init` reads.
     */
    public MivatoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        initPaint();
    }

    /**
     * Reuses one paint and reapplies size and color each time. Because `onDraw` calls it too, a
     * color change from `setTextColor` takes effect on the next draw.
     */
    private void initPaint() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        mPaint.setTextSize(mTextSize);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(mTextColor);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mTextFM = mPaint.getFontMetricsInt();
        // One line's height is the span from the font's top to its bottom metric. For example, top
        // -20 and bottom 5 give 25 px.
        mSignleLineHeight = Math.abs(mTextFM.top - mTextFM.bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The screen width is read again when the view is inflated, and getRealWidth uses it to cap
        // the wrap-content width.
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeght = displayMetrics.heightPixels;

    }

    /**
     * Sizes that are not set default to 0, and the measure clamps treat 0 as "no limit".
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MivatoTextView);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        //字体大小，默认16sp
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.MivatoTextView_textSize,(int)sp2px(context,16));
        //最大宽度
        mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.MivatoTextView_maxWidth, 0);
        //文字位置，默认左对齐
        mGravity = typedArray.getInteger(R.styleable.MivatoTextView_gravity, 0);
        //最大高度
        mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.MivatoTextView_maxHeight, 0);
        //最小高度
        mMinHeight = typedArray.getDimensionPixelSize(R.styleable.MivatoTextView_minHeight, 0);
        //最小宽度
        mMinWidth = typedArray.getDimensionPixelSize(R.styleable.MivatoTextView_minWidth, 0);
        // 默认黑色
        mTextColor = typedArray.getColor(R.styleable.MivatoTextView_textColor,0xFF000000);
        //默认显示文字
        mTextContent = typedArray.getString(R.styleable.MivatoTextView_text);

        // 行间距，默认为0
        mLineSpace = typedArray.getDimensionPixelSize(R.styleable.MivatoTextView_lineSpace,0);
        //最大显示行数
        mMaxLines = typedArray.getInteger(R.styleable.MivatoTextView_maxLines, 0);
        // Returns the attribute array to the system after all values have been read.
        typedArray.recycle();
    }

    //将SP转成为PX
    private float sp2px(Context context, int sp) {
        // For example, with a scaled density of 2, the 16sp default becomes 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured first because the height step wraps lines at `mViewWidth`.
        mViewWidth = getViewWidth(widthMeasureSpec);
        mViewHeight = getViewHeight(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    private int getViewHeight(int heightMeasureSpec) {
        int returnHeight = 0;
        // Empty or null text measures as 0 high, and the min and max heights are not applied.
        if (TextUtils.isEmpty(mTextContent)) {
            return 0;
        }
        int measureHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (measureHeightMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                if (!TextUtils.isEmpty(mTextContent)) {
                    returnHeight = (int) getRealHeight();
                }
                break;
            // An exact height is kept as given. `getRealHeight` still runs so that `mLineCount`
            // matches the current text and width.
            case MeasureSpec.EXACTLY:
                // 计算行数
                getRealHeight();
                returnHeight = measureHeightSize;
                break;
        }
        // Min is applied before max, so max wins when they conflict. For example, content 60 with
        // min 80 and max 70 becomes 80 and then 70.
        returnHeight = (mMinHeight == 0 || returnHeight >= mMinHeight) ? returnHeight : mMinHeight;
        returnHeight = (mMaxHeight == 0 || returnHeight <= mMaxHeight) ? returnHeight : mMaxHeight;
        return returnHeight;
    }

    //计算实际总高度
    private float getRealHeight() {
        // Adds the wrapped lines of every segment, then applies the `maxLines` cap.
        int lineCount = 0;
        // `split` drops trailing empty strings, so text ending in "\n" gets no extra line.
        String[] allContentText = mTextContent.split("\n");
        for (int i = 0; i < allContentText.length; i++) {
            String currentPageContent = allContentText[i];
            // The wrap width is the measured view width minus horizontal padding.
            double ceil = getWrappedLineCount(currentPageContent, mViewWidth - getPaddingRight() - getPaddingLeft());
            if (ceil >= 1) {
                // For example, a 250px segment with a 100px wrap width takes at least ceil(2.5) = 3 lines,
                // and an empty segment still takes 1.
                lineCount += ceil;
            } else {
                lineCount ++;
            }
        }
        // A `maxLines` of 0 means no cap; otherwise, for example, 7 lines with `maxLines` 5 count
        // as 5.
        lineCount = (mMaxLines == 0 || lineCount <= mMaxLines) ? lineCount : mMaxLines;
        // This count is what `getLineCount` reports.
        mLineCount = lineCount;
        // 总高度 = 文字高度 + padding + 行间距
        float viewHeight = mSignleLineHeight * lineCount + mLineSpace * (lineCount - 1) + getPaddingBottom() + getPaddingTop();
        // For example, 3 lines of 25 px with 4 px spacing and 10 px top and bottom padding give 75
        // + 8 + 20 = 103.
        return  viewHeight;
    }

    private int getViewWidth(int widthMeasureSpec) {
        int returnWidth = 0;
        if (TextUtils.isEmpty(mTextContent)) {
            // Empty text gives width 0 before min and max width are applied.
            return 0;
        }
        int WidthMeasuredSize = MeasureSpec.getSize(widthMeasureSpec);
        int WidthMeasuredMode = MeasureSpec.getMode(widthMeasureSpec);

        switch (WidthMeasuredMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                if (!TextUtils.isEmpty(mTextContent)) {
                    // The content width from `getRealWidth` plus horizontal padding.
                    returnWidth = (int)(getRealWidth() + getPaddingLeft()  +getPaddingRight()) ;
                    if (WidthMeasuredMode == MeasureSpec.AT_MOST) {
                        // Under `AT_MOST` the parent's limit caps the width. `UNSPECIFIED` is
                        // limited only by the screen cap inside `getRealWidth`.
                        returnWidth = Math.min(returnWidth, WidthMeasuredSize);
                    }
                }
                break;
            case MeasureSpec.EXACTLY:
                returnWidth = WidthMeasuredSize;
                break;
        }
        // Clamped the same way as the height: min first, then max, with 0 meaning no limit.
        returnWidth = (mMinWidth == 0 || returnWidth >= mMinWidth) ? returnWidth : mMinWidth;
        returnWidth = (mMaxWidth == 0 || returnWidth <= mMaxWidth) ? returnWidth : mMaxWidth;
        return returnWidth;
    }

    private int getRealWidth() {
        int returnTextContentWidth = 0;
        // 按照换行符分割获取每一页的文字
        String[] allTextContent = mTextContent.split("\n");
        for (int i = 0; i < allTextContent.length; i++) {
            String currentTextContent = allTextContent[i];
            // 获取每页文字的宽度
            float currentTextContentWidth = mPaint.measureText(currentTextContent, 0, currentTextContent.length());
            // The widest unwrapped segment sets the content width.
            returnTextContentWidth = (int) Math.max(returnTextContentWidth, currentTextContentWidth);
        }
        //宽度大于屏幕宽度的时候，强制折行
        if (returnTextContentWidth > mScreenWidth - getPaddingRight() - getPaddingLeft()) {
            // For example, a 1080 px screen with 20 px padding on each side caps the content at
            // 1040 px, and longer segments then wrap.
            returnTextContentWidth = mScreenWidth - getPaddingRight() - getPaddingLeft();
        }
        return returnTextContentWidth;
    }

    //获取最大内容区域
    private int getMaxContentWidth(){
        //获取所有内容占得最大宽度
        float maxTextContentWidth = 0;
        //当前可容纳文本显示的宽度，去掉paddingLeft和paddingRight
        float currentContainTextViewWidth = (float) (mViewWidth - getPaddingRight() - getPaddingLeft());
        // Wraps every segment at the available width and returns the widest wrapped piece. Drawing
        // uses this to center the text.
        String[] allTextContent = mTextContent.split("\n");
        for (int i = 0; i < allTextContent.length; i++) {
            String currentTextContent = allTextContent[i];
            // Empty segments are skipped because they draw nothing.
            if (TextUtils.isEmpty(currentTextContent)) {
                continue;
            }
            //折断行数
            int nowTextLineCount = getWrappedLineCount(currentTextContent, (int) currentContainTextViewWidth);
            for (int j = 0; j < nowTextLineCount; j++) {
                //从文字开头起到最后一个字全部在屏幕能容纳的位置
                String fitStringArea = getLinePiece(currentTextContent, (int) currentContainTextViewWidth);
                float textLineWidth1 = mPaint.measureText(fitStringArea,0, fitStringArea.length());
                // Keeps the widest wrapped piece found so far.
                maxTextContentWidth = (int) Math.max(textLineWidth1, maxTextContentWidth);
                // 剩余文字
                currentTextContent = currentTextContent.substring(fitStringArea.length());
            }
        }
        return (int) maxTextContentWidth;
    }
    private Paint.FontMetricsInt mTextFM;
    @Override
    protected void onDraw(Canvas canvas) {
        // With no text there is nothing to draw.
        if(mTextContent == null || mTextContent.length()<=0){
            return;
        }
        //设置文字的基本信息
        initPaint();

        //纵方向偏移量
        int upOffset = 0;

        //实时获取View高度
        float realHeight = getRealHeight();

        //左边和上边看作起始坐标原点(0,0)
        float startX = 0;

        //获取可容纳文本的宽度
        float currentContainTextViewWidth = (float) (mViewWidth - getPaddingRight() - getPaddingLeft());

        //获取最大文本内容宽度
        int maxTextContentWidth = getMaxContentWidth();

        //左偏移加上左边距
        startX += getPaddingLeft();

        // `upOffset` moves from a line's top to its text baseline. For example, top -20 and bottom
        // 5 give 12 + 12 - 5 = 19 px below the line top.
        float startY = 0;
        //纵向偏移
        upOffset = mSignleLineHeight / 2 + (mTextFM.bottom - mTextFM.top) / 2 - mTextFM.bottom;
        //上偏移=纵向偏移+paddingTop
        startY += upOffset + getPaddingTop();

        //按照换行分割，便于取出一页文字内容
        String[] allTextContent = mTextContent.split("\n");
        // Gravity is decided only on the first piece of the first segment. Later lines keep that x
        // and step down from that y.
        for (int i = 0; i < allTextContent.length; i++) {
            //获取当前遍历到的一页文字内容
            String currentTextContent = allTextContent[i];
            // An empty segment still takes up one line of height plus spacing.
            if (TextUtils.isEmpty(currentTextContent)) {
                //校准当前的Y坐标
                startY += mSignleLineHeight + mLineSpace;
                continue;
            }
            //折断行数
            int nowTextLineCount = getWrappedLineCount(currentTextContent, (int) currentContainTextViewWidth);

            //在最大内容宽度空间内折行，生成行数
            for (int j = 0; j < nowTextLineCount; j++) {
                //从文字开头起到最后一个字全部在屏幕能容纳的位置
                String fitStringArea = getLinePiece(currentTextContent, (int) currentContainTextViewWidth);
                //获取当前折行之后的一个文字宽度
                float fitStringAreaWidth = mPaint.measureText(fitStringArea, 0, fitStringArea.length());

                //文字顶点坐标
                if (i == 0 && j == 0) {
                    //第一个字
                    if (allTextContent.length + nowTextLineCount - 1 > 1) {
                        //如果总行数超过1行,哪边对齐的属性就给哪边对齐
                        switch (mGravity) {
                            // For several lines, the block is centered on its widest wrapped piece
                            // and every line starts at the same x. For example, a 400 px view with
                            // a 300 px widest piece starts at 50. This only applies when the first
                            // piece is narrower than the available width.
                            case CENTER_HORIZONTAL:
                                if (currentContainTextViewWidth - fitStringAreaWidth > 0) {
                                    startX =  (mViewWidth / 2 - maxTextContentWidth / 2);
                                }
                                break;
                            case CENTER_VERTICAL:
                                // Vertical centering applies only when the text is shorter than
                                // the view. For example, a 200 px view with 103 px of text puts
                                // the first line's top at 48.5, and the first baseline sits
                                // `upOffset` below that.
                                if (realHeight > 0 && realHeight < mViewHeight) {
                                    startY = mViewHeight / 2 - realHeight / 2 + upOffset;
                                }
                                break;
                            case CENTER:
                                if (realHeight > 0 && realHeight < mViewHeight) {
                                    startY = mViewHeight / 2 - realHeight / 2 + upOffset;
                                }
                                if (currentContainTextViewWidth - fitStringAreaWidth > 0) {
                                    startX = (mViewWidth / 2 - maxTextContentWidth / 2);
                                }
                            case 0:
                                //左对齐，不变
                        }
                    } else {
                        //如果就一行文字，就直接对其中心位置
                        switch (mGravity) {
                            // A single line is centered on its own measured width.
                            case CENTER_HORIZONTAL:
                                startX = mViewWidth / 2 - fitStringAreaWidth / 2;
                                break;
                            case CENTER_VERTICAL:
                                startY = mViewHeight / 2 - mSignleLineHeight / 2 + upOffset;
                                break;
                            case CENTER:
                                startX = mViewWidth / 2 - fitStringAreaWidth / 2;
                                startY = mViewHeight / 2 - mSignleLineHeight / 2 + upOffset;
                            case 0:
                                //左对齐，不变
                        }
                    }
                }
                //绘制文字
                canvas.drawText(fitStringArea, startX, startY, mPaint);
                //获取除去已绘制内容的剩余文本
                currentTextContent = currentTextContent.substring(fitStringArea.length());
                //校准当前的Y坐标
                startY = startY + mSignleLineHeight + mLineSpace;
            }

        }
    }

    /**
     * Returns the longest prefix that fits `width`, but never less than one code point. Because of
     * that, wrapping always moves forward even when no character fits. A surrogate pair is kept
     * whole.
     */
    private String getLinePiece(String textContent, int width) {
        String piece = width > 0 ? getTextByIndex(textContent, width) : "";
        if (piece.isEmpty() && !textContent.isEmpty()) {
            piece = textContent.substring(0, Character.charCount(textContent.codePointAt(0)));
        }
        return piece;
    }

    /**
     * Cuts off pieces until the text is used up and counts them. The loop always ends because each
     * piece is non-empty; empty text gives 0.
     */
    private int getWrappedLineCount(String textContent, int width) {
        int count = 0;
        while (!textContent.isEmpty()) {
            textContent = textContent.substring(getLinePiece(textContent, width).length());
            count++;
        }
        return count;
    }

    /**
     * 二分查找能放进给定宽度的最长开头文字
     *
     */
    private String getTextByIndex(String textContent,  int canContainTextViewWidth) {
        // Binary-searches the prefix length. A prefix that is too wide moves `right` down, a
        // narrower one moves `left` up, and an exact width match stops at once. `isCut` records
        // whether the last prefix measured was too wide; if so, one trailing character is removed.
        // For example, with six 10 px characters and width 35, the prefixes tried have widths 30,
        // 50 and 40, and "abcd" then becomes "abc".
        int left = 0;
        int right = textContent.length();
        //绘制部分
        String middle = "";
        boolean isCut = false;
        while (left <= right) {
            middle = textContent.substring(0, (left + right) / 2);
            float fl = mPaint.measureText(middle, 0, middle.length());
            if (fl > canContainTextViewWidth) {
                right = (left + right) / 2 - 1;
                isCut = true;
            } else if (fl < canContainTextViewWidth) {
                left = (left + right) / 2 + 1;
                isCut = false;
            } else {
                isCut = false;
                break;
            }
        }
        if (isCut) {
            middle = middle.substring(0, middle.length() - 1);
        }
        return middle;
    }


    /**
     * 设置textSize，单位px
     */
    public void setTextSize(int textSize ){
        // The value is taken as raw pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    /**
     * 设置textSize
     * @param unit 单位
     * @param textSize 大小
     */
    public void setTextSize(int unit, int textSize) {
        // Converts from the given unit to pixels and rebuilds the paint metrics. It relayouts
        // because line height and widths change.
        this.mTextSize = (int) TypedValue.applyDimension(unit, textSize, getResources().getDisplayMetrics());
        initPaint();
        requestLayout();
        invalidate();
    }

    /**
     * 设置文本颜色
     * @param textColor
     */
    public void setTextColor(int textColor){
        this.mTextColor = textColor;
        // Only a redraw is needed, since color does not affect size. `onDraw` applies the new
        // color through `initPaint`.
        invalidate();
    }

    public void setText(String mText) {
        this.mTextContent = mText;
        // Relayout is required because both width and height depend on the text.
        requestLayout();
        invalidate();
    }

    public CharSequence getText(){
        return mTextContent;
    }

    public int getLineCount(){
        // The count from the last `getRealHeight` run during measure or draw, after the `maxLines`
        // cap. It is 0 before the first run.
        return mLineCount;
    }

    public float getTextSize(){
        return mTextSize;
    }
}
