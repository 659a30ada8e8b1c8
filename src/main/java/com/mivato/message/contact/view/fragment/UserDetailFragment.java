/*
 * Shows one user's profile, whether a person, a device or an app, inside a container activity,
 * using the arguments that the static start methods pack into a Bundle. initView builds a status
 * view with loading and failure layouts and schedules a 30-second timeout message. initData reads
 * the arguments and asks the presenter for the user's info; results come back through the IView
 * callbacks. showUserInfoSuccess stores the bean and switches to content, and the show*UI methods
 * fill the header, data section and bottom button through shared helpers. Remark, add, accept and
 * delete actions go to the presenter, and their success callbacks update the buttons and post
 * EventBus events.
 */
package com.mivato.message.contact.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.util.activityresultutil.OnActivityResultCallBack;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.UserType;
import com.mivato.jmessagemodule.listener.IFriendListener;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.view.activity.ChatActivity;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.contact.contract.IUserDetailContract;
import com.mivato.message.contact.presenter.UserDetailPresenter;
import com.mivato.message.contact.view.activity.SetRemarkNameActivity;
import com.mivato.message.contact.view.dialog.DeleteContactDialog;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.login.view.widget.StatusView;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.ShowLogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc   : 用户详细信息查询界面
 */

public class UserDetailFragment extends JMFragment<UserDetailPresenter> implements IUserDetailContract.IView {

    /**
     * Bundle keys that the six-argument start method writes and initData reads back, so both sides
     * must use these same constants.
     */
    private static final String USERNAME = "Username";
    private static final String LOCAL_PART = "LocalPart";
    private static final String USER_TYPE = "UserType";
    private static final String VERIFY_MSG = "VerifyMsg";
    private static final String SOURCE = "SOURCE";

    private String mUsername;
    private String mLocalpart;
    /**
     * Set to true only in addFriendSuccess, and read by showPupWindow so that a friend added on
     * this page gets the delete option even though the bean's own isFriend flag still says 0.
     */
    private boolean mIsFriend;
    /**
     * Verify message from the arguments. It decides the loading title in
     * showLoadingTitleTextByUserType and is shown as-is in showHumanWaitAcceptUI.
     */
    private String mVeryfyMsg;
    /**
     * Title bar of the loading layout. It is assigned in initView and must be set before
     * showLoadingTitleTextByUserType runs, because that method writes into it without a null
     * check.
     */
    private TitleBar mLoadingTitleBar;
    /**
     * Source text passed in by the caller. showDataHuman shows it instead of the bean's own source
     * text when it is non-empty and the user is not a friend.
     */
    private String mSource;

