/*
 * Shows a group chat's join QR code with its avatar and name, and can save that card as a JPEG on
 * external storage. start packs the group id into the intent; initData reads it back and asks the
 * presenter for the group info. getGroupChatInfoSuccess then encodes a JSON payload into a QR
 * bitmap sized to the ImageView. The save button asks for write permission and, once granted,
 * draws the card layout into a bitmap and writes it to a file named by the current time.
 */
package com.mivato.message.chat.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.contract.IGroupChatQRCodeContract;
import com.mivato.message.chat.presenter.GroupChatQRCodePresenter;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.bean.QRCodeResultBean;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.ShowLogUtil;
import com.mivato.message.util.qrcodeutil.encode.CodeCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @Description: 群二维码
 */
public class GroupChatQRCodeFragment extends JMFragment<GroupChatQRCodePresenter> implements IGroupChatQRCodeContract.IView {

    /**
     * Bundle key shared by start, which writes the group id, and initData, which reads it.
     */
    private static final String GROUP_CHAT_LOCALPART = "GroupChatLocalpart";
    private ImageView mIvQRCode;
    private TextView mTvQRCodeValidity;
    private ImageView mIvHeadImg;
    private TextView mTvName;

    @Override
    public void initView() {
        mIvQRCode = (ImageView) findViewByID(R.id.iv_qr_code);
        mTvQRCodeValidity = (TextView) findViewByID(R.id.tv_qr_code_validity);
        mIvHeadImg = (ImageView) findViewByID(R.id.iv_head_img);
        mTvName = (TextView) findViewByID(R.id.tv_name);
    }

    @Override
    public void setListener() {
        // 标题栏左侧文本按钮点击监听器
        TitleBar titleBar = (TitleBar) findViewByID(R.id.title_bar);
        titleBar.setLeftTextOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        //保存到手机
        findViewByID(R.id.btn_save_2_phone).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Saving runs only in onSuccess after WRITE_EXTERNAL_STORAGE is granted; a denial
                // just shows the failure toast.
                PermissionUtil.requestPermission(getChildFragmentManager(), new IOnRequestPermissionResultCallBack() {
                    @Override
                    public void onSuccess() {
                        ConstraintLayout clQRCode = (ConstraintLayout) findViewByID(R.id.cl_qr_code);
                        // Uses the card's measured size, so the layout must have been measured;
                        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or
                        // height.
                        Bitmap bitmap = Bitmap.createBitmap(clQRCode.getMeasuredWidth(), clQRCode.getMeasuredHeight(),
                                Bitmap.Config.ARGB_8888);
                        // 利用bitmap生成画布
                        Canvas canvas = new Canvas(bitmap);
                        clQRCode.draw(canvas);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        //压缩生成的bitmap
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        FileOutputStream fileOutputStream = null;
                        try {
                            String fileDirPath = Environment.getExternalStorageDirectory() + File.separator + "MivatoMessage" +
                                    File.separator + "Picture";
                            // The yyyyMMddHHmmss pattern gives a 14-digit name, so two saves
                            // within the same second target the same file and the second
                            // overwrites it.
                            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".jpg";
                            File file = new File(fileDirPath + File.separator + fileName);
                            // Missing parent folders are created before the file; an existing file
                            // is reused.
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }
                            fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(outputStream.toByteArray());
                            fileOutputStream.flush();
                            // The success toast ends with the saved file's absolute path.
                            toastShort(getString(R.string.group_chat_qr_code_toast_save_success_text_prefix) + file.getAbsolutePath());
                        } catch (IOException e) {
                            toastShort(getString(R.string.group_chat_qr_code_toast_save_failure_text));
                        } finally {
                            // The stream is closed in finally so it is released after both success
                            // and IOException.
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(List<String> deniedPermissions) {
                        toastShort(getString(R.string.group_chat_qr_code_toast_save_failure_text));
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_chat_qr_code;
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // Without arguments or with an empty group id, nothing is requested and the screen keeps
        // its empty views.
        if (arguments == null)
            return;
        String localPart = arguments.getString(GROUP_CHAT_LOCALPART);
        if (TextUtils.isEmpty(localPart))
            return;
        getPresenter().getGroupChatInfo(localPart);
    }

    /**
     * 打开界面
     *
     * @param startContext
     * @param groupChatLocalPart 群本地ID
     */
    public static void start(Context startContext, String groupChatLocalPart) {
        Bundle bundle = new Bundle();
        bundle.putString(GROUP_CHAT_LOCALPART, groupChatLocalPart);
        // ContainerActivity hosts this fragment and passes the bundle on as its arguments.
        Intent intent = ContainerActivity.getJumpIntent(startContext, GroupChatQRCodeFragment.class, bundle);
        startContext.startActivity(intent);
    }

    @Override
    public void getGroupChatInfoSuccess(GroupChatBean groupChat) {
        // 二维码
        QRCodeResultBean qrCodeResultBean = new QRCodeResultBean(QRCodeResultBean.QRCodeType.JOIN_GROUP_CHAT.getValue(), groupChat.getId(),
                System.currentTimeMillis());
        // The payload holds the join-group type value, the group id and the creation time in
        // milliseconds, serialized to JSON by Gson.
        String groupChatJson = new Gson().toJson(qrCodeResultBean);
        // The QR bitmap takes the ImageView's measured size, so this relies on the view having
        // been laid out.
        Bitmap bitmap = CodeCreator.createQRCode(groupChatJson, mIvQRCode.getMeasuredWidth(), mIvQRCode.getMeasuredHeight(), null);
        mIvQRCode.setImageBitmap(bitmap);
        // 二维码有效时间
        String validityDate = new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000));
        // The date shown is now plus 7*24*60*60*1000 = 604,800,000 ms, seven days, a product that
        // fits in an int. It is formatted as month and day and placed between the prefix and
        // suffix strings.
        mTvQRCodeValidity.setText(getString(R.string.group_chat_qr_code_tv_qr_code_validity_text_prefix) + validityDate +
                getString(R.string.group_chat_qr_code_tv_qr_code_validity_text_suffix));
        // 群头像
        MivatoUtil.loadHeadImg(getContext(), groupChat.getHeadImg(), mIvHeadImg);
        // 群名字
        mTvName.setText(groupChat.getNickname());
    }

    @Override
    public void getGroupChatInfoFailure(Exception e) {
        // A failure is only logged; the views keep whatever they showed before.
        ShowLogUtil.logi("e--->" + e.getMessage());
    }
}
