package com.mivato.message.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态。getNetType 的结果会作为 EventBusEntity 的类型发出（App），取值 1..3，
 * 与 EventBusEntity.Type 及页面直接发出的事件值不重叠。
 */
public class NetworkUtil {
    /** 无网络（App 在网络断开时也直接发出 1） */
    private static final int NET_TYPE_NONE = 1;
    private static final int NET_TYPE_WIFI = 2;
    private static final int NET_TYPE_MOBILE = 3;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_TYPE_WIFI : NET_TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
