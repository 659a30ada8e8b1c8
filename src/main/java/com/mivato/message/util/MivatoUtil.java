package com.mivato.message.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MivatoUtil {

    /** 头像等图片：model 可以是网络地址、本地路径或 drawable 资源 id */
    public static void loadHeadImg(Context context, Object model, ImageView imageView) {
        ImageLoadUtil.SINGLETON.loadImage(context, model, imageView);
    }

    /**
     * 弹窗定位参考点：anchor 在屏幕上的左边缘 x 和下边缘 y。
     * 调用方再减去弹窗宽度和（从 anchor 底部量起的）触摸偏移。
     */
    public static int[] calculatePopWindowPos(View anchor, View contentView) {
        if (contentView.getMeasuredWidth() == 0) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        return new int[]{location[0], location[1] + anchor.getHeight()};
    }

    /** 未读角标背景：一位数是圆，多位数是两端圆的长条 */
    public static void changeBackGroundDrawable(TextView textView, int count, String color, Context context) {
        if (textView == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        if (count < 10) {
            drawable.setShape(GradientDrawable.OVAL);
        } else {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 100);
        }
        textView.setBackground(drawable);
    }

    /** 拼音排序：字母开头的在前（不分大小写），其它（如 #）在后 */
    public static int compare(String a, String b) {
        String first = a == null ? "" : a;
        String second = b == null ? "" : b;
        boolean firstIsLetter = startsWithLetter(first);
        boolean secondIsLetter = startsWithLetter(second);
        if (firstIsLetter != secondIsLetter) {
            return firstIsLetter ? -1 : 1;
        }
        return first.compareToIgnoreCase(second);
    }

    private static boolean startsWithLetter(String text) {
        if (text.isEmpty()) {
            return false;
        }
        char c = Character.toUpperCase(text.charAt(0));
        return c >= 'A' && c <= 'Z';
    }

    /** 邮箱打码：保留用户名首字符和域名，如 a***@example.com */
    public static String formatEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }

    /** 手机号打码：保留前 3 位和后 4 位，如 138****5678 */
    public static String formatPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 8) {
            return phoneNumber;
        }
        StringBuilder builder = new StringBuilder(phoneNumber.substring(0, 3));
        for (int i = 3; i < phoneNumber.length() - 4; i++) {
            builder.append('*');
        }
        return builder.append(phoneNumber.substring(phoneNumber.length() - 4)).toString();
    }

    /** 限制输入长度 */
    public static InputFilter[] getInputFilters(int maxLength) {
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ShowLogUtil.loge("getPackageInfo: " + e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static long getPackageVersion(PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= 28) {
            return packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }

    /** 当天日期，作为语音文件的分日目录名，如 20240131 */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /** 本人发出的语音目录：cache/Voice/&lt;本人&gt;/Send/&lt;Chat|GroupChat&gt;/&lt;name&gt;/ */
    public static String getVoicePathSend(Context context, int type, String name) {
        return getVoicePath(context, "Send", type, name);
    }

    /** 收到的语音目录：cache/Voice/&lt;本人&gt;/Receive/&lt;Chat|GroupChat&gt;/&lt;name&gt;/ */
    public static String getVoicePathReceive(Context context, int type, String name) {
        return getVoicePath(context, "Receive", type, name);
    }

    private static String getVoicePath(Context context, String direction, int type, String name) {
        String chatType = type == MessageType.GROUP_CHAT.getValue() ? "GroupChat" : "Chat";
        // 与录音时的目录一致（ChatActivity/GroupChatActivity 用 getUserBean().getLoginName()）
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        String owner = userBean != null ? userBean.getLoginName() : JMClient.SINGLETON.getCurrentUsername();
        return context.getCacheDir() + File.separator + "Voice" + File.separator + owner
                + File.separator + direction + File.separator + chatType + File.separator + name + File.separator;
    }

    /** 交给系统安装器安装 apk（7.0 起经 FileProvider 授权） */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** 震动提示，受“振动提示”设置（vibrationPrompt）控制 */
    @SuppressWarnings("deprecation")
    public static void playVibration(Context context) {
        if (context == null || !SharedPreferencesHelper.SINGLETON.getBoolean("vibrationPrompt")) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(300);
        }
    }

    /**
     * 监听软键盘高度：弹出时把高度存到 SharedPreferencesHelper 的 keyboardHeight，
     * 并通知 listener（可为 null）；收起时以最近的高度通知 visible = false。
     */
    public static void saveSoftKeyBoardHeight(final Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView().getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 键盘收起时被遮住的高度（导航栏），作为基线
            private int mBaseHeight = -1;
            private int mLastKeyboardHeight;
            private boolean mVisible;

            @Override
            public void onGlobalLayout() {
                int rootHeight = rootView.getHeight();
                if (rootHeight == 0) {
                    return;
                }
                int covered = SoftKeyboardUtil.getCoveredHeight(activity);
                if (mBaseHeight < 0 || covered < mBaseHeight) {
                    mBaseHeight = covered;
                }
                int keyboardHeight = covered - mBaseHeight;
                boolean visible = keyboardHeight > rootHeight / 4;
                if (visible) {
                    if (!mVisible || keyboardHeight != mLastKeyboardHeight) {
                        mVisible = true;
                        mLastKeyboardHeight = keyboardHeight;
                        SharedPreferencesHelper.SINGLETON.putInt("keyboardHeight", keyboardHeight);
                        if (listener != null) {
                            listener.onChanged(keyboardHeight, true);
                        }
                    }
                } else if (mVisible) {
                    mVisible = false;
                    if (listener != null) {
                        listener.onChanged(mLastKeyboardHeight, false);
                    }
                }
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void onChanged(int height, boolean visible);
    }
}
