package com.mivato.message.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.mivato.commonmodule.util.activityresultutil.ActivityResultUtil;
import com.mivato.commonmodule.util.activityresultutil.OnActivityResultCallBack;

/**
 * 相册选图、拍照、裁剪。结果经 ActivityResultUtil 回到 callBack。
 */
public class PhotoUtil {

    public static void openAlbum(FragmentActivity activity, int requestCode, OnActivityResultCallBack callBack) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ActivityResultUtil.startActivityForResult(activity, intent, requestCode, callBack);
    }

    /** 拍照，照片写入 outputUri */
    public static void openCamera(FragmentActivity activity, Uri outputUri, int requestCode, OnActivityResultCallBack callBack) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ActivityResultUtil.startActivityForResult(activity, intent, requestCode, callBack);
    }

    /** 按 aspectX:aspectY 裁剪 inputUri，输出 outputX × outputY 的 JPEG 到 outputUri */
    public static void cropPicture(FragmentActivity activity, Uri inputUri, Uri outputUri, int aspectX, int aspectY,
                                   int outputX, int outputY, int requestCode, OnActivityResultCallBack callBack) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ActivityResultUtil.startActivityForResult(activity, intent, requestCode, callBack);
    }
}
