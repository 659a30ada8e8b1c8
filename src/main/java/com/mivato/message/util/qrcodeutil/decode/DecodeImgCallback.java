package com.mivato.message.util.qrcodeutil.decode;

import com.google.zxing.Result;

/**
 * 图片中的二维码解码结果。
 */
public interface DecodeImgCallback {
    void onImageDecodeSuccess(Result result);

    void onImageDecodeFailed();
}
