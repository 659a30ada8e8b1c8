package com.mivato.message.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {

    /** 取消 id 对应的通知（聊天通知的 id 是对方登录名或群 localpart 的 hashCode） */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
