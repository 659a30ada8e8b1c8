package com.mivato.message.mine.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mivato.commonmodule.util.activityresultutil.OnActivityResultCallBack;
import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.util.OssHelper;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.view.dialog.LoadingDialog;
import com.mivato.message.mine.contract.IPersonalHeadImgContract;
import com.mivato.message.mine.presenter.PersonalHeadImgPresenter;
import com.mivato.message.util.ImageRealPathUtil;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.PhotoUtil;

import java.io.File;
import java.util.List;

/**
 * Shows the user's head image. "更换" picks a picture from the album, uploads it to the file
 * storage and writes the stored picture's address into the user profile.
 */
public class PersonalHeadImgFragment extends JMFragment<PersonalHeadImgPresenter> implements IPersonalHeadImgContract.IView {
    private static final int PICK_PHOTO_REQUEST_CODE = 100;
    /**
     * Storage folder of head images.
     */
    private static final String HEAD_IMG_DIR = "IMUserIcon";
    private ImageView mIvHeadImg;
    private TitleBar mTitleBar;
    private LoadingDialog mLoadingDialog;
    /**
     * The storage reports on its network thread; results are handed to the main thread here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal_head_img;
    }

    @Override
    public void initView() {
        mIvHeadImg = findViewByID(R.id.iv_head_img);
        mTitleBar = findViewByID(R.id.title_bar);
    }

    @Override
    public void setListener() {
        mTitleBar.setLeftTextOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightTextOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                PermissionUtil.requestPermission(getChildFragmentManager(), new IOnRequestPermissionResultCallBack() {
                    @Override
                    public void onSuccess() {
                        openAlbum();
                    }

                    @Override
                    public void onFailure(List<String> denied) {
                        toastShort(getString(R.string.views_personal_head_img_toast_no_permission_text));
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    public void initData() {
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        if (userBean != null) {
            loadHeadImg(userBean.getImgUrl());
        }
    }

    private void loadHeadImg(String url) {
        // No picture yet shows the default head image.
        if (TextUtils.isEmpty(url)) {
            mIvHeadImg.setImageResource(R.drawable.iv_head_img_src_default);
        } else {
            MivatoUtil.loadHeadImg(getContext(), url, mIvHeadImg);
        }
    }

    private void openAlbum() {
        PhotoUtil.openAlbum(getActivity(), PICK_PHOTO_REQUEST_CODE, new OnActivityResultCallBack() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != PICK_PHOTO_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                    return;
                }
                String imagePath = ImageRealPathUtil.getRealPathFromUri(getContext(), data.getData());
                if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
                    toastShort(getString(R.string.views_personal_head_img_toast_choose_failure_text));
                    return;
                }
                upload(imagePath);
            }
        });
    }

    private void upload(String imagePath) {
        mLoadingDialog = LoadingDialog.start(getActivity().getSupportFragmentManager());
        String objectKey = OssHelper.SINGLETON.getObjectKey(HEAD_IMG_DIR, new File(imagePath).getName());
        OssHelper.SINGLETON.putObject(objectKey, imagePath, new OssHelper.IOnOSSAsyncTaskListener() {
            @Override
            public void onPutSuccess(final String url) {
                // putObject reports the stored picture's full address.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getPresenter().uploadHeadIcon(url);
                    }
                });
            }

            @Override
            public void onGetSuccess(File file) {

            }

            @Override
            public void onFailure(Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            uploadFailed();
                        }
                    }
                });
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.getDialog() != null) {
            mLoadingDialog.dismissAllowingStateLoss();
        }
        mLoadingDialog = null;
    }

    @Override
    public void networkError() {
        dismissLoading();
        onNetworkError();
    }

    @Override
    public void uploadSuccess(String url) {
        dismissLoading();
        loadHeadImg(url);
        toastShort(getString(R.string.views_personal_head_img_toast_success_text));
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void uploadFailed() {
        dismissLoading();
        toastShort(getString(R.string.views_personal_head_img_toast_failure_text));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
