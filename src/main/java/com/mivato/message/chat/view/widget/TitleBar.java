package com.mivato.message.chat.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.message.R;

/**
 * Title bar of the screens: left image, left text, centred title, right text, right image. Each
 * side part is shown only when the layout gives it (app:leftImage, app:leftText, app:rightText,
 * app:rightImage); the title comes from app:titleText or setTitleText.
 */
public class TitleBar extends FrameLayout {
    private ImageView mIvLeft;
    private TextView mTvLeft;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ImageView mIvRight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        mIvLeft = findViewById(R.id.iv_left);
        mTvLeft = findViewById(R.id.tv_left);
        mTvTitle = findViewById(R.id.tv_title);
        mTvRight = findViewById(R.id.tv_right);
        mIvRight = findViewById(R.id.iv_right);
        // A background given in the layout wins over the default one.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.views_title_bar_background));
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTvTitle.setText(typedArray.getString(R.styleable.TitleBar_titleText));
        initText(mTvLeft, typedArray.getString(R.styleable.TitleBar_leftText));
        initText(mTvRight, typedArray.getString(R.styleable.TitleBar_rightText));
        initImage(mIvLeft, typedArray.getDrawable(R.styleable.TitleBar_leftImage));
        initImage(mIvRight, typedArray.getDrawable(R.styleable.TitleBar_rightImage));
        typedArray.recycle();
    }

    private void initText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void initImage(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    public void setLeftImageOnClickListener(View.OnClickListener onClickListener) {
        mIvLeft.setOnClickListener(onClickListener);
    }

    public void setLeftTextOnClickListener(View.OnClickListener onClickListener) {
        mTvLeft.setOnClickListener(onClickListener);
    }

    public void setRightTextOnClickListener(View.OnClickListener onClickListener) {
        mTvRight.setOnClickListener(onClickListener);
    }

    public void setRightImageOnClickListener(View.OnClickListener onClickListener) {
        mIvRight.setOnClickListener(onClickListener);
    }

    public ImageView getIvRight() {
        return mIvRight;
    }
}
