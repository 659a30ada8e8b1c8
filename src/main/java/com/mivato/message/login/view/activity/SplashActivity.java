/*
 * Decides, after a splash pause, whether to force an update, show the guide, sign in automatically
 * or open the login screen. initData asks the presenter for version info, and the success and
 * failure callbacks either offer a forced update or fall through to jumpPage. jumpPage waits two
 * seconds on the main thread, then follows the stored "guide" flag to GuideActivity or to
 * jump2Login. jump2Login recovers saved credentials from the "loginKey" preference and starts a
 * presenter login, whose outcome arrives at loginSuccess or loginFailure. A denied storage
 * permission only finishes, and a shown update dialog keeps this screen open.
 */
package com.mivato.message.login.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.util.RSA;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.App;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.base.JMActivity;
import com.mivato.message.login.contract.ISplashContract;
import com.mivato.message.login.presenter.SplashPresenter;
import com.mivato.message.login.view.fragment.LoginFragment;
import com.mivato.message.mine.bean.VersionInfo;
import com.mivato.message.mine.manager.DownloadHelper;
import com.mivato.message.mine.view.dialog.VersionInfoDialog;
import com.mivato.message.util.MivatoUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.sasl.SASLErrorException;

public class SplashActivity extends JMActivity<SplashPresenter> implements ISplashContract.IView {

    /**
     * Bound to the main looper so the delayed navigation in jumpPage runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListener() {

    }

    @Override
    public int initStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Kept for getVersionInfoSuccess, which compares the server's version against it; null when
     * package info could not be read.
     */
    private PackageInfo mPackageInfo;
    @Override
    public void initData() {
        //调用网络请求, 获取版本信息
        mPackageInfo = MivatoUtil.getPackageInfo(App.getInstance());
        if (mPackageInfo != null){
            getPresenter().getVersionInfo(mPackageInfo.packageName, String.valueOf(MivatoUtil.getPackageVersion(mPackageInfo)), "11");
        } else {
            // Without package info no version comparison is possible, so navigation proceeds
            // directly.
            jumpPage();
        }
    }

    @Override
    public void loginSuccess() {
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        // Stores the key of the signed-in user so the next launch can sign in automatically
        // through jump2Login.
        SharedPreferencesHelper.SINGLETON.putString("loginKey",
                userBean.getLoginKey());
        startActivity(new Intent(getContext(), MainActivity.class));
        finish();
    }

    @Override
    public void loginFailure(Exception e) {
        String errMsg = null;
        if (e instanceof SASLErrorException) {
            // Only SASL authentication errors carry a server message; any other exception, or an
            // empty message, falls back to the generic failure text.
            errMsg = ((SASLErrorException) e).getSASLFailure().getMsg();
        }
        toastShort(TextUtils.isEmpty(errMsg) ?
                getString(R.string.login_toast_login_failure_text) : errMsg);
        // Dropping the stored key stops the next launch from retrying the same failing
        // credentials.
        SharedPreferencesHelper.SINGLETON.remove("loginKey");
        LoginFragment.start(getContext());
        finish();

    }

    @Override
    public void getVersionInfoSuccess(final VersionInfo versionInfo) {
        if (versionInfo != null && versionInfo.getIsForce()) {
            // An update is offered only when it is forced, the server code is numerically higher
            // and the version name differs; for example, a server code of 8 against an installed 7
            // with names 1.8 and 1.7 qualifies. A non-numeric versionCode makes parseLong throw.
            if (mPackageInfo != null && Long.parseLong(versionInfo.getVersionCode()) > MivatoUtil.getPackageVersion(mPackageInfo)
                    && ! versionInfo.getVersion().equals(mPackageInfo.versionName)){
                // Storage permission is requested first because the download writes an APK file.
                // Neither callback calls jumpPage, so a forced update never continues into the app
                // from here.
                PermissionUtil.requestPermission(getSupportFragmentManager(), new IOnRequestPermissionResultCallBack() {
                            @Override
                            public void onSuccess() {
                                VersionInfoDialog.newInstance(versionInfo.getVersion(), (ArrayList<String>) versionInfo.getIntroductions(), versionInfo.getIsForce())
                                        .setOnUpgradeClickListener(new VersionInfoDialog.OnUpgradeClickListener() {
                                            @Override
                                            public void onClick() {
                                                // The file is named after the current time in
                                                // milliseconds, so each download gets its own name.
                                                DownloadHelper.getInstance()
                                                        .download(App.getInstance(), versionInfo.getApkUrl(),
                                                                getString(R.string.app_name), getString(R.string.about_us_version_info_downloading_prompt_text),
                                                                System.currentTimeMillis() + ".apk");
                                            }
                                        }).show(getSupportFragmentManager(), VersionInfoDialog.class.getSimpleName());
                            }

                            @Override
                            public void onFailure(List<String> failureList) {
                                finish();
                            }
                        },
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                jumpPage();
            }
        } else {
            jumpPage();
        }
    }

    @Override
    public void getVersionInfoFailaure() {
        jumpPage();
    }

    private void jump2Login() {
        if (isFinishing())
            return;
        String loginKeyAndPassword =
                SharedPreferencesHelper.SINGLETON.getString("loginKey");
        if (TextUtils.isEmpty(loginKeyAndPassword)) {
            LoginFragment.start(getContext());
            finish();
            return;
        }

        String[] userNameAndPassword = RSA.getKey(loginKeyAndPassword);
        // When no name and password pair can be recovered, the user signs in manually instead.
        if (userNameAndPassword == null) {
            LoginFragment.start(getContext());
            finish();
            return;
        }

        // Index 0 is passed as the user name and index 1 as the password; the result comes back
        // through loginSuccess or loginFailure.
        getPresenter().login(userNameAndPassword[0], userNameAndPassword[1]);
    }

    private void jump2Guide() {
        // Same guard as jump2Login: a closing activity must not start the guide.
        if (isFinishing())
            return;
        GuideActivity.start(this);
        finish();
    }

    private void jumpPage() {
        // The two-second delay keeps the splash visible and starts only after the version check
        // has answered or been skipped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // GuideActivity sets this flag when its enter button is pressed, so the guide
                // keeps appearing until then.
                if (SharedPreferencesHelper.SINGLETON.getBoolean("guide")) {
                    jump2Login();
                } else {
                    jump2Guide();
                }
            }
        }, 2000);
    }
}
