/*
 * Scans QR codes with the camera. Camera permission is requested at startup, and the scan starts
 * from whichever comes second: the permission success callback or surfaceCreated. startScan builds
 * the config, camera manager, viewfinder setup, camera and CaptureHandler in a fixed order because
 * each step needs the earlier ones. mCaptureView hands these shared fields to the handler. A
 * decoded result beeps or vibrates, is parsed as JSON and closes the screen. surfaceDestroyed
 * stops the handler, closes the camera and nulls both, so a new surface can start the scan again.
 * An image result returned with request code 7 is decoded into the same handleDecode path.
 */
package com.mivato.message.chat.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.Result;
import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.message.R;
import com.mivato.message.base.JMActivity;
import com.mivato.message.chat.contract.IScanQRCodeContract;
import com.mivato.message.chat.presenter.ScanQRCodePresenter;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.mine.bean.QRCodeResultBean;
import com.mivato.message.util.ShowLogUtil;
import com.mivato.message.util.qrcodeutil.ICaptureView;
import com.mivato.message.util.qrcodeutil.camera.CameraManager;
import com.mivato.message.util.qrcodeutil.decode.DecodeImgCallback;
import com.mivato.message.util.qrcodeutil.decode.DecodeImgThread;
import com.mivato.message.util.qrcodeutil.decode.ImageUtil;
import com.mivato.message.util.qrcodeutil.handler.CaptureHandler;
import com.mivato.message.util.qrcodeutil.manager.BeepManager;
import com.mivato.message.util.qrcodeutil.manager.ConfigManager;
import com.mivato.message.util.qrcodeutil.widget.ViewfinderView;

import java.util.List;

/**
 * 扫码界面
 */
public class ScanQRCodeActivity extends JMActivity<ScanQRCodePresenter> implements IScanQRCodeContract.IView {

    /**
     * Assigned in initView; the permission callback reads it to tell whether a valid surface
     * already exists.
     */
    private SurfaceHolder mSurfaceHolder;   //用于渲染视频的Surface

