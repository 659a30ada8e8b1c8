package com.mivato.message.util.qrcodeutil;

import com.google.zxing.Result;
import com.mivato.message.util.qrcodeutil.camera.CameraManager;
import com.mivato.message.util.qrcodeutil.handler.CaptureHandler;
import com.mivato.message.util.qrcodeutil.manager.ConfigManager;
import com.mivato.message.util.qrcodeutil.widget.ViewfinderView;

/**
 * 扫码界面：提供扫码所需的部件，并接收解码结果。
 */
public interface ICaptureView {
    ConfigManager getConfigManager();

    CameraManager getCameraManager();

    CaptureHandler getCaptureHandler();

    ViewfinderView getViewfinderView();

    void handleDecode(Result result);
}
