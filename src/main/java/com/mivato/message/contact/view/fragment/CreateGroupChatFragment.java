/*
 * Builds a new group chat from the current user plus contacts picked on another screen, with an
 * optional group icon taken from the camera or the album. Picked contacts go to the presenter
 * through updateUI. The sorted list comes back through updateView and fills the list, its sticky
 * letter headers and the letter sidebar. On confirm, the code makes the group in one of two ways.
 * With no icon it asks JMClient directly. With an icon it compresses the cropped file with Luban
 * and hands it to the presenter, whose result arrives in createGroupChatSuccess or
 * createGroupChatFailure. A 30-second timer on mHandler closes the screen if neither answer comes;
 * the failure path and onDestroy cancel it.
 */
package com.mivato.message.contact.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.commonmodule.util.activityresultutil.ActivityResultUtil;
import com.mivato.commonmodule.util.activityresultutil.OnActivityResultCallBack;
import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.NonFriendsBean;
import com.mivato.jmessagemodule.bean.UserBean;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.util.OssHelper;
import com.mivato.message.App;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.MivatoUserBean;
import com.mivato.message.chat.view.activity.GroupChatActivity;
import com.mivato.message.chat.view.activity.GroupChatOccupantsInviteActivity;
import com.mivato.message.contact.contract.ICreateGroupChatContract;
import com.mivato.message.contact.presenter.CreateGroupChatPresenter;
import com.mivato.message.contact.view.adapter.RcvGroupChatMemberForCreateAdapter;
import com.mivato.message.contact.view.dialog.ChooseGroupIconDialog;
import com.mivato.message.contact.view.dialog.ExceptionDialog;
import com.mivato.message.contact.view.widget.SiderBarView;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.view.dialog.LoadingDialog;
import com.mivato.message.util.ImageRealPathUtil;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.NetworkUtil;
import com.mivato.message.util.PhotoUtil;
import com.mivato.message.util.ShowLogUtil;
import com.mivato.message.util.SoftKeyboardUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CreateGroupChatFragment extends JMFragment<CreateGroupChatPresenter> implements ICreateGroupChatContract.IView {
    /**
     * Runs on the main thread so it may touch views. On CANCEL_LOADING it dismisses the loading
     * dialog and closes the screen, but only when a dialog was started. onDestroy sets this field
     * to null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_LOADING:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        finish();
                    }
                    break;
            }
        }
    };
    /**
     * Request codes for album, camera, crop and contact picking. Each result callback checks its
     * own code before it acts.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 100;
    private static final int OPEN_CAMERA_REQUEST_CODE = 101;
    private static final int CROP_PICTURE_CODE = 102;
    private static final int OPEN_SELECT_CONTACT_REQUEST_CODE = 104;
    private static final String GROUP_CHAT_DEFAULT_ICON_DIRECTORY = "icon";
    private static final String GROUP_CHAT_DEFAULT_ICON_NAME = "defaultGroupIcon.jpg";
    private static final String USER_INFO = "userInfo";
    /**
     * The message sent 30000 ms after confirm; mHandler treats it as the create timeout.
     */
    private static final int CANCEL_LOADING = 1;
    /**
     * Intent extra key under which the current selection is sent to the contact picker.
     */
    public static final String ADDED_CONTACTS = "addedContacts";
    private PopupWindow mPopupWindow;
    private View mPupContentView;
    private TextView mSelectText;
    private SiderBarView mSbView;
    private RecyclerView mRcvGroupChatMember;
    private RcvGroupChatMemberForCreateAdapter mRcvGroupChatMemberForCreateAdapter;
    private TextView mTvGroupNumbers;
    private Button mBtnConfirm;
    private ImageView mIvGroupIcon;
    /**
     * Target file for the camera shot and the crop output. It is null until createPictureFile
     * runs, and clearPictureFile resets it. Confirm uses it as the icon only when the file exists
     * on disk.
     */
    private File mPicSaveFile;
    private TextView mTvUserNickName;
    private ImageView mIvUserIcon;
    private TextView mTvUserType;
    private Button mBtnAddMember;
    private AppBarLayout mAblView;
    private EditText mEdtGroupName;
    private View mSideView;
    /**
     * The loading dialog shown while a group is being created. Every success, failure and timeout
     * path dismisses it when it is not null.
     */
    private LoadingDialog mProgressDialog;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_group_chat;
    }

    /**
     * Requests storage and camera permissions up front; the outcome is only logged and blocks
     * nothing. It then wires the member list with a divider, sticky letter headers and an empty
     * adapter.
     */
    @Override
    public void initView() {
        PermissionUtil.requestPermission(getChildFragmentManager(), new IOnRequestPermissionResultCallBack() {
            @Override
            public void onSuccess() {
                ShowLogUtil.logi("获取读写存储卡权限成功");
            }

            @Override
            public void onFailure(List<String> deniedPermissionInfoList) {
                ShowLogUtil.logi("onFailure");
                ShowLogUtil.logi("获取读写存储卡权限失败");
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        mBtnConfirm = findViewByID(R.id.btn_confirm);
        mIvGroupIcon = findViewByID(R.id.iv_group_icon);
        mEdtGroupName = findViewByID(R.id.edt_group_name);

        mAblView = findViewByID(R.id.abl_status);
        mIvUserIcon = findViewByID(R.id.iv_head_img);
        mTvUserNickName = findViewByID(R.id.tv_nickname);
        mTvUserType = findViewByID(R.id.tv_user_type);

        mBtnAddMember = findViewByID(R.id.btn_add_group_chat_member);
        mTvGroupNumbers = findViewByID(R.id.tv_group_number);
        mSbView = findViewByID(R.id.sbv_contract);
        mSideView = findViewByID(R.id.ll_sider);
        mRcvGroupChatMember = findViewByID(R.id.rcv_group_chat_member);
        mRcvGroupChatMember.setLayoutManager(new LinearLayoutManager(getContext()));
        // Divider colour 0xFFF2F2F2, one px1 dimension thick, indented on the left by the px144
        // dimension. setShowLast also draws it under the final row.
        DividerDecoration divider = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1), 0xFFF2F2F2);
        divider.setShowLast(true);
        divider.setMargin(getResources().getDimensionPixelSize(R.dimen.px144), 0, 0, 0);
        mRcvGroupChatMember.addItemDecoration(divider);
        StickyDecoration decoration = new StickyDecoration() {
            @Override
            public String getStickyHeaderName(int position) {
                RcvGroupChatMemberForCreateAdapter adapter = (RcvGroupChatMemberForCreateAdapter) mRcvGroupChatMember.getAdapter();
                // Returns null for an empty list or any position outside 0..size-1, so the
                // decoration can ask about any index safely. Otherwise the header text is the
                // row's getPt value.
                if (adapter.getDataList().size() == 0 || position >= adapter.getDataList().size() || position < 0) {
                    return null;
                }
                return adapter.getDataList().get(position).getPt();
            }
        };
        decoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px56));
        decoration.setColor(0xFFF0F1F4);
        decoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
        decoration.setTextColor(0xFF666666);
        decoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));
        mRcvGroupChatMember.addItemDecoration(decoration);
        mRcvGroupChatMemberForCreateAdapter = new RcvGroupChatMemberForCreateAdapter(getContext());
        mRcvGroupChatMember.setAdapter(mRcvGroupChatMemberForCreateAdapter);
        // The adapter is still empty here, so the app bar starts with scrolling turned off.
        updateScrollState(mRcvGroupChatMemberForCreateAdapter.getDataList(), mAblView);
        // Keeps the layout from resizing when the soft keyboard opens.
        SoftKeyboardUtil.setSoftInputAdjustNothing(getActivity());
    }

    /**
     *  数据数量大于0时允许AppBarLayout滑动,数量等于0时禁用滑动
     */
    private <T> void updateScrollState(List<T> arrayList, AppBarLayout appBarLayout) {
        // Works on the app bar's first child, whose scroll flags decide whether the bar can
        // collapse. For example, a list of 3 contacts sets SCROLL plus ENTER_ALWAYS_COLLAPSED,
        // while an empty list sets flags to 0 and pins the bar. The params are set again so the
        // new flags take effect.
        View childAt =  appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
        if (arrayList.size() > 0) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
        } else {
            params.setScrollFlags(0);
        }
        childAt.setLayoutParams(params);
    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_close).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });

        mBtnConfirm.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // The member list leaves out the current user by login name. If the adapter holds
                // the current user A plus B and C, members becomes [B, C], size 2, which passes.
                // With [A, B] only B remains and the toast is shown.
                SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                String groupChatName = mEdtGroupName.getText().toString().trim();
                List<String> members = new ArrayList<>();
                for (MivatoUserBean user : mRcvGroupChatMemberForCreateAdapter.getDataList()) {
                    if (TextUtils.equals(JMClient.SINGLETON.getCurrentUsername(), user.getLoginName())) {
                        continue;
                    }
                    members.add(user.getLoginName());
                }
                if (members.size() < 2) {
                    toastShort(getString(R.string.create_group_chat_toast_group_chat_member_must_greater_than_3_text));
                    return;
                }
                // The dialog is shown before the network check, so networkError is the place that
                // dismisses it when there is no network.
                mProgressDialog = LoadingDialog.start(getActivity().getSupportFragmentManager(), true);
                if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                    networkError();
                    return;
                }
                // Starts the 30-second timeout and disables confirm, so a second group cannot be
                // started while one is pending.
                mHandler.sendEmptyMessageDelayed(CANCEL_LOADING, 30000L);
                mBtnConfirm.setEnabled(false);

                //上传群聊头像
                if (mPicSaveFile != null && mPicSaveFile.exists()) {
                    // Icon path: compress first, then uploadHeadIcon passes the compressed file,
                    // name and members to the presenter. A compression error goes straight to the
                    // failure view, with no group created.
                    compressPicture(mPicSaveFile.getAbsolutePath(), new OnCompressListener() {
                        @Override
                        public void onStart() {
                            ShowLogUtil.logi("compressPicture-->onStart");
                        }

                        @Override
                        public void onSuccess(File file) {
                            ShowLogUtil.logi("compressPicture-->onSuccess  " + file.getAbsolutePath());
                            uploadHeadIcon(file, groupChatName, members);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ShowLogUtil.logi("compressPicture-->onError  " + e.getMessage());
                            showCreateGroupchatFailureView();
                        }
                    });
                } else {
                    // No-icon path: creates the group directly through JMClient. The new group's
                    // localpart is passed to GroupChatActivity as the "GroupChatLocalpart" extra.
                    JMClient.SINGLETON.getGroupChatManager().createGroupChat(groupChatName, members, new JMCallback<NonFriendsBean>() {
                        @Override
                        public void onSuccess(NonFriendsBean nonFriendsBean) {
                            // An answer that arrives after the screen is gone opens nothing.
                            if (!isAdded()) {
                                return;
                            }
                            Intent intent = new Intent(getContext(), GroupChatActivity.class);
                            intent.putExtra("GroupChatLocalpart", nonFriendsBean.getLocalpart());
                            startActivity(intent);
                            if (mProgressDialog != null) mProgressDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            showCreateGroupchatFailureView();
                        }
                    });
                }
            }
        });

        mIvGroupIcon.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                ChooseGroupIconDialog changeGroupIconDialog = new ChooseGroupIconDialog();
                changeGroupIconDialog.setOnDismissListener(new ChooseGroupIconDialog.IOnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface, int which) {
                        // The dialog reports the user's choice in which: 1 opens the camera, 2
                        // opens the album, and any other value does nothing.
                        switch (which) {
                            case 1:
                                //打开相机
                                openCamera();
                                break;
                            case 2:
                                //打开相册
                                openAlbum();
                                break;
                            default:
                                break;
                        }
                    }
                });
                changeGroupIconDialog.show(getChildFragmentManager(), "ChooseGroupIconDialog");
            }
        });

        mBtnAddMember.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                //添加群成员
                Intent intent = new Intent(getActivity(), GroupChatOccupantsInviteActivity.class);
                // Sends the current selection under ADDED_CONTACTS. The list returned in
                // "contactInfo" replaces the whole selection through updateUI.
                intent.putExtra("flag", 1006);
                intent.putParcelableArrayListExtra(ADDED_CONTACTS, getCurrentSelectContacts());
                ActivityResultUtil.startActivityForResult(getActivity(), intent, OPEN_SELECT_CONTACT_REQUEST_CODE, new OnActivityResultCallBack() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == OPEN_SELECT_CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                            //选择联系人
                            ArrayList<MivatoUserBean> selectedContacts = data.getParcelableArrayListExtra("contactInfo");
                            //更新UI
                            updateUI(selectedContacts);
                        }
                    }
                });
            }
        });

        // Expands the app bar again, bringing the collapsed header back into view.
        findViewByID(R.id.iv_side_search).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                mAblView.setExpanded(true);
            }
        });

        mSbView.setOnSideBarTouchListener(new SiderBarView.SideBarTouchListener() {
            @Override
            public void onTouch(String arrow, Boolean isShow, int y) {
                // Maps the touched letter to the first adapter row of that section.
                // scrollToPositionWithOffset with 0 puts that row at the top of the list. The same
                // touch shows or hides the letter popup.
                int position = mRcvGroupChatMemberForCreateAdapter.getPositionForSection(arrow);
                LinearLayoutManager manager = (LinearLayoutManager) mRcvGroupChatMember.getLayoutManager();
                if (manager != null) {
                    manager.scrollToPositionWithOffset(position, 0);
                }
                showPop(mSbView, arrow, y, isShow);
            }
        });

        // The group name input gets the filters MivatoUtil builds for 50.
        mEdtGroupName.setFilters(MivatoUtil.getInputFilters(50));
    }

    /**
     * Shared failure handling for compression errors, direct create failures and presenter
     * failures. It cancels the timeout, closes the dialog and enables confirm again so the user
     * can retry, then shows an error dialog.
     */
    private void showCreateGroupchatFailureView() {
        // A failure that arrives after the screen is gone shows nothing.
        if (!isAdded()) {
            return;
        }
        //获得失败的时候取消计时
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mBtnConfirm.setEnabled(true);
        ExceptionDialog.start(getFragmentManager(), getString(R.string.create_group_chat_dialog_failure_text)
                , new ExceptionDialog.onClickConfirmlistener() {
                    @Override
                    public void onClickConfirm(DialogFragment fragment) {
                        fragment.dismiss();
                    }
                });
    }

    /**
     * 压缩图片
     */
    private void compressPicture(String imgPicSaveFilePath, OnCompressListener listener) {
        // Compressed files go to an "Image" folder under the app cache, created on first use.
        File cacheDir = new File(getContext().getCacheDir() + "/Image");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        Luban.with(getContext())
                .load(imgPicSaveFilePath)
                .ignoreBy(100)
                .setTargetDir(cacheDir.getAbsolutePath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false skips compression. Empty paths and GIFs are skipped, and
                        // the lowercase check also matches ".GIF". Luban's ignoreBy(100) leaves
                        // small files, below 100 KB, uncompressed.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(listener)
                .launch();
    }

    /**
     * Despite its name, this only hands the compressed file, group name and members to the
     * presenter. The icon upload itself happens in createGroupChatSuccess.
     */
    private void uploadHeadIcon(File headImgUrl, String groupChatName, List<String> occupants) {
        getPresenter().createGroupChat(headImgUrl, groupChatName, occupants);
    }

    /**
     * Called with the full new selection. It refreshes app bar scrolling and the add-member button
     * text, for example with the count 3 for three contacts. Confirm stays enabled only for a
     * non-empty list. The presenter then gets the list to process.
     */
    private void updateUI(List<MivatoUserBean> selectedContacts) {
        //更新mAblView
        updateScrollState(selectedContacts, mAblView);

        //更新用户UI
        if (selectedContacts.size() > 0) {
            String btnText = String.format(getResources().getString(R.string.create_group_chat_btn_add_group_chat_member_count_text), String.valueOf(selectedContacts.size()));
            mBtnAddMember.setText(btnText);
            mBtnConfirm.setEnabled(true);
        } else {
            mBtnAddMember.setText(getResources().getString(R.string.create_group_chat_btn_add_group_chat_member_text));
            mBtnConfirm.setEnabled(false);
        }
        getPresenter().dealWithData(selectedContacts);
    }

    /**
     * The letter popup is built and measured once, with UNSPECIFIED specs, so it keeps its natural
     * size. Later touches only change its text and position, and an isShow of false dismisses it.
     */
    private void showPop(View location, String text, int y, Boolean isShow) {
        if (isShow) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow();
                mPupContentView = LayoutInflater.from(getContext()).inflate(R.layout.ppw_contract_sider_view, null);
                mSelectText = mPupContentView.findViewById(R.id.tv_side_select);
                mPopupWindow.setContentView(mPupContentView);
                mPupContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                mPopupWindow.setWidth(mPupContentView.getMeasuredWidth());
                mPopupWindow.setHeight(mPupContentView.getMeasuredHeight());
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
            }
            mSelectText.setText(text);
            // Places the popup to the left of the anchor position, by its own width, and centres
            // it on the touch y. For example, with y 200 and a popup height 80, popY is 240. If
            // locations[1] is 1000, the top edge lands at 760.
            int popY = y + mPupContentView.getMeasuredHeight() / 2;
            int contentViewWidth = mPupContentView.getMeasuredWidth();
            int[] locations = MivatoUtil.calculatePopWindowPos(location, mPupContentView);
            // A popup already on screen is moved with update rather than shown a second time.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.update(locations[0] - contentViewWidth, locations[1] - popY, mPupContentView.getMeasuredWidth(), mPupContentView.getMeasuredHeight());
            } else {
                mPopupWindow.showAtLocation(location, Gravity.TOP | Gravity.START, locations[0] - contentViewWidth, locations[1] - popY);
            }
        } else {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Writes the bitmap to saveFile as JPEG at quality 100. Any exception is printed and not
     * passed on.
     */
    private void bitmap2File(File saveFile, Bitmap bitmap) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the current user's icon and name when JMClient has a user. A contact passed in through
     * start is then preselected as the only member. This requires fragment arguments, which start
     * supplies.
     */
    @Override
    public void initData() {
        UserBean userBean = JMClient.SINGLETON.getUserBean();
        if (userBean != null) {
            MivatoUtil.loadHeadImg(getContext(), userBean.getImgUrl(), mIvUserIcon);
            mTvUserNickName.setText(userBean.getUserName());
            mTvUserType.setText(getResources().getString(R.string.create_group_chat_tv_username_text_me));
        }

        Bundle args = getArguments();
        MivatoUserBean contactInfo = args.getParcelable(USER_INFO);
        if (contactInfo != null) {
            List<MivatoUserBean> selectedContacts = new ArrayList<>();
            selectedContacts.add(contactInfo);
            //更新UI
            updateUI(selectedContacts);
        }
    }

    private void openAlbum() {
        // The crop output file must exist before the album opens, and it stops here if external
        // storage is not mounted.
        if (!createPictureFile()) {
            return;
        }
        PhotoUtil.openAlbum(getActivity(), PICK_PHOTO_REQUEST_CODE, new OnActivityResultCallBack() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == PICK_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                    // A cancelled pick or missing data deletes the prepared file through
                    // clearPictureFile.
                    if (data == null) {
                        clearPictureFile();
                        return;
                    }
                    Uri uri = data.getData();
                    // The picked content URI is turned into a file path. An empty path shows a
                    // toast and stops before cropping.
                    String imagePath = ImageRealPathUtil.getRealPathFromUri(getContext(), uri);
                    if (TextUtils.isEmpty(imagePath)) {
                        toastShort("选择图片失败，请重新选择一张");
                        return;
                    }
                    Uri srcUri = Uri.parse(imagePath);
                    if (Build.VERSION.SDK_INT >= 24) {
                        srcUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(srcUri.getPath()));
                    }
                    // Crops to a 1:1 square, px590 on each side, and writes it into mPicSaveFile.
                    // On success the icon view loads that file, and on cancel the file is cleared.
                    int size = getActivity().getResources().getDimensionPixelOffset(R.dimen.px590);
                    PhotoUtil.cropPicture(getActivity(), srcUri, Uri.fromFile(mPicSaveFile), 1, 1, size, size, CROP_PICTURE_CODE, new OnActivityResultCallBack() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (requestCode == CROP_PICTURE_CODE && resultCode == Activity.RESULT_OK) {
                                MivatoUtil.loadHeadImg(getContext(), mPicSaveFile.getAbsolutePath(), mIvGroupIcon);
                            } else {
                                clearPictureFile();
                            }
                        }
                    });
                } else {
                    clearPictureFile();
                }
            }
        });
    }

    /**
     * Deletes and forgets the file only when it exists on disk. A path whose file was never
     * written stays set, but confirm also checks exists().
     */
    private void clearPictureFile() {
        if (mPicSaveFile != null && mPicSaveFile.exists()) {
            mPicSaveFile.delete();
            mPicSaveFile = null;
        }
    }

    private boolean createPictureFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            toastShort("sd卡未挂载！");
            return false;
        }
        // Files go under <external storage>/<package name>/photo. Each name is the current
        // millisecond count plus ".jpg", so each pick gets a new file.
        String picFolderName = Environment.getExternalStorageDirectory().getPath() + File.separator + getContext().getPackageName() + File.separator + "photo";
        File picFolder = new File(picFolderName);
        if (!picFolder.exists()) {
            picFolder.mkdirs();
        }
        mPicSaveFile = new File(picFolderName, System.currentTimeMillis() + ".jpg");
        return true;
    }

    private void openCamera() {
        if (!createPictureFile()) {
            return;
        }
        Uri originUri;
        // The camera writes into mPicSaveFile through this URI, using a FileProvider content URI
        // on API 24 and above. The crop then reads the shot from the same URI and overwrites the
        // same file with the square result.
        if (Build.VERSION.SDK_INT >= 24) {
            originUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider",
                    mPicSaveFile);
        } else {
            originUri = Uri.fromFile(mPicSaveFile);
        }
        PhotoUtil.openCamera(getActivity(), originUri, OPEN_CAMERA_REQUEST_CODE, new OnActivityResultCallBack() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == OPEN_CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                    //打开相机成功
                    int size = getActivity().getResources().getDimensionPixelOffset(R.dimen.px590);
                    PhotoUtil.cropPicture(getActivity(), originUri, Uri.fromFile(mPicSaveFile), 1, 1, size, size, CROP_PICTURE_CODE, new OnActivityResultCallBack() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (requestCode == CROP_PICTURE_CODE && resultCode == Activity.RESULT_OK) {
                                MivatoUtil.loadHeadImg(getContext(), mPicSaveFile.getAbsolutePath(), mIvGroupIcon);
                            } else {
                                clearPictureFile();
                            }
                        }
                    });
                } else {
                    clearPictureFile();
                }
            }
        });

    }

    /**
     * Receives the processed member list and its index letters. The sidebar gets the letters, is
     * resized to its real height and is shown only when letters is non-empty. The adapter always
     * takes the new data.
     */
    @Override
    public void updateView(List<MivatoUserBean> data, List<String> letters) {
        if (letters.size() > 0) {
            mSbView.setLetters(letters);
            ViewGroup.LayoutParams layoutParams = mSbView.getLayoutParams();
            layoutParams.height = mSbView.getRealHeight();
            mSbView.setLayoutParams(layoutParams);
            mSideView.setVisibility(View.VISIBLE);
        }
        mRcvGroupChatMemberForCreateAdapter.setDataList(data);
    }

    /**
     * Called after the group exists and the icon is compressed. The icon upload to OSS is only
     * started here, under an object key built from "IMGroupChatIcon" and the file name. The screen
     * moves on to the chat right away, and the group image is set only if the upload reports
     * onPutSuccess.
     */
    @Override
    public void createGroupChatSuccess(File compressedFile, NonFriendsBean nonFriendsBean) {
        //上传群聊头像
        OssHelper.SINGLETON.putObject(OssHelper.SINGLETON.getObjectKey("IMGroupChatIcon", compressedFile.getName()), compressedFile.getAbsolutePath(), new OssHelper.IOnOSSAsyncTaskListener() {
            @Override
            public void onProgress(long progress, long max) {
            }

            @Override
            public void onPutSuccess(String url) {
                // The uploaded URL becomes the group's image, with the group found by the
                // localpart of the new chat.
                JMClient.SINGLETON.getGroupChatManager().updateGroupChatImage(nonFriendsBean.getLocalpart(), url);
            }

            @Override
            public void onGetSuccess(File file) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        Intent intent = new Intent(getContext(), GroupChatActivity.class);
        intent.putExtra("GroupChatLocalpart", nonFriendsBean.getLocalpart());
        startActivity(intent);
        if (mProgressDialog != null) mProgressDialog.dismiss();
        finish();
    }

    @Override
    public void createGroupChatFailure(Exception e) {
        showCreateGroupchatFailureView();
    }

    /**
     * Undoes the confirm state, closing the dialog and enabling the button again, then shows the
     * base class's network error handling.
     */
    @Override
    public void networkError() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mBtnConfirm.setEnabled(true);
        onNetworkError();
    }

    private ArrayList<MivatoUserBean> getCurrentSelectContacts() {
        // The cast needs the adapter's list to be an ArrayList; putParcelableArrayListExtra
        // requires that type.
        ArrayList<MivatoUserBean> selectedContacts = (ArrayList<MivatoUserBean>) mRcvGroupChatMemberForCreateAdapter.getDataList();
        return selectedContacts;
    }

    /**
     * Opens this fragment inside ContainerActivity. friendItemBean goes in the arguments under
     * USER_INFO, and initData preselects it when it is not null.
     */
    public static void start(Context context, MivatoUserBean friendItemBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_INFO, friendItemBean);
        context.startActivity(ContainerActivity.getJumpIntent(context, CreateGroupChatFragment.class, bundle));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout so it cannot finish the screen after it is destroyed. Then the
        // handler is released.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