    /**
     * Switches the screen between loading, failure and content layouts. Its current status is also
     * checked by the timeout handler.
     */
    private StatusView mStatusView;
    /**
     * The only message code the handler reacts to. It is posted with a 30000 ms delay and cleared
     * once the query finishes.
     */
    private static final int CANCEL_LOADING = 1;
    //查询超时后显示失败界面
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == CANCEL_LOADING) {
                // Moves to failure only while the screen is still loading, so a timeout that fires
                // after content or failure is already shown changes nothing.
                if (mStatusView != null && mStatusView.getCurStatus() == StatusView.Status.LOADING) {
                    mStatusView.changeStatus(StatusView.Status.FAILURE);
                }
            }
        }
    };
    /**
     * User type read from the arguments. It picks the loading title and is passed to every
     * user-info query, including retries.
     */
    private UserType mUserType;
    /**
     * Null until showUserInfoSuccess stores the first result. The friend listener and
     * updateRemarkSuccess both read it.
     */
    private UserDetailBean mUserBean;
    /**
     * Device-name text view. Only showDataApp assigns it, so the machine-name callbacks null-check
     * it in case the app section was never shown.
     */
    private TextView mTvDevice;
    /**
     * Registered in showHumanNotFriendUI and removed in onDestroy. It watches for the displayed
     * stranger becoming a friend while the page is open.
     */
    private IFriendListener mContactListener = new IFriendListener() {
        @Override
        public void onSubscribed(String loginName) {
            // All three conditions must hold: a bean is loaded, the event is for the displayed
            // user, and the friend manager now reports that user as a friend. Events about other
            // users fall through and are ignored.
            if (mUserBean != null && TextUtils.equals(loginName, mUserBean.getLoginName()) && JMClient.SINGLETON.getFriendManager().isFriend(loginName)) {
                MivatoUtil.playVibration(getContext());
                // Rebinds the same bottom button that showHumanNotFriendUI set to "add friend",
                // turning it into a send-message button.
                Button btnAddFriend = (Button) findViewByID(R.id.btn_add_friend);
                btnAddFriend.setText(getString(R.string.user_detail_btn_send_message_text));
                btnAddFriend.setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        ChatActivity.start(getContext(), mUserBean.getLoginName());
                    }
                });
                // Makes the header's right menu icon visible, so the popup can be opened and offer
                // delete now that the user is a friend.
                View rlHearderHuman = findViewByID(R.id.rl_header_human);
                TitleBar titleBar = rlHearderHuman.findViewById(R.id.title_bar);
                titleBar.getIvRight().setVisibility(View.VISIBLE);//显示右侧按钮
            }
        }

        // The remaining listener callbacks do nothing on this screen.
        @Override
        public void onUnsubscribed(String loginName) {

        }

        @Override
        public void onSubscribe(String messageBody, String attachment, String localPart) {

        }

        @Override
        public void onOnline(String loginName) {

        }

        @Override
        public void onOffline(String loginName) {

        }

        @Override
        public void onUnsubscribe(String messageBody) {

        }

        @Override
        public void onError() {

        }
    };

    /**
     * Layout that holds every section (human header, human, device and app data, remark row,
     * bottom button); the show* helpers reveal only the ones that apply.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_detail;
    }

    /**
     * Builds the status view and the 30-second timeout, and sets up the back and retry actions of
     * the failure and loading layouts.
     */
    @Override
    public void initView() {
        //初始化状态界面
        mStatusView = new StatusView(getContext());
        // The status view is set up with this fragment before its failure and loading views are
        // attached.
        mStatusView.init(this);
        //失败界面
        View failureView = View.inflate(getContext(), R.layout.layout_failure, null);
        //加载界面
        View loadingView = View.inflate(getContext(), R.layout.layout_loading_view, null);
        //设置失败界面
        mStatusView.setFailureView(failureView);
        //设置加载界面
        mStatusView.setLoadingView(loadingView);
        //默认显示加载中的布局
        mStatusView.changeStatus(StatusView.Status.LOADING);

        //定时关闭查询超时，显示网络异常
        mHandler.sendEmptyMessageDelayed(CANCEL_LOADING, 30 * 1000);

        //设置失败提示文字
        TextView tvFailure = (TextView) failureView.findViewById(R.id.tv_failure);
        // Failure text specific to a failed user lookup, replacing the layout's default.
        tvFailure.setText(getString(R.string.tv_failure_text_2));

        //失败界面点击返回
        TitleBar failureTitleBar = failureView.findViewById(R.id.title_bar);
        // Back arrow on the failure layout closes the page.
        failureTitleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        //失败界面点击重试
        failureView.findViewById(R.id.btn_try_again).setOnClickListener(new PreventRepeatOnClickListener() {
            // Retry removes any pending timeout before posting a new one, so only one 30 s timer
            // is alive; otherwise an older timer could flip the retried load to failure early. The
            // query reuses the fields stored by initData.
            @Override
            public void onNotRepeatClick(View v) {
                //改变界面到加载中
                mStatusView.changeStatus(StatusView.Status.LOADING);
                //移除之前的超时消息
                mHandler.removeMessages(CANCEL_LOADING);
                //定时关闭查询超时，显示网络异常
                mHandler.sendEmptyMessageDelayed(CANCEL_LOADING, 30 * 1000);
                //查询用户
                getPresenter().getUserInfo(mLocalpart, mVeryfyMsg, mUsername, mUserType);
            }
        });

        //初始化loadingTitleBar
        mLoadingTitleBar = loadingView.findViewById(R.id.title_bar);
        // The loading layout's title bar is made visible so the user can leave the page while the
        // query is still running.
        mLoadingTitleBar.setVisibility(View.VISIBLE);
        mLoadingTitleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
    }

    //需要修改状态栏时返回对应颜色资源
    @Override
    public int initStatusBarColor() {
        // Status bar color used for this page.
        return getResources().getColor(R.color.colorPrimary);
    }

    /**
     * Click listeners are set in the show* methods once data arrives, not here.
     */
    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        // With no arguments nothing is queried; the page stays on loading until the 30 s timeout
        // switches it to failure.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        //获取数据
        mUsername = arguments.getString(USERNAME);
        mUserType = (UserType) arguments.getSerializable(USER_TYPE);
        mVeryfyMsg = arguments.getString(VERIFY_MSG);
        mLocalpart = arguments.getString(LOCAL_PART);
        mSource = arguments.getString(SOURCE);

        //数据不为空  查询用户信息
        if (TextUtils.isEmpty(mUsername) || mUserType == null) {
            // Same as a missing Bundle: without a username or type no query is sent, and the
            // timeout alone ends the loading state.
            return;
        }
        // Sets the loading title before the query, so it reflects the expected kind of profile
        // while waiting.
        showLoadingTitleTextByUserType(mUsername, mUserType);
        getPresenter().getUserInfo(mLocalpart, mVeryfyMsg, mUsername, mUserType);
    }

    /**
     * 根据不同的类型展示标题文字
     *
     * @param userType
     */
    private void showLoadingTitleTextByUserType(String username, UserType userType) {
        // A user missing from the local friend list together with a non-empty verify message means
        // an incoming request, so the accept title wins over the type. Example: getById("a")
        // returns null and the message is "hi", so the accept text is shown whatever the type.
        if (JMClient.SINGLETON.getFriendManager().getById(username) == null && !TextUtils.isEmpty(mVeryfyMsg)) {
            mLoadingTitleBar.setTitleText(R.string.user_detail_tv_username_accept_text);
        } else {
            // A type outside these three cases leaves the loading title unchanged.
            switch (userType) {
                case HUMAN:
                    mLoadingTitleBar.setTitleText(R.string.user_detail_tv_username_friend_text);
                    break;
                case DEVICE:
                    mLoadingTitleBar.setTitleText(R.string.user_detail_tv_username_device_text);
                    break;
                case APPLICATION:
                    mLoadingTitleBar.setTitleText(R.string.user_detail_tv_username_app_text);
                    break;
            }
        }
    }

    /**
     * 查询当前用户是好友
     *
     * @param userBean
     */
    @Override
    public void showHumanFriendUI(final UserDetailBean userBean) {
        //显示HeaderHuman
        RelativeLayout rlHearderHuman = showHeaderHuman(userBean, true);
        // The same friend background image is used for friend, non-friend and pending person
        // profiles.
        ImageView ivBg = rlHearderHuman.findViewById(R.id.iv_bg);
        ivBg.setImageResource(R.drawable.user_detail_iv_friend_src);
        TitleBar titleBar = rlHearderHuman.findViewById(R.id.title_bar);//设置末端文字
        titleBar.setTitleText(R.string.user_detail_tv_username_friend_text);
        // The header's remark view is passed to setRemarkName so a new remark updates the header
        // as well as the bottom row.
        final TextView tvRemarkNameTop = rlHearderHuman.findViewById(R.id.tv_remark_name);//TOP设置备注

        //显示底部区域 设置备注
        LinearLayout llSetRemarkName = (LinearLayout) findViewByID(R.id.ll_set_remark_name);
        // The remark row is always offered for a person who is already a friend.
        llSetRemarkName.setVisibility(View.VISIBLE);
        final TextView tvRemarkName = llSetRemarkName.findViewById(R.id.tv_remark_name);
        llSetRemarkName.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                setRemarkName(userBean, tvRemarkName, tvRemarkNameTop);
            }
        });
        // An empty or missing remark shows as blank text rather than a placeholder.
        tvRemarkName.setText(TextUtils.isEmpty(userBean.getRemark()) ? "" : userBean.getRemark());

        //显示Data区域，朋友
        LinearLayout llDataHuman = showDataHuman(userBean, false);
        //显示个性签名
        View signatureView = llDataHuman.findViewById(R.id.ll_signature);
        // Friends always see the signature row. An empty signature shows the "not set" text.
        signatureView.setVisibility(View.VISIBLE);
        TextView tvSignature = (TextView) llDataHuman.findViewById(R.id.tv_signature);
        tvSignature.setText(TextUtils.isEmpty(userBean.getSignature()) ? getString(R.string.user_detail_tv_not_set_text) :
                userBean.getSignature());

        //显示bottom区域   Button显示发消息
        Button btnFriend = (Button) findViewByID(R.id.btn_add_friend);
        // For a friend the bottom button sends a message, opening ChatActivity with the user's
        // login name.
        btnFriend.setText(getString(R.string.user_detail_btn_send_message_text));
        btnFriend.setVisibility(View.VISIBLE);
        btnFriend.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                //跳转到聊天界面
                ChatActivity.start(getContext(), userBean.getLoginName());
            }
        });
    }

    /**
     * 查询当前用户不是好友
     *
     * @param userBean
     */
    @Override
    public void showHumanNotFriendUI(final UserDetailBean userBean) {
        //显示HeaderHuman
        RelativeLayout rlHearderHuman = showHeaderHuman(userBean, true);
        // Kept final because the header helper and the listener both refer to the same title bar.
        final TitleBar titleBar = rlHearderHuman.findViewById(R.id.title_bar);

        ImageView ivBg = rlHearderHuman.findViewById(R.id.iv_bg);
        ivBg.setImageResource(R.drawable.user_detail_iv_friend_src);
        titleBar.setTitleText(R.string.user_detail_tv_username_friend_text);

        final TextView tvRemarkNameTop = rlHearderHuman.findViewById(R.id.tv_remark_name);//TOP设置备注

        //如果不是自己则显示设置备注名
        if(!userBean.getLoginName().equalsIgnoreCase(JMClient.SINGLETON.getUserBean().getLoginName())){
            // Reached only when the displayed login name differs from the logged-in user's,
            // compared without case, so a user viewing their own profile gets no remark row.
            LinearLayout llSetRemarkName = (LinearLayout) findViewByID(R.id.ll_set_remark_name);
            llSetRemarkName.setVisibility(View.VISIBLE);
            final TextView tvRemarkName = llSetRemarkName.findViewById(R.id.tv_remark_name);
            llSetRemarkName.setOnClickListener(new PreventRepeatOnClickListener() {
                @Override
                public void onNotRepeatClick(View v) {
                    setRemarkName(userBean, tvRemarkName, tvRemarkNameTop);
                }
            });
            tvRemarkName.setText(TextUtils.isEmpty(userBean.getRemark()) ? "" : userBean.getRemark());
        }

        //显示Data区域，朋友
        LinearLayout llDataHuman = showDataHuman(userBean, !TextUtils.equals(JMClient.SINGLETON.getCurrentUsername(), userBean.getLoginName()
        ));
        //显示个性签名
        if (TextUtils.equals(JMClient.SINGLETON.getUserBean().getLoginName(), userBean.getLoginName())) {
            // The signature is shown only on the user's own profile. The data section above passes
            // formatContact true for anyone other than the current user, so a stranger's phone and
            // email go through the MivatoUtil formatters while your own appear raw.
            View signatureView = llDataHuman.findViewById(R.id.ll_signature);
            signatureView.setVisibility(View.VISIBLE);
            TextView tvSignature = (TextView) llDataHuman.findViewById(R.id.tv_signature);
            tvSignature.setText(TextUtils.isEmpty(userBean.getSignature()) ? getString(R.string.user_detail_tv_not_set_text) :
                    userBean.getSignature());
        }

        //显示Bottom区域   Button显示添加好友
        final Button btnAddContact = (Button) findViewByID(R.id.btn_add_friend);
        // For a non-friend the bottom button offers to add them as a friend.
        btnAddContact.setText(getString(R.string.user_detail_search_result_btn_add_friend_text));
        btnAddContact.setVisibility(View.VISIBLE);
        btnAddContact.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Adding yourself is refused with a toast before any request screen opens.
                if (TextUtils.equals(JMClient.SINGLETON.getCurrentUsername(), userBean.getLoginName())) {
                    toastShort(getString(R.string.user_detail_search_result_toast_can_not_add_yourself_text));
                    return;
                }
                // Opens the additional-message screen with the target's login name, remark and
                // source; that screen handles the actual request.
                SetAdditionalMessageFragment.start(getContext(), userBean.getLoginName(), userBean.getRemark(), userBean.getSource());
            }
        });

        //查询用户是否是好友,绑定监听
        JMClient.SINGLETON.addFriendListener(mContactListener);
    }

    /**
     * Removes the friend listener added in showHumanNotFriendUI and clears every pending handler
     * message, so the timeout cannot touch the status view after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        JMClient.SINGLETON.removeFriendListener(mContactListener);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 查询当前用户待验证  完成后重新对按钮设置监听
     *
     * @param userBean
     */
    @Override
    public void showHumanWaitAcceptUI(final UserDetailBean userBean) {
        //显示HeaderHuman
        final RelativeLayout rlHearderHuman = showHeaderHuman(userBean, true);

        // Title is forced to the accept text for a pending request, whatever the loading title
        // was.
        final TitleBar titleBar = rlHearderHuman.findViewById(R.id.title_bar);
        //设置文字
        titleBar.setTitleText(R.string.user_detail_tv_username_accept_text);
        final ImageView ivBg = rlHearderHuman.findViewById(R.id.iv_bg);
        //设置背景
        ivBg.setImageResource(R.drawable.user_detail_iv_friend_src);


        //验证消息
        LinearLayout llVerifyMsg = (LinearLayout) rlHearderHuman.findViewById(R.id.ll_verify_msg);
        // The verify-message block sits inside the header and is revealed only in this pending
        // state.
        llVerifyMsg.setVisibility(View.VISIBLE);
        TextView tvVerifyMsg = (TextView) llVerifyMsg.findViewById(R.id.tv_verify_msg);
        // The text comes from the launch arguments, not from the queried bean.
        tvVerifyMsg.setText(mVeryfyMsg);

        //显示Data区域，朋友
        showDataHuman(userBean, true);


        // The button accepts the request by asking the presenter to add the friend.
        // addFriendSuccess later turns the same button into send-message.
        final Button btnAddFriend = (Button) findViewByID(R.id.btn_add_friend);
        btnAddFriend.setText(getString(R.string.user_detail_request_history_btn_accept_request_text));
        btnAddFriend.setVisibility(View.VISIBLE);
        btnAddFriend.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                //添加朋友
                getPresenter().addFriend(userBean.getLoginName());

            }
        });
    }

    /**
     * @param userBean 设备好友用户显示数据
     */
    @Override
    public void showDeviceFriendUI(final UserDetailBean userBean) {
        //显示HeaderHuman
        RelativeLayout rlHearderHuman = showHeaderHuman(userBean, false);
        // Devices get their own background image; the header is built with formatContact false, so
        // no gender icon or trailing space is added.
        ImageView ivBg = rlHearderHuman.findViewById(R.id.iv_bg);
        ivBg.setImageResource(R.drawable.user_detail_iv_device_src);
        TitleBar titleBar = rlHearderHuman.findViewById(R.id.title_bar);//设置末端文字
        // Device title text, matching the DEVICE case of the loading title.
        titleBar.setTitleText(R.string.user_detail_tv_username_device_text);
        final TextView tvRemarkNameTop = rlHearderHuman.findViewById(R.id.tv_remark_name);//TOP设置备注

        //显示底部区域 设置备注
        LinearLayout llSetRemarkName = (LinearLayout) findViewByID(R.id.ll_set_remark_name);
        llSetRemarkName.setVisibility(View.VISIBLE);
        final TextView tvRemarkName = llSetRemarkName.findViewById(R.id.tv_remark_name);
        llSetRemarkName.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                setRemarkName(userBean, tvRemarkName, tvRemarkNameTop);
            }
        });
        tvRemarkName.setText(TextUtils.isEmpty(userBean.getRemark()) ? "" : userBean.getRemark());

        //显示Data区域，设备
        showDataDevice(userBean);

        //显示bottom区域   不是好友时隐藏按钮，否则显示发消息
        Button btnFriend = (Button) findViewByID(R.id.btn_add_friend);
        // An isFriend value of 0 hides the bottom button entirely. Any other value shows
        // send-message.
        if(userBean.getIsFriend()==0){
            btnFriend.setVisibility(View.GONE);
        }else{
            btnFriend.setVisibility(View.VISIBLE);
            btnFriend.setText(getString(R.string.user_detail_btn_send_message_text));
            btnFriend.setOnClickListener(new PreventRepeatOnClickListener() {
                @Override
                public void onNotRepeatClick(View v) {
                    //跳转到聊天界面
                    ChatActivity.start(getContext(), userBean.getLoginName());
                }
            });
        }
    }

    /**
     * @param userBean 应用好友用户显示数据
     */
    @Override
    public void showAppFriendUI(final UserDetailBean userBean) {
        //显示HeaderHuman
        RelativeLayout rlHearderHuman = showHeaderHuman(userBean, false);
        ImageView ivBg = rlHearderHuman.findViewById(R.id.iv_bg);
        // Apps use their own background image and title, matching the APPLICATION loading title.
        ivBg.setImageResource(R.drawable.user_detail_iv_app_src);
        TitleBar titleBar = rlHearderHuman.findViewById(R.id.title_bar);//设置末端文字
        titleBar.setTitleText(R.string.user_detail_tv_username_app_text);
        final TextView tvRemarkNameTop = rlHearderHuman.findViewById(R.id.tv_remark_name);//TOP设置备注

        //显示底部区域 设置备注
        LinearLayout llSetRemarkName = (LinearLayout) findViewByID(R.id.ll_set_remark_name);
        llSetRemarkName.setVisibility(View.VISIBLE);
        final TextView tvRemarkName = llSetRemarkName.findViewById(R.id.tv_remark_name);
        llSetRemarkName.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                setRemarkName(userBean, tvRemarkName, tvRemarkNameTop);
            }
        });
        tvRemarkName.setText(TextUtils.isEmpty(userBean.getRemark()) ? "" : userBean.getRemark());

        //显示Data区域，应用
        showDataApp(userBean);

        //显示bottom区域   不是好友时隐藏按钮，否则显示发消息
        Button btnFriend = (Button) findViewByID(R.id.btn_add_friend);
        // Same rule as for devices: 0 hides the button, any other value opens chat.
        if(userBean.getIsFriend()==0){
            btnFriend.setVisibility(View.GONE);
        }else{
            btnFriend.setVisibility(View.VISIBLE);
            btnFriend.setText(getString(R.string.user_detail_btn_send_message_text));
            btnFriend.setOnClickListener(new PreventRepeatOnClickListener() {
                @Override
                public void onNotRepeatClick(View v) {
                    //跳转到聊天界面
                    ChatActivity.start(getContext(), userBean.getLoginName());
                }
            });
        }
    }

    /**
     * 设置备注
     *
     * @param tvRemarkName    显示备注的地方
     * @param tvRemarkNameTop wrapper_title上的备注
     */
    private void setRemarkName(final UserDetailBean userBean, final TextView tvRemarkName, final TextView tvRemarkNameTop) {
        // Starts the remark editor with the header's current text, trimmed. For people that text
        // ends with the space reserved for the gender icon, and trim drops it. Example: header
        // "Tom " becomes "Tom".
        SetRemarkNameActivity.start(getActivity(), tvRemarkNameTop.getText().toString().trim(), new OnActivityResultCallBack() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The editor returns the new remark under the "NewRemark" extra.
                String newRemarkName = data.getStringExtra("NewRemark");
                // An empty result changes nothing on screen and sends no update to the presenter.
                if (!TextUtils.isEmpty(newRemarkName)) {
                    // Null when called from the popup menu, which has no bottom remark row to
                    // refresh.
                    if (tvRemarkName != null) {
                        tvRemarkName.setText(newRemarkName);
                    }
                    // For a person the header is rebuilt the same way showHeaderHuman does it,
                    // with a trailing space carrying the gender icon. Other types get plain text.
                    if (UserType.HUMAN == UserType.getByValue(userBean.getType())) {
                        SpannableString avatarSpanText = new SpannableString(newRemarkName + " ");
                        // Default icon, kept for any gender value other than 1 or 2.
                        Drawable drawable = getResources().getDrawable(R.drawable.user_detail_iv_gender_src_1);
                        //根据性别选择图标
                        if (userBean.getGender() == 1) {
                            drawable = getResources().getDrawable(R.drawable.user_detail_iv_gender_src_1);
                        } else if (userBean.getGender() == 2) {
                            drawable = getResources().getDrawable(R.drawable.user_detail_iv_gender_src_2);
                        }
                        // Width is used for both bounds, so the icon is drawn as a square sized by
                        // its intrinsic width.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicWidth());
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                        // The span covers exactly the appended space. Example: "Tom " has length
                        // 4, so the span runs from index 3 to 4.
                        avatarSpanText.setSpan(span, newRemarkName.length(), newRemarkName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvRemarkNameTop.setText(avatarSpanText);
                    } else {
                        tvRemarkNameTop.setText(newRemarkName);
                    }
                    // The screen already shows the new remark before the server confirms it;
                    // updateRemarkFailure only shows a toast and does not restore the old text.
                    getPresenter().updateRemark(userBean.getLoginName(), newRemarkName);
                }
            }
        });
    }

    /**
     * 显示应用的Data区域
     *
     * @param userBean
     * @return
     */
    private LinearLayout showDataApp(UserDetailBean userBean) {
        // Reveals the app data section and fills type, introduction and source directly from the
        // bean.
        LinearLayout llDataApp = (LinearLayout) findViewByID(R.id.ll_data_app);
        llDataApp.setVisibility(View.VISIBLE);
        // Stored in a field because the machine name arrives later through getMachineNameSuccess
        // or getMachineNameFailure.
        mTvDevice = (TextView) llDataApp.findViewById(R.id.tv_device);
        TextView tvType = (TextView) llDataApp.findViewById(R.id.tv_type);
        TextView tvIntroduce = (TextView) llDataApp.findViewById(R.id.tv_introduce);
        TextView tvAppSource= (TextView) llDataApp.findViewById(R.id.tv_app_source);

        //获得机器名字
        if (userBean.getType() == UserType.APPLICATION.getValue()) {
            // The machine name is looked up asynchronously from the app's machine login name, and
            // only for users of the application type.
            getPresenter().getMachineName(userBean.getMachineLoginName());
        }
        tvType.setText(userBean.getAppType());
        tvIntroduce.setText(userBean.getAppIntroduction());
        tvAppSource.setText(userBean.getSourceText());
        return llDataApp;
    }

    /**
     * Clears all pending messages, including the timeout, before showing the failure layout.
     */
    @Override
    public void getUserInfoFailure(Exception e) {
        //查询用户失败，取消等待
        mHandler.removeCallbacksAndMessages(null);
        //显示失败界面
        mStatusView.changeStatus(StatusView.Status.FAILURE);
    }

    /**
     * Closes this page, opens MainActivity, and posts a refresh so the conversation list drops the
     * deleted contact.
     */
    @Override
    public void deleteFriendSuccess() {
        toastShort(getString(R.string.delete_contact_success_text));
        finish();
        //跳转到主界面
        startActivity(new Intent(getContext(), MainActivity.class));
        //发送更新会话列表的EventBus
        EventBus.getDefault().post(new EventBusEntity<Object>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
    }

    /**
     * The failure is shown as a toast and logged with the exception message; the page stays open.
     */
    @Override
    public void deleteFriendFailure(Exception e) {
        toastShort(getString(R.string.delete_contact_failure_text));
        ShowLogUtil.loge("好友关系删除失败: e--->" + e.getMessage());
    }

    /**
     * Updates the stored bean's remark and posts it as USERINFO_CHANGED so the contact list can
     * refresh. This relies on showUserInfoSuccess having stored mUserBean.
     */
    @Override
    public void updateRemarkSuccess(String loginName, String remark) {
        toastShort(getString(R.string.user_detail_tv_set_remark_name_success));
        mUserBean.setRemark(remark);
        //更新联系人列表界面  通过用户信息的Bean改变
        EventBus.getDefault().post(new EventBusEntity<Object>(EventBusEntity.Type.USERINFO_CHANGED.getValue(), mUserBean));
    }

    @Override
    public void updateRemarkFailure(Exception e) {
        toastShort(getString(R.string.user_detail_tv_set_remark_name_failure));
    }

    /**
     * Marks the user as a friend for the popup menu, rebinds the bottom button to open chat with
     * the returned username, and announces the new friend over EventBus.
     */
    @Override
    public void addFriendSuccess(final String username) {
        toastShort(getString(R.string.user_detail_search_result_toast_add_friend_success_text));
        mIsFriend = true;
        Button btnFriend = (Button) findViewByID(R.id.btn_add_friend);
        btnFriend.setText(getString(R.string.user_detail_btn_send_message_text));
        btnFriend.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                //跳转到聊天界面
                ChatActivity.start(getContext(), username);
            }
        });
        // Other screens receive the username of the newly added friend.
        EventBus.getDefault().post(new EventBusEntity<Object>(EventBusEntity.Type.ADD_FRIEND_SUCCESS.getValue(), username));
    }

    @Override
    public void addFriendFailure(Exception e) {
        toastShort(getString(R.string.user_detail_search_result_toast_add_friend_failure_text));
    }

    /**
     * Leaves any pending timeout in place; it has no effect because the handler acts only while
     * the status is still loading.
     */
    @Override
    public void networkError() {
        //网络错误
        mStatusView.changeStatus(StatusView.Status.FAILURE);
    }

    /**
     * Stores the bean that later remark updates and friend events depend on, shows the content
     * layout, and cancels the timeout. The show*UI methods fill in the sections.
     */
    @Override
    public void showUserInfoSuccess(UserDetailBean userBean) {
        this.mUserBean = userBean;
        //改变为内容布局
        mStatusView.changeStatus(StatusView.Status.CONTENT);
        //用户信息查询到了，取消超时监听
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Ignored if the app section was never shown.
     */
    @Override
    public void getMachineNameSuccess(String machineName) {
        if (mTvDevice != null) {
            mTvDevice.setText(machineName);
        }
    }

    /**
     * On failure the device-name text is cleared instead of showing an error.
     */
    @Override
    public void getMachineNameFailure(Exception e) {
        if (mTvDevice != null) {
            mTvDevice.setText(null);
        }
    }

    /**
     * After the base handling, a dropped connection switches the page to the failure layout.
     */
    @Override
    public void connectionClosed() {
        super.connectionClosed();
        //连接断开 ，显示失败布局
        mStatusView.changeStatus(StatusView.Status.FAILURE);
    }

    /**
     * 显示人的HeaderHuman区域
     *
     * @param bean
     */
    private RelativeLayout showHeaderHuman(final UserDetailBean bean, boolean formatContact) {
        // Fills the shared header used by every profile type and returns it so callers can set the
        // background and title.
        RelativeLayout rlHeaderHuman = (RelativeLayout) findViewByID(R.id.rl_header_human);
        rlHeaderHuman.setVisibility(View.VISIBLE);

        ImageView ivHeadImg = rlHeaderHuman.findViewById(R.id.iv_head_img);
        TextView tvRemarkName = rlHeaderHuman.findViewById(R.id.tv_remark_name);
        TextView tvSystemAccount = rlHeaderHuman.findViewById(R.id.tv_system_account);
        TextView tvNickname = rlHeaderHuman.findViewById(R.id.tv_nickname);

        //显示昵称
        String avatarText = TextUtils.isEmpty(bean.getRemark()) ? bean.getNickname() : bean.getRemark();
        // The display name is the remark when one is set, otherwise the nickname.
        SpannableString avatarSpanText = new SpannableString(avatarText);
        // With formatContact a space is appended as the slot for the gender icon. Devices and apps
        // pass false and get no space.
        if (formatContact) {//末尾留出性别图标的位置
            avatarSpanText = new SpannableString(avatarText + " ");
        }

        // The icon is added only for people. Example: no remark and nickname "Amy" gives "Amy "
        // with the icon on index 3 to 4. If formatContact is true for a non-person type, the space
        // stays without an icon.
        if (formatContact && UserType.HUMAN == UserType.getByValue(bean.getType())) {
            Drawable drawable = getResources().getDrawable(R.drawable.user_detail_iv_gender_src_1);
            //根据性别选择图标
            if (bean.getGender() == 1) {
                drawable = getResources().getDrawable(R.drawable.user_detail_iv_gender_src_1);
            } else if (bean.getGender() == 2) {
                drawable = getResources().getDrawable(R.drawable.user_detail_iv_gender_src_2);
            }
            // Square bounds taken from the intrinsic width, as in setRemarkName.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicWidth());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            avatarSpanText.setSpan(span, avatarText.length(), avatarText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //头像
        MivatoUtil.loadHeadImg(getContext(), bean.getHeadImg(), ivHeadImg);
        //显示昵称
        tvRemarkName.setText(avatarSpanText);
        //平台账号
        tvSystemAccount.setText(bean.getLoginName());
        // The nickname is shown separately even when the name line above shows the remark.
        tvNickname.setText(bean.getNickname());

        //返回键
        final TitleBar titleBar = rlHeaderHuman.findViewById(R.id.title_bar);
        titleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });

        //如果是人且不是自己，显示菜单
        if (UserType.HUMAN == UserType.getByValue(bean.getType()) && !bean.getLoginName().equalsIgnoreCase(JMClient.SINGLETON.getUserBean().getLoginName())) {
            // The right menu opens the popup only for a person other than the logged-in user.
            // Every other case hides the icon.
            titleBar.setRightImageOnClickListener(new PreventRepeatOnClickListener() {
                @Override
                public void onNotRepeatClick(View v) {
                    showPupWindow(bean, titleBar, tvRemarkName);
                }
            });
        } else {
            //隐藏右侧按钮
            titleBar.getIvRight().setVisibility(View.GONE);
        }
        return rlHeaderHuman;
    }

    // popupWindow
    private void showPupWindow(final UserDetailBean bean, TitleBar titleBar, final TextView tvRemarkName) {
        // Builds a menu anchored under the title bar's right icon; which rows appear depends on
        // friendship.
        final PopupWindow popupWindow = new PopupWindow();
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.ppw_user_detail_more, null);
        View llSetRemarkName = popView.findViewById(R.id.ll_set_remark_name);
        View llDeleteContact = popView.findViewById(R.id.ll_delete_contact);
        //如果是好友 显示删除，否则显示设置备注
        if (bean.getIsFriend() == 1) {
            // Friends with isFriend equal to 1 get the delete row. Everyone else gets the
            // set-remark row, plus delete if they were added on this page. This code only turns
            // rows visible and never hides them.
            llDeleteContact.setVisibility(View.VISIBLE);
        } else {
            //如果在本页面添加了好友，同样显示删除好友
            if (mIsFriend) {
                llDeleteContact.setVisibility(View.VISIBLE);
            }
            llSetRemarkName.setVisibility(View.VISIBLE);
        }

        //删除好友
        llDeleteContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the confirm dialog opens. An empty login name
                // stops the delete there.
                popupWindow.dismiss();
                if (TextUtils.isEmpty(bean.getLoginName())) {
                    return;
                }
                final DeleteContactDialog deleteContactDialog = new DeleteContactDialog();
                deleteContactDialog.setOnDismissListener(new DeleteContactDialog.IOnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog, DeleteContactDialog.Type type) {
                        // Only a DELETE result reaches the presenter; any other dismissal type
                        // just closes the dialog.
                        switch (type) {
                            case DELETE:
                                getPresenter().deleteFriend(bean.getLoginName());
                                break;
                        }
                    }
                });
                // Shown with the child fragment manager, so the dialog belongs to this fragment.
                deleteContactDialog.show(getChildFragmentManager(), "DeleteContactDialog");
            }
        });

        //设置备注
        llSetRemarkName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消菜单
                popupWindow.dismiss();
                //设置用户备注
                setRemarkName(bean, null, tvRemarkName);
            }
        });
        // measure(0, 0) passes unspecified size specs, so the popup takes the content's natural
        // width and height.
        popupWindow.setContentView(popView);
        popView.measure(0, 0);
        popupWindow.setWidth(popView.getMeasuredWidth());
        popupWindow.setHeight(popView.getMeasuredHeight());
        // Focusable and outside-touchable let a tap outside or the back key close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ImageView ivRight = titleBar.findViewById(R.id.iv_right);
        //在TitleBar的右侧弹出
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The x offset lines the popup's right edge up with the icon's right edge. Example: a
            // 300 px popup and a 48 px icon give an offset of -252. The gravity overload exists
            // only from KitKat on.
            popupWindow.showAsDropDown(ivRight, -popView.getMeasuredWidth() + ivRight.getWidth(), 0, Gravity.LEFT);
        } else {
            popupWindow.showAsDropDown(ivRight, -popView.getMeasuredWidth() + ivRight.getWidth(), 0);
        }
    }

    /**
     * 显示人的Data区域
     *
     * @param bean
     */
    private LinearLayout showDataHuman(UserDetailBean bean, boolean formatContact) {
        // Fills the person data section. formatContact chooses whether phone and email pass
        // through the MivatoUtil formatters.
        LinearLayout llDataHuman = (LinearLayout) findViewByID(R.id.ll_data_human);
        llDataHuman.setVisibility(View.VISIBLE);
        TextView tvArea = (TextView) llDataHuman.findViewById(R.id.tv_area);
        TextView tvPhoneNumber = (TextView) llDataHuman.findViewById(R.id.tv_phone_number);
        TextView tvEmail = (TextView) llDataHuman.findViewById(R.id.tv_email);
        TextView tvSource = (TextView) llDataHuman.findViewById(R.id.tv_source);

        // The area format string receives the city first and then the province.
        tvArea.setText(String.format(getString(R.string.user_detail_tv_area_text), bean.getCity(), bean.getProvince()));
        // An empty phone or email shows the "not set" text whatever formatContact is.
        tvPhoneNumber.setText(TextUtils.isEmpty(bean.getPhoneNumber()) ? getString(R.string.user_detail_tv_not_set_text) :
                (formatContact ? MivatoUtil.formatPhoneNumber(bean.getPhoneNumber()) : bean.getPhoneNumber()));
        tvEmail.setText(TextUtils.isEmpty(bean.getEmail()) ? getString(R.string.user_detail_tv_not_set_text) :
                (formatContact ? MivatoUtil.formatEmail(bean.getEmail()) : bean.getEmail()));
        // The caller's source wins only when it is non-empty and isFriend is not 1. Example:
        // source "Search" with isFriend 0 shows "Search"; with isFriend 1 the bean's source text
        // is shown.
        tvSource.setText(TextUtils.isEmpty(mSource) || bean.getIsFriend() == 1 ? bean.getSourceText() : mSource);

        return llDataHuman;
    }

    /**
     * 显示设备的Data区域
     *
     * @param bean
     * @return
     */
    private LinearLayout showDataDevice(UserDetailBean bean) {
        // Fills the device data section from the bean; none of these values are formatted.
        LinearLayout llDataDevice = (LinearLayout) findViewByID(R.id.ll_data_device);
        llDataDevice.setVisibility(View.VISIBLE);
        TextView tvArea = (TextView) llDataDevice.findViewById(R.id.tv_area);
        TextView tvType = (TextView) llDataDevice.findViewById(R.id.tv_type);
        TextView tvAppAccount = (TextView) llDataDevice.findViewById(R.id.tv_app_account);
        TextView tvSource = (TextView) llDataDevice.findViewById(R.id.tv_source);

        tvArea.setText(String.format(getString(R.string.user_detail_tv_area_text), bean.getCity(), bean.getProvince()));
        tvType.setText(bean.getMachineType());
        // The install count is inserted into a format string.
        tvAppAccount.setText(String.format(getString(R.string.user_detail_tv_install_app_count),bean.getAppCount()));
        tvSource.setText( bean.getSourceText());
        return llDataDevice;
    }

    /**
     * 跳转到用户详细界面
     *
     * @param context
     * @param loginName 平台账号
     */

    public static void start(Context context, String loginName) {
        // Opens a person's profile by login name alone, with an empty local part and no verify
        // message or source.
        start(context, loginName, "", UserType.HUMAN, null, null);
    }

    /**
     * @param context
     * @param localPart
     * @param userName
     * @param userType
     */
    public static void start(Context context, String localPart, String userName, UserType userType) {
        // This overload takes the local part before the user name and passes them on in the order
        // the full overload expects.
        start(context, userName, localPart, userType, null, null);
    }

    /**
     * @param context
     * @param userName
     * @param localPart
     * @param userType
     */
    public static void start(Context context, String userName, String localPart, UserType userType, String verifyMsg, String source) {
        // Packs every launch value under the keys that initData reads back.
        Bundle mBundle = new Bundle();
        mBundle.putString(USERNAME, userName);//注意userName和localpart顺序
        mBundle.putString(LOCAL_PART, localPart);
        mBundle.putSerializable(USER_TYPE, userType);
        mBundle.putString(VERIFY_MSG, verifyMsg);
        mBundle.putString(SOURCE, source);
        // The fragment is hosted by ContainerActivity, which receives this class and the Bundle.
        context.startActivity(ContainerActivity.getJumpIntent(context, UserDetailFragment.class, mBundle));
    }

    /**
     * 处理Event
     *
     * @param eventBusEntity
     */
    @Override
    public void handleEvent(EventBusEntity<Object> eventBusEntity) {
        // A null event is ignored.
        if (eventBusEntity == null) {
            return;
        }
        // Closes this page when another screen posts FINISH_CURRENT_PAGE; every other event type
        // is ignored here.
        if (EventBusEntity.Type.FINISH_CURRENT_PAGE.getValue() == eventBusEntity.getEventType()) {
            finish();//结束当前页面
        }
    }
}
