package com.mivato.commonmodule.util.permissionutil;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过一个无界面的 Fragment 申请运行时权限。已全部授予时直接回调 onSuccess。
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    public static void requestPermission(FragmentManager fragmentManager, IOnRequestPermissionResultCallBack callBack, String... permissions) {
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.request(permissions, callBack);
    }

    /**
     * 无界面的 Fragment，按请求码保存回调
     */
    public static class PermissionFragment extends Fragment {
        private final SparseArray<IOnRequestPermissionResultCallBack> mCallBacks = new SparseArray<>();
        private final SparseArray<String[]> mPermissions = new SparseArray<>();
        private int mNextRequestCode = 1;

        void request(String[] permissions, IOnRequestPermissionResultCallBack callBack) {
            List<String> notGranted = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(permission);
                }
            }
            if (notGranted.isEmpty()) {
                callBack.onSuccess();
                return;
            }
            int requestCode = mNextRequestCode;
            mNextRequestCode = mNextRequestCode >= 0xFF ? 1 : mNextRequestCode + 1;
            String[] requested = notGranted.toArray(new String[0]);
            mCallBacks.put(requestCode, callBack);
            mPermissions.put(requestCode, requested);
            requestPermissions(requested, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            IOnRequestPermissionResultCallBack callBack = mCallBacks.get(requestCode);
            String[] requested = mPermissions.get(requestCode);
            mCallBacks.remove(requestCode);
            mPermissions.remove(requestCode);
            if (callBack == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            if (permissions.length == 0 && requested != null) {
                // 请求被打断时结果为空，视为全部被拒绝
                for (String permission : requested) {
                    denied.add(permission);
                }
            }
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                callBack.onSuccess();
            } else {
                callBack.onFailure(denied);
            }
        }
    }
}
