/*
 * Shows a one-to-one chat with a peer whose login name arrives in the launch intent. It loads
 * history page by page from the presenter, appends incoming and outgoing messages to the adapter's
 * list, and records hold-to-talk voice clips. initData reads the peer and requests page 1, and
 * each pull-to-refresh requests the next older page, which is put at the top. Outgoing rows are
 * added at once and updated when the send callback reports back; incoming messages arrive through
 * a listener added in setListener and removed in onDestroy. A Handler receives volume levels and
 * finished recordings from the recorder and also runs delayed layout steps, while the input bar
 * switches between text, voice and command modes next to a "more" panel sized like the keyboard.
 */
package com.mivato.message.chat.view.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.commonmodule.widget.RefreshLayout;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.listener.IChatListener;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.R;
import com.mivato.message.base.JMActivity;
import com.mivato.message.chat.contract.IChatContract;
import com.mivato.message.chat.presenter.ChatPresenter;
import com.mivato.message.chat.view.adapter.RcvMessageAdapter;
import com.mivato.message.chat.view.fragment.ChatSettingFragment;
import com.mivato.message.listener.ClearErrorInfoTextWatcher;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.MediaRecorderHelper;
import com.mivato.message.util.NotificationUtil;
import com.mivato.message.util.ShowLogUtil;
import com.mivato.message.util.SoftKeyboardUtil;
import com.mivato.message.util.SystemUtil;
import com.mivato.message.util.exception.BaseException;
import com.mivato.message.util.exception.IllegalStatusException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description :聊天界面
 */
public class ChatActivity extends JMActivity<ChatPresenter> implements IChatContract.IView {
   
    //取消发送图标资源切换时间
    private final int IV_CANCEL_SEND_CHANGE_RES_TIME = 200;

    //语音允许录制的最长时间
    private final int VOICE_MAX_TIME = 60 * 1000;

    //录制音量大小的消息 what
    private final int MESSAGE_WHAT_VOLUME_LEVEL = 0x01;

    //录制语音的消息 what
    private final int MESSAGE_WHAT_SEND_VOICE = 0x02;

    //选择图片请求码
    private final int PICK_PHOTO_REQUEST_CODE = 100;

    /**
     * Intent extra key written by start and read back by initData; both must use this same key, or
     * the peer name arrives as null.
     */
    private final static String TO_LOGIN_NAME = "ToLoginName";

    private TextView mTvName; //聊天界面顶部显示名称
    private RefreshLayout mRefreshLayout;  //刷新控件
    private RecyclerView mRcvMessage;  //内容
    private ImageView mIvContentType; //发送类小图标切换
    private EditText mEtContent; //编辑框（可发送文本消息和命令消息）
    private Button mBtnPressToSpeech; //按住说话
    /**
     * Toggles command mode; its icon shows the selected drawable only while the mode is COMMAND.
     */
    private ImageView mIvCommand;
    /**
     * Opens or closes the more panel; the text watcher shows it only while the input holds no
     * non-blank text, swapping it with mBtnSend.
     */
    private ImageView mIvMore;
    private Button mBtnSend; // 发送按钮
    private LinearLayout mLlSendVoicePrompt; //发送语音消息提示
    /**
     * Container behind the volume icon; its background is removed in cancel mode and restored in
     * recording mode.
     */
    private LinearLayout mLlVolume;
    /**
     * Switched among six level drawables by the handler as volume messages arrive.
     */
    private ImageView mIvVolume;
    private TextView mTvCancelSendPrompt; //发送语音提示文字
    private ImageView mIvCancelSend; // 取消发送图标
    private LinearLayout mLlMore; //更多发送消息选项
    /**
     * Banner that slides down from above the top when an older-page request returns nothing.
     */
    private TextView mTvNoMore;
    /**
     * Shown only when the peer's do-not-disturb value is 1.
     */
    private ImageView mIvDoNotDistrub;
    private View mRlRecordTimeShort; //录制时间过短提示

