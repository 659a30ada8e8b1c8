package com.mivato.message.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 同一容器内的 Fragment 切换：add 加入，show 显示一个并隐藏同容器的其它 Fragment。
 * 事务立即执行，之后的 isAdded() 判断才可靠。
 */
public class FragmentUtil {

    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        if (fragment.isAdded()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .commitNowAllowingStateLoss();
    }

    public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        showFragment(activity, containerId, fragment, null);
    }

    /**
     * 带参数显示：未加入的 Fragment 带着参数加入；已加入的只换上新参数并显示，视图不重建
     * （其 initView 只执行一次，之后的变化由 Fragment 自己跟随）。
     */
    public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment, Bundle args) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment other : fragmentManager.getFragments()) {
            if (other != fragment && other.getId() == containerId && other.isAdded() && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        if (args != null) {
            if (fragment.getArguments() != null && fragment.isStateSaved()) {
                fragment.getArguments().clear();
                fragment.getArguments().putAll(args);
            } else {
                fragment.setArguments(args);
            }
        }
        if (!fragment.isAdded()) {
            transaction.add(containerId, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
