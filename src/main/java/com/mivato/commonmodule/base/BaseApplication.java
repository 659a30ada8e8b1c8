package com.mivato.commonmodule.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Application 基类：提供全局实例，并通过生命周期回调记录存活的 Activity（最近创建或恢复的在最后）。
 */
public class BaseApplication extends Application {
    private static BaseApplication sInstance;
    private final LinkedList<Activity> mActivities = new LinkedList<>();

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (mActivities) {
                    mActivities.remove(activity);
                }
            }
        });
    }

    private void moveToTop(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
            mActivities.addLast(activity);
        }
    }

    /**
     * 最上层（最近创建或恢复、且未在结束中）的 Activity；它不是 FragmentActivity 或没有 Activity 时返回 null
     */
    public FragmentActivity getTopActivity() {
        synchronized (mActivities) {
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                Activity activity = mActivities.get(i);
                if (activity.isFinishing()) {
                    continue;
                }
                return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
            }
        }
        return null;
    }

    /**
     * 结束所有 Activity
     */
    public void exit() {
        ArrayList<Activity> activities;
        synchronized (mActivities) {
            activities = new ArrayList<>(mActivities);
            mActivities.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
