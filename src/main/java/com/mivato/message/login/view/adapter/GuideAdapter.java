/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each view is attached when its page is
 * created and detached when the page is destroyed, so the same view objects are reused on every
 * visit.
 */
package com.mivato.message.login.view.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GuideAdapter extends PagerAdapter{
    private ArrayList<View> mViews;

    public GuideAdapter(ArrayList<View> views) {
        mViews = views;
    }


    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page's key object is the view itself, so an identity comparison is enough.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //记住，这段代码是必须的
        View child = mViews.get(position);
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,@NonNull Object object) {
        container.removeView((View) object);
    }
}
