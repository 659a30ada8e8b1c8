package com.mivato.message.util.qrcodeutil.decode;

import android.content.Context;
import android.net.Uri;

import com.mivato.message.util.ImageRealPathUtil;

public class ImageUtil {

    /** 相册返回的 Uri 对应的文件绝对路径，解析不到时返回 null */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        return ImageRealPathUtil.getRealPathFromUri(context, uri);
    }
}
