package com.mivato.commonmodule.util.activityresultutil;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

/**
 * 通过一个无界面的 Fragment 启动 Activity，并把结果交给回调，调用方无需重写 onActivityResult
 */
public class ActivityResultUtil {
    private static final String TAG = "ActivityResultUtil";
    /**
     * 自动分配的请求码从这里开始（support Fragment 的请求码只能用低 16 位）
     */
    private static final int AUTO_REQUEST_CODE_START = 0xF000;
    private static int sNextRequestCode = AUTO_REQUEST_CODE_START;

    public static void startActivityForResult(FragmentActivity activity, Intent intent, OnActivityResultCallBack callBack) {
        int requestCode = sNextRequestCode;
        sNextRequestCode = sNextRequestCode >= 0xFFFF ? AUTO_REQUEST_CODE_START : sNextRequestCode + 1;
        startActivityForResult(activity, intent, requestCode, callBack);
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, int requestCode, OnActivityResultCallBack callBack) {
        getFragment(activity).startForResult(intent, requestCode, callBack);
    }

    private static ResultFragment getFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * 无界面的 Fragment，按请求码保存回调
     */
    public static class ResultFragment extends Fragment {
        private final SparseArray<OnActivityResultCallBack> mCallBacks = new SparseArray<>();

        void startForResult(Intent intent, int requestCode, OnActivityResultCallBack callBack) {
            mCallBacks.put(requestCode, callBack);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            OnActivityResultCallBack callBack = mCallBacks.get(requestCode);
            mCallBacks.remove(requestCode);
            if (callBack != null) {
                callBack.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