    private ConfigManager mConfigManager;   //配置管理器
    private CameraManager mCameraManager;   //相机管理器
    private ViewfinderView mViewfinderView;//自定义取景器view
    /**
     * Created last in startScan and nulled in surfaceDestroyed, so null means no scan is running.
     */
    private CaptureHandler mCaptureHandler;//二维码解码主逻辑

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_qr_code;
    }

    @Override
    public void initView() {
        // A denied permission closes the screen. On success the camera is opened here if the
        // surface already exists, otherwise when the surface is created.
        PermissionUtil.requestPermission(getSupportFragmentManager(), new IOnRequestPermissionResultCallBack() {
            @Override
            public void onSuccess() {
                ShowLogUtil.logi("获取相机权限成功");
                // The mCameraManager == null check prevents a second start when surfaceCreated has
                // already run startScan.
                if (mSurfaceHolder != null && mSurfaceHolder.getSurface() != null
                        && mSurfaceHolder.getSurface().isValid() && mCameraManager == null) {
                    startScan(mSurfaceHolder);
                }
            }

            @Override
            public void onFailure(List<String> list) {
                ShowLogUtil.logi("获取相机权限失败");
                finish();
            }
        }, Manifest.permission.CAMERA);
        //初始化控件
        //界面显示,不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SurfaceView surfaceView = findViewByID(R.id.surface_view);
        mSurfaceHolder = surfaceView.getHolder();
        mViewfinderView = findViewByID(R.id.viewfinder_view);
    }

    @Override
    public void setListener() {
        TitleBar titleBar = findViewByID(R.id.title_bar);
        titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Without permission this returns and starts nothing; the permission success
                // callback starts the scan later once the surface is valid.
                if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startScan(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Teardown reverses the start order, handler first and camera second; both fields
                // are nulled so the next start rebuilds them.
                if (mCaptureHandler != null) {
                    mCaptureHandler.quitSynchronously();
                    mCaptureHandler = null;
                }
                if (mCameraManager != null) {
                    mCameraManager.closeDriver();
                    mCameraManager = null;
                }
            }
        });
    }

    /**
     * Passed to CaptureHandler; each getter returns the activity's current field, so a value
     * nulled in surfaceDestroyed is seen here as null.
     */
    private ICaptureView mCaptureView = new ICaptureView() {
        @Override
        public ConfigManager getConfigManager() {
            return mConfigManager;
        }

        @Override
        public CameraManager getCameraManager() {
            return mCameraManager;
        }

        @Override
        public CaptureHandler getCaptureHandler() {
            return mCaptureHandler;
        }

        @Override
        public ViewfinderView getViewfinderView() {
            return mViewfinderView;
        }

        @Override
        public void handleDecode(Result result) {
            ShowLogUtil.logi(result.getText());
            //播放声音和震动
            BeepManager beepManager = new BeepManager(getActivity());
            // With no config, the BeepManager keeps whatever beep and vibrate settings it starts
            // with.
            if (mConfigManager != null) {
                beepManager.setPlayBeep(mConfigManager.isPlayBeep());
                beepManager.setVibrate(mConfigManager.isVibrate());
            }
            beepManager.playBeepSoundAndVibrate();

            //解析二维码文本内容
            Gson gson = new Gson();
            // Gson throws JsonSyntaxException for text that is not valid JSON; it is logged and
            // finish is still reached.
            try {
                QRCodeResultBean entity = gson.fromJson(result.getText(), QRCodeResultBean.class);
            } catch (JsonParseException e) {
                ShowLogUtil.loge(e.getMessage());
            }
            finish();
        }
    };

    /**
     * Both callers have confirmed camera permission and a surface before calling. Each call
     * replaces the config, camera manager and handler with new objects.
     */
    private void startScan(SurfaceHolder holder) {
        initConfigManager();
        initCameraManager();//依赖ConfigManager
        initViewfinderView();//依赖ConfigManager,CameraManager
        initCamera(holder);//依赖CameraManager
        mCaptureHandler = new CaptureHandler(mCaptureView, mCameraManager);
    }

    /**
     * 配置管理器初始化
     */
    private void initConfigManager() {
        // A new ConfigManager is made on every start; the react colour is an ARGB int with full
        // alpha.
        mConfigManager = new ConfigManager();
        //设置反应色
        mConfigManager.setReactColor(0xff327af3);
        //设置 bitmap
        Bitmap scanLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_qr_code_scan_line_img);
        mConfigManager.setScanLineBitmap(scanLineBitmap);
    }

    /**
     * 相机管理器初始化
     */
    private void initCameraManager() {
        // Takes the config built just before, so initConfigManager must run first.
        mCameraManager = new CameraManager(getContext(), mConfigManager);
    }

    /**
     * 取景器界面初始化
     */
    private void initViewfinderView() {
        mViewfinderView.setConfigManager(mConfigManager);
        mViewfinderView.setCameraManager(mCameraManager);
    }

    /**
     * 相机初始化
     *
     * @param surfaceHolder SurfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // A missing holder is a programming error here and throws instead of showing a toast.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        // An already open camera is left as it is, so repeated calls do not open the driver twice.
        if (mCameraManager.isOpen()) {
            return;
        }
        // Any exception from openDriver shows a toast and calls finish; startScan still goes on to
        // create the CaptureHandler afterwards.
        try {
            //打开Camera硬件设备
            mCameraManager.openDriver(surfaceHolder);
        } catch (Exception e) {
            toastShort("初始化摄像头失败,即将退出");
            ShowLogUtil.loge(e.getMessage());
            finish();
        }
    }


    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 with RESULT_OK is handled; other results are ignored.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            // Resolves the returned content Uri to an absolute file path for the image decoder.
            String photoPath = ImageUtil.getImageAbsolutePath(getContext(), data.getData());
            // A successful decode uses the same handleDecode as a camera scan, so it also beeps
            // and closes the screen; a failure only shows a toast and the screen stays open.
            new DecodeImgThread(photoPath, new DecodeImgCallback() {
                @Override
                public void onImageDecodeSuccess(Result result) {
                    mCaptureView.handleDecode(result);
                }

                @Override
                public void onImageDecodeFailed() {
                    toastShort("抱歉,解析失败,换个图片试试");
                }
            }).run();
        }

    }
}
