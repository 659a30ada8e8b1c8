/*
 * Shows the About Us screen with the installed version, links to the user agreement and privacy
 * policy, and a version check. initData reads the package info and asks the presenter for the
 * server's latest version. The presenter answers through getVersionInfoSuccess or
 * getVersionInfoFailure, which store or clear mVersionInfo. The red dot and the check-version
 * click both compare mVersionInfo against mPackageInfo. An update counts only when the version
 * name differs and the server's version code is higher. A confirmed update opens VersionInfoDialog
 * after the storage permission is granted, and its upgrade button starts the APK download.
 */
package com.mivato.message.mine.view.fragment;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.message.App;
import com.mivato.message.R;
import com.mivato.message.WebActivity;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.constant.UrlConstant;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.bean.VersionInfo;
import com.mivato.message.mine.contract.IAboutUsContract;
import com.mivato.message.mine.manager.DownloadHelper;
import com.mivato.message.mine.presenter.AboutUsPresenter;
import com.mivato.message.mine.view.dialog.VersionInfoDialog;
import com.mivato.message.util.MivatoUtil;

import java.util.ArrayList;
import java.util.List;

public class AboutUsFragment extends JMFragment<AboutUsPresenter> implements IAboutUsContract.IView {
    private ImageView mIvIcon, mIvRedCircle;
    private TextView mTvVersion, mTvTopVersion;
    /**
     * Holds the server's version info; it is null until a successful response and is reset to null
     * on failure.
     */
    private VersionInfo mVersionInfo;
    /**
     * Holds the installed package info, set in initData and read by every version comparison.
     */
    private PackageInfo mPackageInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about_us;
    }

    @Override
    public void initView() {
        mIvRedCircle = findViewByID(R.id.iv_red_circle);
        mTvVersion = findViewByID(R.id.tv_version);
        mIvIcon = findViewByID(R.id.iv_about_us);
        mTvTopVersion = findViewByID(R.id.tv_top_version);
    }

    @Override
    public void setListener() {
        ((TitleBar) findViewByID(R.id.title_bar)).setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        findViewByID(R.id.rl_contract).setOnClickListener(mOnClickListener);
        findViewByID(R.id.rl_policy).setOnClickListener(mOnClickListener);
        findViewByID(R.id.rl_check_version).setOnClickListener(mOnClickListener);
    }

    @Override
    public void initData() {
        MivatoUtil.loadHeadImg(getContext(), R.drawable.about_us_icon, mIvIcon);
        mPackageInfo = MivatoUtil.getPackageInfo(App.getInstance());
        if (mPackageInfo != null) {
            mTvTopVersion.setText(String.format(getString(R.string.about_us_top_version_prompt_text), mPackageInfo.versionName));
            mTvVersion.setText(String.format(getString(R.string.about_us_version_text), mPackageInfo.versionName));
            // The request is made only when package info exists, so getVersionInfoSuccess can read
            // mPackageInfo without checking it.
            getPresenter().getVersionInfo(mPackageInfo.packageName, String.valueOf(MivatoUtil.getPackageVersion(mPackageInfo)), "11");
        }
    }

    private PreventRepeatOnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            switch (v.getId()) {
                case R.id.rl_contract:
                    //用户协议
                    WebActivity.start(getContext(), UrlConstant.getUserAgreementUrl());
                    break;
                case R.id.rl_policy:
                    //隐私政策
                    WebActivity.start(getContext(), UrlConstant.getPrivacyPolicyUrl());
                    break;
                case R.id.rl_check_version:
                    //检查版本
                    if (mVersionInfo == null || mPackageInfo == null) {
                        Toast.makeText(getContext(), getString(R.string.about_us_version_is_latest_text), Toast.LENGTH_SHORT).show();
                    } else {
                        // Both conditions must hold. For example, installed 1.2.0/12 against
                        // server 1.3.0/13 offers an update, but server 1.2.0/13 shows the
                        // latest-version toast.
                        if (!mVersionInfo.getVersion().equals(mPackageInfo.versionName)
                                && Long.parseLong(mVersionInfo.getVersionCode()) > MivatoUtil.getPackageVersion(mPackageInfo)) {
                            // Storage write permission is requested before anything is offered; a
                            // denial lands in the empty onFailure, so nothing happens.
                            PermissionUtil.requestPermission(AboutUsFragment.this.getChildFragmentManager(), new IOnRequestPermissionResultCallBack() {
                                @Override
                                public void onSuccess() {
                                    // The comparison runs again once permission is granted, so an
                                    // equal name and code at that point give the latest-version
                                    // toast.
                                    if (mVersionInfo.getVersion().equals(mPackageInfo.versionName)
                                            && Long.parseLong(mVersionInfo.getVersionCode()) == MivatoUtil.getPackageVersion(mPackageInfo)) {
                                        Toast.makeText(getContext(), getString(R.string.about_us_version_is_latest_text), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The cast requires the introductions list to be an
                                        // ArrayList, because the dialog argument takes one.
                                        VersionInfoDialog.newInstance(mVersionInfo.getVersion(), (ArrayList<String>) mVersionInfo.getIntroductions(), mVersionInfo.getIsForce())
                                                .setOnUpgradeClickListener(new VersionInfoDialog.OnUpgradeClickListener() {
                                                    @Override
                                                    public void onClick() {
                                                        // The file name comes from the current time in
                                                        // milliseconds plus .apk, so each download gets its
                                                        // own name.
                                                        DownloadHelper.getInstance().download(App.getInstance(), mVersionInfo.getApkUrl(), getString(R.string.app_name), getString(R.string.about_us_version_info_downloading_prompt_text), System.currentTimeMillis() + ".apk");
                                                    }
                                                })
                                                .show(AboutUsFragment.this.getChildFragmentManager(), VersionInfoDialog.class.getSimpleName());
                                    }
                                }

                                @Override
                                public void onFailure(List<String> permissionList) {
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.about_us_version_is_latest_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void getVersionInfoSuccess(VersionInfo mVersionInfo) {
        this.mVersionInfo = mVersionInfo;
        // The red dot appears only under the same rule as the click check: a different name and a
        // strictly higher code. A null result hides it.
        if (this.mVersionInfo == null || this.mVersionInfo.getVersion().equals(mPackageInfo.versionName)
                || Long.parseLong(this.mVersionInfo.getVersionCode()) <= MivatoUtil.getPackageVersion(mPackageInfo)) {
            mIvRedCircle.setVisibility(View.GONE);
        } else {
            mIvRedCircle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getVersionInfoFailure() {
        // Clearing the info makes a later check-version click report the latest version.
        this.mVersionInfo = null;
    }
}