    /**
     * Owns the displayed message list; every insert, prepend and status change here edits
     * getDataList() directly and then sends the matching notify call, so the list and the
     * notifications must stay in step.
     */
    private RcvMessageAdapter mRcvMessageAdapter;
    //聊天对象的登录名
    private String mToLoginName;
    //列表消息分页查询的页码
    private int mPage = 1;
    //发送消息的类型
    private MessageContentType mContentType = MessageContentType.TEXT;
    //录制结束后是否发送语音
    private boolean sendVoice = false;
    //是否正在进行语音录制
    private boolean mRecording = false;
    //UI处理Handler
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Both message kinds are handled on the thread that created this Handler, which is the
        // thread constructing the activity, so the view changes below can run even when recorder
        // callbacks post from elsewhere. The unchecked cast is the voice payload map built in
        // onStop.
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_VOLUME_LEVEL) {
                //根据音量等级切换图标
                switch ((Integer) msg.obj) {
                    // The level comes from onVolumeChange as an int from 1 upward; each value
                    // picks one of six icons.
                    case 1:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_1);
                        break;
                    case 2:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_2);
                        break;
                    case 3:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_3);
                        break;
                    case 4:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_4);
                        break;
                    case 5:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_5);
                        break;
                    // Level 7 is reached only at a volume of 32767 or more, so it shares the top
                    // icon with 6.
                    case 6:
                    case 7:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_6);
                        break;
                    // Any other value falls back to the lowest icon.
                    default:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_1);
                        break;
                }
            } else if (msg.what == MESSAGE_WHAT_SEND_VOICE) {
                // sendVoice is false when the finger was released over the cancel zone, so the
                // finished clip is dropped instead of sent.
                if (!sendVoice) {
                    return true;
                }
                Map<String, Object> responseData = (Map<String, Object>) msg.obj;
                File audioFile = (File) responseData.get("file");
                long recordTime = (Long) responseData.get("recordTime");
                // With no file there is nothing to send; the message is consumed and ignored.
                if (audioFile == null) {
                    return true;
                }
                // Builds a voice message for the current peer from the file path and duration,
                // then uses the same send path as typed text.
                MessageBean message = MessageBean.createVoiceMessage(mToLoginName, audioFile.getAbsolutePath(), recordTime);
                sendMessage(message);
            }
            return true;
        }
    });

    @Override
    public void onPause() {
        // Stops any voice clip the adapter is playing when the activity leaves the foreground. If
        // the playing row is off screen, findViewHolderForAdapterPosition returns null, and that
        // null is what gets passed on.
        super.onPause();
        //停止播放音频
        BaseViewHolder holder = (BaseViewHolder) mRcvMessage.findViewHolderForAdapterPosition(mRcvMessageAdapter.getCurrentPlayPosition());
        mRcvMessageAdapter.stopPlayVoice(holder, mRcvMessageAdapter.isCurrentFrom());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The message manager can be absent, so the listener is removed only when it exists,
        // mirroring the guard in addChatListener.
        if (JMClient.SINGLETON.getMessageManager() != null) {
            //移除消息接收监听器
            JMClient.SINGLETON.getMessageManager().removeChatListener(mChatListener);
        }
        // A null token clears every pending message and runnable on mHandler, including the
        // 60-second stop timer and the delayed panel steps, so none of them run after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    /**
     * Requests RECORD_AUDIO while the views are wired; a denial finishes the activity, so the chat
     * stays open only with the permission granted.
     */
    @Override
    public void initView() {
        //获取录音权限
        PermissionUtil.requestPermission(getSupportFragmentManager(), new IOnRequestPermissionResultCallBack() {
            @Override
            public void onSuccess() {
                ShowLogUtil.logi("获取录音权限成功");
            }

            @Override
            public void onFailure(List<String> deniedList) {
                ShowLogUtil.logi("onFailure");
                // The callback can arrive after the activity is gone, so finish is called only
                // while getActivity still returns an instance.
                if (getActivity() != null) {
                    finish();
                }
            }
        }, Manifest.permission.RECORD_AUDIO);
        mTvName = (TextView) findViewByID(R.id.tv_chat_name);
        mRefreshLayout = (RefreshLayout) findViewByID(R.id.refresh_layout);
        // Only pull-down refresh is used, and it loads older history; load-more at the bottom is
        // switched off.
        mRefreshLayout.canLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRcvMessage = (RecyclerView) findViewByID(R.id.rcv_message);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end anchors a short conversation to the bottom, next to the input bar.
        mLinearLayoutManager.setStackFromEnd(true);
        mRcvMessage.setLayoutManager(mLinearLayoutManager);
        mRcvMessageAdapter = new RcvMessageAdapter(getSupportFragmentManager(), getContext(), mRcvMessage);
        mRcvMessage.setAdapter(mRcvMessageAdapter);
        mIvContentType = (ImageView) findViewByID(R.id.iv_content_type);
        mEtContent = (EditText) findViewByID(R.id.et_content);
        mBtnPressToSpeech = (Button) findViewByID(R.id.btn_press_to_speech);
        mIvCommand = (ImageView) findViewByID(R.id.iv_command);
        mIvMore = (ImageView) findViewByID(R.id.iv_more);
        mBtnSend = (Button) findViewByID(R.id.btn_send);
        mLlSendVoicePrompt = (LinearLayout) findViewByID(R.id.ll_send_voice_prompt);
        mLlVolume = (LinearLayout) findViewByID(R.id.ll_volume);
        mIvVolume = (ImageView) findViewByID(R.id.iv_volume);
        mTvCancelSendPrompt = (TextView) findViewByID(R.id.tv_cancel_send_voice_prompt);
        mIvCancelSend = (ImageView) findViewByID(R.id.iv_cancel_send);
        mLlMore = (LinearLayout) findViewByID(R.id.ll_more);
        mTvNoMore = (TextView) findViewByID(R.id.tv_no_more);
        mIvDoNotDistrub = (ImageView) findViewByID(R.id.iv_do_not_disturb);
        mRlRecordTimeShort = findViewByID(R.id.rl_record_time_short);
        ((DefaultItemAnimator) mRcvMessage.getItemAnimator()).setSupportsChangeAnimations(false);

        //获取键盘高度进行适配
        int keyboardHeight = SharedPreferencesHelper.SINGLETON.getInt("keyboardHeight");
        // A saved height of 0 means none has been recorded yet, so the panel keeps its layout
        // height. Otherwise it is sized like the keyboard, so one can take the other's place.
        if (keyboardHeight != 0) {
            ViewGroup.LayoutParams layoutParams = mLlMore.getLayoutParams();
            layoutParams.height = keyboardHeight;
            mLlMore.setLayoutParams(layoutParams);
        }
        //设置键盘自适应状态
        SoftKeyboardUtil.setSoftInputAdjustResize(this);
    }

    /**
     * Wires all input handling. addChatListener is called here, so incoming messages are delivered
     * only after this runs, and onDestroy removes the same listener instance.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setListener() {
        //监听键盘高度变化,保存键盘高度
        MivatoUtil.saveSoftKeyBoardHeight(getActivity(), new MivatoUtil.OnSoftKeyBoardChangeListener() {
            @Override
            public void onChanged(int softKeyBoardHeight, boolean visible) {
                // Keeps the more panel as tall as the keyboard whenever the reported height
                // changes; setLayoutParams is skipped when the height is unchanged.
                ViewGroup.LayoutParams layoutParams = mLlMore.getLayoutParams();
                if (layoutParams.height != softKeyBoardHeight) {
                    layoutParams.height = softKeyBoardHeight;
                    mLlMore.setLayoutParams(layoutParams);
                }
            }
        });
        addChatListener();
        findViewByID(R.id.iv_left).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        //聊天设置
        findViewByID(R.id.iv_right).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Opens chat settings for the current peer; initData hides this icon for
                // non-friends.
                ChatSettingFragment.start(getContext(), mToLoginName);
            }
        });
        //语音提示布局消费掉点击事件
        mLlSendVoicePrompt.setClickable(true);
        //录音切换
        mIvContentType.setOnClickListener(mOnClickListener);
        //录音触摸
        mBtnPressToSpeech.setOnTouchListener(mOnTouchListener);
        mIvCommand.setOnClickListener(mOnClickListener);
        // Pulling down means "load older messages". The page number is advanced before the
        // request, and getMessageListFailure steps it back if the request fails.
        mRefreshLayout.setOnRefreshLoadMoreListener(new RefreshLayout.IOnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ++mPage;
                // Example: after the first page, the first pull asks for page 2 at 20 per page,
                // and getMessageListSuccess puts the results above the current rows.
                getPresenter().getMessageList(mToLoginName, mPage, 20);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });
        // The edit text shares mOnTouchListener with the voice button; the listener switches on
        // the view id.
        mEtContent.setOnTouchListener(mOnTouchListener);
        //输入框获得焦点时隐藏更多布局
        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus matters. If the more panel is open, adjust-resize is restored
                // and the panel removed, so the keyboard resizes the window again.
                if (!hasFocus) return;
                if (mLlMore.getVisibility() == View.VISIBLE) {
                    SoftKeyboardUtil.setSoftInputAdjustResize(ChatActivity.this);
                    mLlMore.setVisibility(View.GONE);
                }
            }
        });
        //键盘收回
        mRcvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag on the list closes both the more panel and the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mLlMore.setVisibility(View.GONE);
                    SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                }
            }
        });
        //btn显示与more显示
        mEtContent.addTextChangedListener(new ClearErrorInfoTextWatcher(null) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                //无内容显示更多，有内容显示发送
                if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    mBtnSend.setVisibility(View.GONE);
                    mIvMore.setVisibility(View.VISIBLE);
                } else {
                    mBtnSend.setVisibility(View.VISIBLE);
                    mIvMore.setVisibility(View.GONE);
                }
                // Once the input wraps past one line the bar grows, so the list is scrolled to
                // keep the newest message in view.
                if (mEtContent.getLineCount() > 1) {
                    rcvMessageScrollToLast();
                }

            }
        });
        // The more icon, the send button and the image entry share mOnClickListener, which
        // dispatches on the view id.
        mIvMore.setOnClickListener(mOnClickListener);
        mBtnSend.setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_send_img).setOnClickListener(mOnClickListener);
    }

    /**
     * Receives messages from the message manager. Only CHAT-type messages whose sender is the
     * current peer are shown. Exceptions are caught and printed, so an error while handling one
     * message is logged instead of thrown to the caller.
     */
    private IChatListener mChatListener = new IChatListener() {
        @Override
        public void onReceive(MessageBean message) {
            try {
                ShowLogUtil.logi(TAG, "onReceive : message--->" + message);
                if (message.getType() != MessageType.CHAT.getValue()) {
                    return;
                }
                if (!TextUtils.equals(message.getFromLoginName(), mToLoginName)) {
                    return;
                }
                if (message.getType() != MessageType.CHAT.getValue()) {
                    return;
                }
                //设置未读消息数为0
                resetUnreadCount();
                //在消息列表中，新增一条消息
                mRcvMessageAdapter.getDataList().add(message);
                // The new item is appended, so its index is the size minus one after the add; with
                // 20 rows shown it lands at index 20.
                mRcvMessageAdapter.notifyItemInserted(mRcvMessageAdapter.getDataList().size() - 1);
                rcvMessageScrollToLast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance gets a new intent. setIntent makes getIntent return the new extras,
        // the page and list are reset, and refresh is re-enabled because an exhausted history may
        // have switched it off. initData then loads page 1.
        super.onNewIntent(intent);
        setIntent(intent);
        mPage = 1;
        mRcvMessageAdapter.setDataList(new ArrayList<>());
        mRefreshLayout.canRefresh(true);
        initData();
    }

    /**
     * Reads the peer from the intent, clears its unread count and cancels its notification. It
     * fills the title and do-not-disturb icon from the friend record and requests page 1. It stops
     * early when the intent or the login name is missing.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mToLoginName = intent.getStringExtra(TO_LOGIN_NAME);
        //设置未读消息数为0
        resetUnreadCount();
        if (mToLoginName == null) {
            ShowLogUtil.loge("initData--->" + mToLoginName);
            return;
        }
        // The notification id used here is the peer login name's hashCode.
        NotificationUtil.cancelNotification(this, mToLoginName.hashCode());
        UserDetailBean userDetailBean = JMClient.SINGLETON.getFriendManager().getById(mToLoginName);
        if (userDetailBean != null) {
            // The title prefers the remark and falls back to the nickname when the remark is
            // empty.
            mTvName.setText(TextUtils.isEmpty(userDetailBean.getRemark()) ? userDetailBean.getNickname() : userDetailBean.getRemark());
            mIvDoNotDistrub.setVisibility(userDetailBean.getDoNotDisturb() == 1 ? View.VISIBLE : View.GONE);
        }
        //修改位置
        mTvNoMore.post(new Runnable() {
            // Runs after layout, so getMeasuredHeight is real. The banner moves up by its own
            // height (for a 48-pixel banner, y = -48), which puts it just above the top before it
            // is made visible.
            @Override
            public void run() {
                mTvNoMore.setY(-mTvNoMore.getMeasuredHeight());
                mTvNoMore.setVisibility(View.VISIBLE);
            }
        });
        //无该好友则不显示右图表
        if (!JMClient.SINGLETON.getFriendManager().isFriend(mToLoginName)) {
            // INVISIBLE rather than GONE keeps the icon's space in the title bar while hiding
            // settings for non-friends.
            findViewByID(R.id.iv_right).setVisibility(View.INVISIBLE);
        } else {
            findViewByID(R.id.iv_right).setVisibility(View.VISIBLE);
        }
        // mPage is 1 here both on first start and after onNewIntent.
        getPresenter().getMessageList(mToLoginName, mPage, 20);
    }

    //重置未读消息数
    private void resetUnreadCount() {
        // Looks up this peer's chat conversation. Nothing is written or posted when it is missing
        // or its unread count is already 0, so a received message usually costs no extra write.
        ConversationDetailBean conversationDetailBean = JMClient.SINGLETON.getConversationManager().getByTypeAndToLoginName(MessageType.CHAT.getValue(), mToLoginName);
        if (conversationDetailBean != null && conversationDetailBean.getUnreadCount() != 0) {
            JMClient.SINGLETON.getConversationManager().setUnreadCount(0, conversationDetailBean.getId());
            //通知会话列表刷新对应即可
            conversationDetailBean.setUnreadCount(0);
            // The updated bean is posted so the conversation list can refresh that entry.
            EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), conversationDetailBean));
        }
    }

    @Override
    public void handleEvent(EventBusEntity<Object> event) {
        // Handles three event types; any other type reaches only the base class.
        super.handleEvent(event);
        // Clearing history replaces the adapter list with an empty one.
        if (event.getEventType() == EventBusEntity.Type.CLEAR_MESSAGE_LIST.getValue()) {
            mRcvMessageAdapter.setDataList(new ArrayList<>());
        } else if (event.getEventType() == EventBusEntity.Type.UPDATE_DO_NOT_DISTRUB_STATUS.getValue()) {
            // The event data is an int flag; 1 shows the do-not-disturb icon, and any other value
            // hides it.
            int doNotDisturb = (int) event.getData();
            if (mIvDoNotDistrub != null) {
                mIvDoNotDistrub.setVisibility(doNotDisturb == 1 ? View.VISIBLE : View.GONE);
            }
        } else if (event.getEventType() == EventBusEntity.Type.USERINFO_CHANGED.getValue()) {
            // A profile change redraws every row with notifyDataSetChanged, then refreshes the
            // title and do-not-disturb icon the same way initData does.
            mRcvMessageAdapter.notifyDataSetChanged();
            UserDetailBean userDetailBean = JMClient.SINGLETON.getFriendManager().getById(mToLoginName);
            if (userDetailBean != null) {
                mTvName.setText(TextUtils.isEmpty(userDetailBean.getRemark()) ? userDetailBean.getNickname() : userDetailBean.getRemark());
                mIvDoNotDistrub.setVisibility(userDetailBean.getDoNotDisturb() == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void addChatListener() {
        // When the message manager is null, no listener is added and incoming messages are not
        // shown live.
        if (JMClient.SINGLETON.getMessageManager() == null) {
            return;
        }
        JMClient.SINGLETON.getMessageManager().addChatListener(mChatListener);
    }

    /**
     * Puts the peer login name under TO_LOGIN_NAME and starts the activity; when an existing
     * instance receives the intent instead, onNewIntent reloads it.
     */
    public static void start(Context context, String toLoginName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(TO_LOGIN_NAME, toLoginName);
        context.startActivity(intent);
    }

    @Override
    public int initStatusBarColor() {
        return 0xFFF0F1F4;
    }

    @Override
    public void getMessageListSuccess(List<MessageBean> messageBeanList) {
        ShowLogUtil.logi("mPage--->" + mPage);
        mRefreshLayout.stopRefreshAndLoadMore();
        // Each page is put in front of the current rows: page 2's 20 messages take positions 0 to
        // 19, and page 1 moves down.
        mRcvMessageAdapter.getDataList().addAll(0, messageBeanList);
        mRcvMessageAdapter.notifyItemRangeInserted(0, messageBeanList.size());
        // An empty page after the first means the history is used up. The "no more" banner slides
        // in, and pull-to-refresh stays off until onNewIntent. An empty first page triggers
        // neither step.
        if ((messageBeanList.size() == 0) && (mPage != 1)) {
            startAnimate();
            mRefreshLayout.canRefresh(false);
        }
        // Only the first page scrolls to the bottom; later pages do not scroll.
        if (mPage == 1) {
            rcvMessageScrollToLast();
        }
    }

    @Override
    public void getMessageListFailure(Exception ex) {
        mRefreshLayout.stopRefreshAndLoadMore();
        // The page is stepped back so the next pull asks for the same page again: a failed page 3
        // leaves mPage at 2, and the next refresh raises it to 3. Page 1 is never decremented.
        if (mPage > 1) {
            mPage--;
        }
    }

    @Override
    public void networkError() {
    }

    @Override
    public void getUserInfoSuccess(UserDetailBean bean) {

    }

    @Override
    public void getUserInfoFailure(Exception ex) {
    }

    /**
     * MessageBean不为空（如语音）直接发送并更新页面；MessageBean为空则按当前类型
     * 将输入框文本生成文本消息或命令消息，发送并更新页面
     */
    private void sendMessage(MessageBean message) {
        try {
            if (message == null) {
                // The text is sent as typed; only the emptiness check trims, so leading and
                // trailing spaces stay in the message.
                String sendContent = mEtContent.getText().toString();
                if (TextUtils.isEmpty(sendContent.trim())) {
                    toastShort(getString(R.string.chat_toast_can_not_send_empty_message_text));
                    return;
                }
                // The current input mode picks the factory: COMMAND gives a command message, and
                // any other mode a text message.
                if (mContentType == MessageContentType.COMMAND) {
                    message = MessageBean.createCommandMessage(mToLoginName, sendContent);
                } else {
                    message = MessageBean.createTextMessage(mToLoginName, sendContent);
                }
            }
            // The send starts before the row is added; the callback keeps this same bean and later
            // looks it up in the list to update its status.
            JMClient.SINGLETON.getMessageManager().sendMessage(message, new SendMessageCallback(message));
            // The message shows at once with the status the factory gave it, and the input is then
            // cleared.
            mRcvMessageAdapter.getDataList().add(message);
            mRcvMessageAdapter.notifyItemInserted(mRcvMessageAdapter.getDataList().size() - 1);
            rcvMessageScrollToLast();
            mEtContent.setText("");
            //会话刷新
            EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), message));
        } catch (Exception e) {
            // Any exception is printed and swallowed; if it happens before setText, the typed text
            // stays in the box.
            e.printStackTrace();
        }
    }

    /**
     * Updates one outgoing row when its send finishes. It holds the bean that was added to the
     * list, sets its status and redraws that row if indexOf still finds it. If the list was
     * cleared or replaced, indexOf gives -1 and only the bean changes.
     */
    private class SendMessageCallback implements JMCallback<MessageBean> {
        private MessageBean mMessageBean;

        public SendMessageCallback(MessageBean messageBean) {
            mMessageBean = messageBean;
        }

        @Override
        public void onSuccess(MessageBean messageBean) {
            List<MessageBean> messageBeanList = mRcvMessageAdapter.getDataList();
            int index = messageBeanList.indexOf(mMessageBean);
            // The status is set on the held bean, not on the one passed in, because the held bean
            // is the object the row displays.
            mMessageBean.setStatus(MessageStatus.SENDED.getValue());
            if (index >= 0) {
                messageBeanList.set(index, mMessageBean);
                mRcvMessageAdapter.notifyItemChanged(index);
            }
            // The bean passed to onSuccess is posted to refresh the conversation list.
            EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), messageBean));
        }

        @Override
        public void onFailure(Exception ex) {
            List<MessageBean> messageBeanList = mRcvMessageAdapter.getDataList();
            int index = messageBeanList.indexOf(mMessageBean);
            mMessageBean.setStatus(MessageStatus.FAILURE.getValue());
            if (index >= 0) {
                messageBeanList.set(index, mMessageBean);
                mRcvMessageAdapter.notifyItemChanged(index);
            }
            // On failure the refresh event carries no data.
            EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
        }
    }

    private void pickPhoto() {
    }

    //按住说话和键盘输入切换
    private void showTextOrVoiceType() {
        // An open more panel first turns INVISIBLE, which keeps its height. After 100 ms
        // adjust-resize is restored and the panel is removed, giving the keyboard that long to
        // open before the space is released.
        if (mLlMore.getVisibility() == View.VISIBLE) {
            mLlMore.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoftKeyboardUtil.setSoftInputAdjustResize(ChatActivity.this);
                    mLlMore.setVisibility(View.GONE);
                }
            }, 100);
        }
        // TEXT goes to VOICE: the keyboard is hidden, the edit text is replaced by the
        // hold-to-talk button, and the type icon shows the text symbol for the way back.
        if (mContentType == MessageContentType.TEXT) {
            SoftKeyboardUtil.hideSoftKeyboard(getActivity());
            mIvContentType.setImageResource(R.drawable.chat_iv_content_type_src_text);
            mContentType = MessageContentType.VOICE;
            mEtContent.setVisibility(View.GONE);
            mEtContent.setHint("");
            mBtnPressToSpeech.setVisibility(View.VISIBLE);
            mIvCommand.setImageResource(R.drawable.chat_iv_command_src);
        } else if ((mContentType == MessageContentType.VOICE) || (mContentType == MessageContentType.COMMAND)) {
            SoftKeyboardUtil.showSoftKeyboard(getActivity(), mEtContent);
            mIvContentType.setImageResource(R.drawable.chat_iv_content_type_src_voice);
            mContentType = MessageContentType.TEXT;
            mEtContent.setVisibility(View.VISIBLE);
            mEtContent.setHint("");
            mEtContent.requestFocus();
            mBtnPressToSpeech.setVisibility(View.GONE);
            mIvCommand.setImageResource(R.drawable.chat_iv_command_src);
            rcvMessageScrollToLast();
        }
    }

    /**
     * Toggles command mode. From COMMAND, a second tap goes through showTextOrVoiceType, which
     * maps COMMAND to TEXT. Otherwise the edit text shows the command hint, and an open more panel
     * is released with the same 100 ms delay as in text mode.
     */
    private void showCommandType() {
        if (mContentType == MessageContentType.COMMAND) {
            showTextOrVoiceType();
        } else {
            SoftKeyboardUtil.showSoftKeyboard(getActivity(), mEtContent);
            mIvContentType.setImageResource(R.drawable.chat_iv_content_type_src_text);
            mContentType = MessageContentType.COMMAND;
            mEtContent.setVisibility(View.VISIBLE);
            mEtContent.requestFocus();
            mEtContent.setHint(getString(R.string.chat_et_content_hint));
            mBtnPressToSpeech.setVisibility(View.GONE);
            mIvCommand.setImageResource(R.drawable.chat_iv_command_src_selected);
            if (mLlMore.getVisibility() == View.VISIBLE) {
                mLlMore.setVisibility(View.INVISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoftKeyboardUtil.setSoftInputAdjustResize(ChatActivity.this);
                        mLlMore.setVisibility(View.GONE);
                    }
                }, 100);
            }
            rcvMessageScrollToLast();
        }
    }

    //显示“取消发送语音”布局
    private void showCancelSendVoiceLayout() {
        // ACTION_MOVE calls this on every movement inside the cancel zone; returning early while
        // the icon is already shown keeps the icon swap from restarting on each event.
        if (mIvCancelSend.getVisibility() == View.VISIBLE) {
            return;
        }
        mLlSendVoicePrompt.setBackgroundColor(0xCC000000);
        mLlVolume.setBackgroundResource(0);
        mIvCancelSend.setVisibility(View.VISIBLE);
        mTvCancelSendPrompt.setText(getString(R.string.chat_tv_cancel_send_voice_prompt_text_2));
        mIvCancelSend.setImageResource(R.drawable.chat_iv_cancel_send_voice_src);
        // After IV_CANCEL_SEND_CHANGE_RES_TIME (200 ms) the cancel icon switches to its second
        // image.
        mIvCancelSend.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvCancelSend.setImageResource(R.drawable.chat_iv_cancel_send_voice_src_2);
            }
        }, IV_CANCEL_SEND_CHANGE_RES_TIME);
    }

    //显示“语音录制”布局
    private void showSendVoiceLayout() {
        // Called on ACTION_DOWN and whenever the finger moves back below the cancel line. It
        // restores the recording look and hides the cancel icon, so the next move into the zone
        // shows it again.
        mLlSendVoicePrompt.setBackgroundColor(Color.TRANSPARENT);
        mLlVolume.setBackgroundResource(R.drawable.chat_ll_volume_bg);
        mTvCancelSendPrompt.setText(getString(R.string.chat_tv_cancel_send_voice_prompt_text));
        mIvCancelSend.setVisibility(View.GONE);
        mLlSendVoicePrompt.setVisibility(View.VISIBLE);
        mBtnPressToSpeech.setText(getString(R.string.chat_btn_press_to_speech_text2));
    }

    //隐藏“语音录制”布局
    private void hideSendVoiceLayout() {
        // Runs when recording ends, whether normally or through an error; besides hiding the
        // prompt, it clears the button's selected look set during ACTION_MOVE.
        mLlSendVoicePrompt.setBackgroundColor(Color.TRANSPARENT);
        mLlVolume.setBackgroundResource(R.drawable.chat_ll_volume_bg);
        mTvCancelSendPrompt.setText(getString(R.string.chat_tv_cancel_send_voice_prompt_text));
        mLlSendVoicePrompt.setVisibility(View.GONE);
        mIvCancelSend.setVisibility(View.GONE);
        mBtnPressToSpeech.setText(getString(R.string.chat_btn_press_to_speech_text));
        mBtnPressToSpeech.setSelected(false);
    }

    /**
     * Slides the "no more" banner from just above the top to y = 0 over 500 ms and holds it 500
     * ms. It then slides it back up over 500 ms and stops the refresh indicator at that point.
     */
    private void startAnimate() {
        mTvNoMore.setY(-mTvNoMore.getMeasuredHeight());
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTvNoMore, "y", -mTvNoMore.getMeasuredHeight(), 0);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mTvNoMore, "y", 0, -mTvNoMore.getMeasuredHeight());
                        animator.setDuration(500);
                        animator.start();
                        mRefreshLayout.stopRefreshAndLoadMore();
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    private void rcvMessageScrollToLast() {
        // Scrolls so the newest message shows in full. The outer 200 ms delay lets pending inserts
        // and keyboard or panel changes lay out before positions are read.
        mRcvMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = mRcvMessage.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // If the last item is already visible, a large scrollBy is enough to reveal its
                // bottom; 10000 pixels exceeds what remains, and RecyclerView stops at the end of
                // its content.
                if (lastVisiblePosition == mRcvMessageAdapter.getItemCount() - 1) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRcvMessage.scrollBy(0, 10000);
                        }
                    }, 100);
                } else {
                    // Otherwise it jumps to the last position first. Integer.MIN_VALUE is
                    // LinearLayoutManager's invalid-offset value, so the item is placed by the
                    // manager's default alignment, and the later scrollBy reaches the very bottom.
                    linearLayoutManager.scrollToPositionWithOffset(mRcvMessageAdapter.getItemCount() - 1, Integer.MIN_VALUE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRcvMessage.scrollBy(0, 10000);
                        }
                    }, 100);
                }
            }
        }, 200);
    }

    /**
     * 控件点击事件
     */
    private View.OnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View v) {
            // One listener serves several views and dispatches on the clicked id.
            switch (v.getId()) {
                case R.id.iv_content_type:
                    showTextOrVoiceType();
                    break;
                case R.id.et_content:
                    if (mLlMore.getVisibility() == View.VISIBLE) {
                        mLlMore.setVisibility(View.GONE);
                    }
                    rcvMessageScrollToLast();
                    mLlMore.setVisibility(View.GONE);
                    break;
                case R.id.iv_command:
                    showCommandType();
                    break;
                case R.id.iv_more:
                    // Opening the panel forces TEXT mode, hides the keyboard and switches to
                    // adjust-nothing, so the window does not resize while the panel takes the
                    // keyboard's place. Closing restores adjust-resize before hiding the keyboard
                    // and the panel.
                    if (mLlMore.getVisibility() == View.GONE) {
                        //切换默认状态
                        mIvContentType.setImageResource(R.drawable.chat_iv_content_type_src_voice);
                        mContentType = MessageContentType.TEXT;
                        mEtContent.setVisibility(View.VISIBLE);
                        mEtContent.setHint("");
                        mBtnPressToSpeech.setVisibility(View.GONE);
                        mIvCommand.setImageResource(R.drawable.chat_iv_command_src);

                        mLlMore.setVisibility(View.VISIBLE);
                        if (SoftKeyboardUtil.isSoftKeyboardShown(ChatActivity.this)) {//若键盘显示
                            SoftKeyboardUtil.hideSoftKeyboard(getActivity(), mEtContent);
                        }
                        //更多布局显示
                        SoftKeyboardUtil.setSoftInputAdjustNothing(ChatActivity.this);
                        ChatActivity.this.rcvMessageScrollToLast();
                    } else {
                        SoftKeyboardUtil.setSoftInputAdjustResize(ChatActivity.this);
                        if (SoftKeyboardUtil.isSoftKeyboardShown(ChatActivity.this)) {
                            SoftKeyboardUtil.hideSoftKeyboard(ChatActivity.this, mEtContent);
                        }
                        mLlMore.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_send:
                    // A null argument tells sendMessage to build the message from the edit text.
                    sendMessage(null);
                    break;
                case R.id.ll_send_img:
                    pickPhoto();
                    break;
            }
        }
    };

    /**
     * 控件触摸事件
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Always returns false, so each view's own touch handling still runs after this one.
            switch (v.getId()) {
                case R.id.et_content:
                    // On release over the edit text, an open more panel gets the same
                    // INVISIBLE-then-GONE treatment as in showTextOrVoiceType, and the list
                    // scrolls to the end.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //“更多”布局显示时先隐藏，稍后恢复软键盘调整大小
                        if (mLlMore.getVisibility() == View.VISIBLE) {
                            mLlMore.setVisibility(View.INVISIBLE);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SoftKeyboardUtil.setSoftInputAdjustResize(ChatActivity.this);
                                    mLlMore.setVisibility(View.GONE);
                                }
                            }, 100);
                        }
                        rcvMessageScrollToLast();
                    }
                    break;
                case R.id.btn_press_to_speech:
                    switch (event.getAction()) {
                        // A press starts recording: playback stops, the prompt shows, and
                        // sendVoice is set, so the clip is sent unless the release happens over
                        // the cancel zone.
                        case MotionEvent.ACTION_DOWN:
                            mRcvMessageAdapter.stopPlayVoice();
                            rcvMessageScrollToLast();
                            showSendVoiceLayout();
                            sendVoice = true;
                            // Each clip is written to cache/Voice/<own login name>/Send/Chat/<peer
                            // login name>/<MivatoUtil.getTime()>/<current millis>.m4a. This groups
                            // clips per account and peer, and the millisecond name keeps them
                            // apart.
                            File destFile = new File(getActivity().getCacheDir() + File.separator + "Voice" + File.separator + JMClient.SINGLETON.getUserBean().getLoginName() + File.separator + "Send" + File.separator + "Chat" + File.separator + mToLoginName + File.separator + MivatoUtil.getTime() + File.separator + System.currentTimeMillis() + ".m4a");
                            // The recorder reports through this listener. Volume levels and
                            // finished clips go to mHandler as messages, while onError and onStop
                            // change views through runOnUiThread.
                            MediaRecorderHelper.SINGLETON.startRecordAudio(destFile, new MediaRecorderHelper.IOnMediaRecorderListener() {
                                @Override
                                public void onStart() {
                                    // Recording counts as started only here, so ACTION_MOVE
                                    // ignores earlier movement. The VOICE_MAX_TIME timer stops the
                                    // recording through mStopRecordRunnable if the finger is still
                                    // down.
                                    mRecording = true;
                                    mHandler.postDelayed(mStopRecordRunnable, VOICE_MAX_TIME);
                                }

                                @Override
                                public void onError(final BaseException exception) {
                                    // An error clears the flag and the timer. An
                                    // IllegalStatusException also shows the "recording too short"
                                    // notice for 1000 ms, and every error hides the prompt.
                                    mRecording = false;
                                    mHandler.removeCallbacks(mStopRecordRunnable);
                                    ChatActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (exception instanceof IllegalStatusException) {
                                                mRlRecordTimeShort.setVisibility(View.VISIBLE);
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mRlRecordTimeShort.setVisibility(View.GONE);
                                                    }
                                                }, 1000);
                                            }
                                            hideSendVoiceLayout();
                                        }
                                    });
                                }

                                @Override
                                public void onStop(File audioFile, long recordTime) {
                                    // The prompt is hidden on the UI thread and the timer
                                    // cancelled. File and duration go to mHandler in a map under
                                    // "file" and "recordTime", the keys the SEND_VOICE branch
                                    // reads back.
                                    mRecording = false;
                                    ChatActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideSendVoiceLayout();
                                        }
                                    });
                                    mHandler.removeCallbacks(mStopRecordRunnable);
                                    Map<String, Object> responseData = new HashMap<>();
                                    responseData.put("file", audioFile);
                                    responseData.put("recordTime", recordTime);
                                    Message.obtain(mHandler, MESSAGE_WHAT_SEND_VOICE, responseData).sendToTarget();
                                }

                                // Maps a raw volume from 0 to 32767 to a level as volume / 32767 ×
                                // 6 + 1, truncated. For example, 0 gives 1, 10000 gives 2 (from
                                // 2.83), 16384 gives 4 (from 4.0002) and 32767 gives 7.
                                @Override
                                public void onVolumeChange(int volume) {
                                    //最大音量32767
                                    Message.obtain(mHandler, MESSAGE_WHAT_VOLUME_LEVEL, (int) (volume / 32767d * 6d + 1d)).sendToTarget();
                                }
                            });
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // If the cancel icon is showing at release, sendVoice is cleared
                            // first, so the handler drops the clip that onStop posts. A cancelled
                            // gesture is treated like a release.
                            if (mIvCancelSend.getVisibility() == View.VISIBLE) {
                                sendVoice = false;
                            }
                            // The stop request is made whether or not onStart has run yet.
                            MediaRecorderHelper.SINGLETON.stopRecord();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Until onStart has run, moves are not handled and false is returned.
                            if (!mRecording) return false;
                            mBtnPressToSpeech.setSelected(true);
                            // The cancel zone is everything above four fifths of the real screen
                            // height, with integer division. A 2340-pixel screen gives 2340 / 5 ×
                            // 4 = 1872, so a finger at raw y 1800 shows the cancel layout and one
                            // at 1900 the recording layout.
                            if (event.getRawY() < SystemUtil.getRealScreenHeight(getContext()) / 5 * 4) {
                                showCancelSendVoiceLayout();
                            } else {
                                showSendVoiceLayout();
                            }
                            break;
                    }
            }
            return false;
        }
    };

    /**
     * Posted by onStart with a delay of VOICE_MAX_TIME (60 000 ms) and removed on stop or error;
     * when it fires, it stops the recorder as a release would.
     */
    private Runnable mStopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            MediaRecorderHelper.SINGLETON.stopRecord();
        }
    };

}
