/*
 * Shows a swipeable three-page guide and then hands off to the login screen. initView looks up the
 * widgets and reads the indicator step. initData builds three pages sized to the screen and gives
 * them to GuideAdapter, and setListener ties paging to the indicator and the enter button. While
 * the user swipes, a selected-dot image slides across a row of dots, and on the last page the dots
 * give way to an enter button. Pressing it stores the "guide" preference, which SplashActivity
 * checks to skip this guide later, then opens login and closes this screen.
 */
package com.mivato.message.login.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivato.commonmodule.base.AbsMVPActivity;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.contract.IGuideContract;
import com.mivato.message.login.presenter.GuidePresenter;
import com.mivato.message.login.view.adapter.GuideAdapter;
import com.mivato.message.login.view.fragment.LoginFragment;

import java.util.ArrayList;

public class GuideActivity extends AbsMVPActivity<GuidePresenter> implements IGuideContract.IView {
    private ViewPager mVpGuide;
    private ImageView mIvSelect;
    /**
     * Horizontal pixel step between indicator dots; the selected image's left margin is always a
     * multiple of it.
     */
    private int mDistance;
    private RelativeLayout mCircleRoot;
    private TextView mTvEnter;
    /**
     * Created in initData; onPageSelected checks it for null, so a page event before the adapter
     * exists changes nothing.
     */
    private GuideAdapter mGuideAdapter;

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public int initStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void initView() {
        mVpGuide = (ViewPager) findViewByID(R.id.vp_guide);
        mIvSelect = (ImageView) findViewByID(R.id.iv_select);
        mCircleRoot = (RelativeLayout) findViewByID(R.id.rl_circle_root);
        mTvEnter = (TextView) findViewByID(R.id.tv_enter);
        // Must be read before any scroll event, since onPageScrolled multiplies by this value.
        mDistance = getResources().getDimensionPixelOffset(R.dimen.px34);
    }

    @Override
    public void setListener() {
        mVpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvSelect.getLayoutParams();
                // Position plus the fraction scrolled gives a continuous page index, so the marker
                // glides between dots instead of jumping. With a 30 px step, halfway from page 1
                // to page 2 (position 1, offset 0.5) gives a 45 px margin.
                layoutParams.leftMargin = (int) ((position + positionOffset) * mDistance);
                mIvSelect.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                if (mGuideAdapter != null) {
                    // Only the final page (index 2 with three views) swaps the dot row for the
                    // enter button; swiping back restores the dots.
                    if (position == mGuideAdapter.getCount() - 1) {
                        mCircleRoot.setVisibility(View.GONE);
                        mTvEnter.setVisibility(View.VISIBLE);
                    } else {
                        mCircleRoot.setVisibility(View.VISIBLE);
                        mTvEnter.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTvEnter.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                jump2Login();
            }
        });
    }

    private void jump2Login() {
        // Written before the finishing check, so the flag is stored even if the screen is already
        // closing.
        SharedPreferencesHelper.SINGLETON.putBoolean("guide", true);
        if (isFinishing())
            return;
        LoginFragment.start(getContext());
        finish();
    }

    @Override
    public void initData() {
        mGuideAdapter = new GuideAdapter(getViews(this));
        mVpGuide.setAdapter(mGuideAdapter);
    }

    private ArrayList<View> getViews(GuideActivity activity) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        ArrayList<View> list = new ArrayList<>();
        // Pages are inflated with no parent because GuideAdapter attaches them to the pager
        // itself.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View bigImg1 = layoutInflater.inflate(R.layout.item_rcv_guide_1, null);
        View bigImg2 = layoutInflater.inflate(R.layout.item_rcv_guide_2, null);
        View bigImg3 = layoutInflater.inflate(R.layout.item_rcv_guide_3, null);


        ImageView iv_guide1 = (ImageView) bigImg1.findViewById(R.id.iv_guide1);
        ImageView iv_guide2 = (ImageView) bigImg2.findViewById(R.id.iv_guide2);
        ImageView iv_guide3 = (ImageView) bigImg3.findViewById(R.id.iv_guide3);

        //按屏幕宽高调整控件的布局参数
        adjustBigImg(width, height, iv_guide1);
        adjustBigImg(width, height, iv_guide2);
        adjustBigImg(width, height, iv_guide3);

        list.add(bigImg1);
        list.add(bigImg2);
        list.add(bigImg3);
        return list;
    }

    /**
     * 按照比例进行处理
     */
    private void adjustBigImg(int width, int height, ImageView iv_guide1) {
        ViewGroup.LayoutParams layoutParams = iv_guide1.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1080 x 1920 screen gives
        // 1080*60/72 = 900 px wide and 1920*107/128 = 1605 px high.
        layoutParams.width = width * 60 / 72;
        layoutParams.height = height * 107 / 128;
        iv_guide1.setLayoutParams(layoutParams);
    }


    public static void start(SplashActivity splashActivity) {
        Intent intent = new Intent(splashActivity, GuideActivity.class);
        // Clearing the task takes the splash screen off the back stack, so Back from the guide
        // cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashActivity.startActivity(intent);
    }

}
