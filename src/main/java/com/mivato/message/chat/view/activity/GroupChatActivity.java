/*
 * Runs one group conversation screen. It reads the group localpart from the launching intent,
 * loads group info and 20-message history pages through the presenter, and sends text, command and
 * voice messages through JMClient. A chat listener and a room-status listener feed in live
 * messages and membership changes; both are registered in setListener, removed in onDestroy, and
 * filter by mGroupChatLocalpart. Voice recorder callbacks hand the finished file to mHandler,
 * which sends it on the main thread unless the user slid into the cancel zone. initView must fill
 * mGroupChatLocalpart and the views before setListener and initData use them.
 */
package com.mivato.message.chat.view.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.commonmodule.ContainerActivity;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.util.permissionutil.IOnRequestPermissionResultCallBack;
import com.mivato.commonmodule.util.permissionutil.PermissionUtil;
import com.mivato.commonmodule.widget.RefreshLayout;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.db.bean.ConversationDetailBean;
import com.mivato.jmessagemodule.db.bean.GroupChatBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.jmessagemodule.enums.MessageStatus;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.listener.IChatListener;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.MainActivity;
import com.mivato.message.R;
import com.mivato.message.base.JMActivity;
import com.mivato.message.chat.contract.IGroupChatContract;
import com.mivato.message.chat.presenter.GroupChatPresenter;
import com.mivato.message.chat.view.adapter.RcvMessageAdapter;
import com.mivato.message.chat.view.fragment.GroupChatSettingFragment;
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
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.DefaultGroupChatStatusListener;
import org.jivesoftware.smackx.muc.GroupChatStatusListener;

/**
 * Serves as the view side of the group chat contract. The get...Success and get...Failure methods
 * further down receive the presenter's results, and every list change goes through
 * mRcvMessageAdapter's own data list.
 */
public class GroupChatActivity extends JMActivity<GroupChatPresenter> implements IGroupChatContract.IView {
    /**
     * Delay in milliseconds before the cancel icon switches to its second image in
     * showCancelSendVoiceLayout.
     */
    private final int IV_CANCEL_SEND_CHANGE_RES_TIME = 200;
    /**
     * Longest recording allowed, 60 000 ms. onStart posts mStopRecordRunnable with this delay, so
     * the recorder is stopped even if the finger stays down.
     */
    private final int VOICE_MAX_TIME = 60 * 1000;
    /**
     * Intent and Bundle key for the group localpart; the settings screen is given the localpart
     * under this same key.
     */
    public static final String GROUP_CHAT_LOCALPART = "GroupChatLocalpart";
    public static final String GROUP_CHAT_NICKNAME = "GroupChatNickname";
    /**
     * Second intent key, read only when GROUP_CHAT_LOCALPART is missing or empty.
     */
    private static final String TO_LOGIN_NAME = "ToLoginName";
    private String TAG = GroupChatActivity.class.getSimpleName();

    private ImageView mIvRight;
    private TextView mTvGroupChatName;
    private TextView mTvMembersCount;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRcvMessage;
    private ImageView mIvContentType;
    private EditText mEtContent;
    private Button mBtnPressToSpeech;
    private ImageView mIvCommand;
    private ImageView mIvMore;
    private Button mBtnSend;
    private LinearLayout mLlSendVoicePrompt;
    private LinearLayout mLlVolume;
    private ImageView mIvVolume;
    private TextView mTvCancelSendPrompt;
    private ImageView mIvCancelSend;
    private LinearLayout mLlMore;
    private TextView mTvNoMore;
    private ImageView mIvDoNotDisturb;
    private View mRlRecordTimeShort;
    /**
     * History page counter, with 1 as the newest page. A pull-to-refresh raises it before
     * requesting, a failed request rolls it back, and onNewIntent resets it to 1.
     */
    private int mPage = 1;
    private RcvMessageAdapter mRcvMessageAdapter;
    /**
     * Current input mode. It decides whether typed text becomes a command or a text message, and
     * which way the mode toggles switch.
     */
    private MessageContentType mContentType = MessageContentType.TEXT;
    /**
     * Whether a finished recording should be sent. It is set true on each press of the speech
     * button and cleared on release only when the cancel icon is showing; mHandler reads it when
     * the recorder reports its file.
     */
    private boolean sendVoice = false;
    /**
     * True between the recorder's onStart and its onStop or onError. Move events are ignored while
     * it is false, so the cancel zone cannot appear before recording has begun.
     */
    private boolean mRecording = false;
    private String mGroupChatLocalpart;
    /**
     * Set after the first history page arrives; onResume rebinds the list only once this is true.
     */
    private boolean mLoadedData;

    /**
     * Built on the thread that creates the activity, so both message kinds are handled on the main
     * thread even when the recorder reports from another thread. It always returns true.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_VOLUME_LEVEL) {
                // level comes from onVolumeChange and lies in 1..7. Levels 6 and 7 share the
                // loudest image, and any other value falls back to the quietest.
                int level = (int) msg.obj;
                switch (level) {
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
                    case 6:
                    case 7:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_6);
                        break;
                    default:
                        mIvVolume.setImageResource(R.drawable.chat_iv_volume_src_1);
                        break;
                }
            } else if (msg.what == MESSAGE_WHAT_SEND_VOICE) {
                // sendVoice is false when the finger was lifted over the cancel zone, so in that
                // case the recorded file is not sent.
                if (sendVoice) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    File voiceFile = (File) map.get("file");
                    // The keys match the map built in onStop.
                    long recordTime = (long) map.get("recordTime");
                    // A recorder stop without a file sends nothing.
                    if (voiceFile == null) {
                        return true;
                    }
                    // The voice message targets this group and carries the file's absolute path
                    // and the recorded duration.
                    MessageBean voiceMessage = MessageBean.createVoiceMessage(mGroupChatLocalpart, voiceFile.getAbsolutePath(), recordTime);
                    sendMessage(voiceMessage);
                }
            }
            return true;
        }
    });

    private final int MESSAGE_WHAT_VOLUME_LEVEL = 1;
    private final int MESSAGE_WHAT_SEND_VOICE = 2;
    /**
     * Force-stop for the 60-second cap. stopRecord leads to the recorder's onStop, which removes
     * this runnable again.
     */
    private Runnable mStopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            MediaRecorderHelper.SINGLETON.stopRecord();
        }
    };
    /**
     * Receives every incoming message from the message manager and adds only those that belong in
     * this room.
     */
    private IChatListener mIChatListener = new IChatListener() {
        @Override
        public void onReceive(MessageBean message) {
            // The views are not bound yet, so there is no list to add to.
            if (mRcvMessage == null) {
                return;
            }
            if (message.getType() != MessageType.GROUP_CHAT.getValue()) {
                return;
            }
            // Keeps a message only when someone other than the current user sent it to this group.
            // The user's own sends are already appended by sendMessage.
            if (!(!TextUtils.equals(message.getFromLoginName(), JMClient.SINGLETON.getCurrentUsername())
                    && message.getType() == MessageType.GROUP_CHAT.getValue()
                    && TextUtils.equals(message.getToLoginName(), mGroupChatLocalpart))) {
                return;
            }
            // The message is being read on screen, so the conversation's unread count is cleared
            // at once instead of growing.
            resetUnreadCount();
            // The list is changed inside a post on the RecyclerView, so the adapter's data and
            // notify calls run on the main thread.
            mRcvMessage.post(new Runnable() {
                @Override
                public void run() {
                    mRcvMessageAdapter.getDataList().add(message);
                    mRcvMessageAdapter.notifyItemInserted(mRcvMessageAdapter.getDataList().size() - 1);
                    rcvMessageScrollToLast();
                }
            });
        }
    };
    /**
     * One click handler for the toolbar and input-bar views. PreventRepeatOnClickListener filters
     * the clicks before onNotRepeatClick runs.
     */
    private View.OnClickListener mOnClickListener = new PreventRepeatOnClickListener() {
        @Override
        public void onNotRepeatClick(View view) {
            switch (view.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    // Opens the settings screen inside ContainerActivity and passes the localpart
                    // under the same key this activity reads.
                    Bundle bundle = new Bundle();
                    bundle.putString(GROUP_CHAT_LOCALPART, mGroupChatLocalpart);
                    startActivity(ContainerActivity.getJumpIntent(getContext(), GroupChatSettingFragment.class, bundle));
                    break;
                case R.id.iv_content_type:
                    showTextOrVoiceType();
                    break;
                case R.id.iv_command:
                    showCommandType();
                    break;
                case R.id.iv_more:
                    // Opening the panel forces text mode, restores the voice icon and resets the
                    // command icon and hint, so the panel never sits beside the speech button.
                    if (mLlMore.getVisibility() == View.GONE) {
                        mIvContentType.setImageResource(R.drawable.chat_iv_content_type_src_voice);
                        mContentType = MessageContentType.TEXT;
                        mEtContent.setVisibility(View.VISIBLE);
                        mEtContent.setHint("");
                        mBtnPressToSpeech.setVisibility(View.GONE);
                        mIvCommand.setImageResource(R.drawable.chat_iv_command_src);
                        mLlMore.setVisibility(View.VISIBLE);
                        // With adjust-nothing the window is not resized when the keyboard hides.
                        // The panel, sized to the keyboard height, takes the keyboard's place
                        // without the list jumping.
                        SoftKeyboardUtil.setSoftInputAdjustNothing(GroupChatActivity.this);
                        if (SoftKeyboardUtil.isSoftKeyboardShown(GroupChatActivity.this)) {
                            SoftKeyboardUtil.hideSoftKeyboard(getActivity(), mEtContent);
                        }
                        rcvMessageScrollToLast();
                    } else {
                        // Closing the panel restores resize mode, so a later keyboard shrinks the
                        // window again.
                        SoftKeyboardUtil.setSoftInputAdjustResize(GroupChatActivity.this);
                        if (SoftKeyboardUtil.isSoftKeyboardShown(GroupChatActivity.this)) {
                            SoftKeyboardUtil.hideSoftKeyboard(GroupChatActivity.this, mEtContent);
                        }
                        mLlMore.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_content:
                    if (mLlMore.getVisibility() == View.VISIBLE) {
                        mLlMore.setVisibility(View.GONE);
                    }
                    rcvMessageScrollToLast();
                    mLlMore.setVisibility(View.GONE);
                    break;
                case R.id.btn_send:
                    sendMessage(null);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Touch handler for the speech button and the text field. It always returns false, so each
     * view's own touch handling still runs after it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.btn_press_to_speech:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Any voice message playing in the list is stopped before recording
                            // starts.
                            mRcvMessageAdapter.stopPlayVoice();
                            rcvMessageScrollToLast();
                            showSendVoiceLayout();
                            // A new press always starts out as a send; the cancel zone can clear
                            // this later.
                            sendVoice = true;
                            // Example path:
                            // cache/Voice/<loginName>/Send/GroupChat/<localpart>/<MivatoUtil.getTime()>/<millis>.m4a.
                            // The millisecond timestamp keeps each recording in its own file.
                            File file = new File(getActivity().getCacheDir() + File.separator + "Voice"
                                    + File.separator + JMClient.SINGLETON.getUserBean().getLoginName()
                                    + File.separator + "Send" + File.separator + "GroupChat" + File.separator
                                    + mGroupChatLocalpart + File.separator + MivatoUtil.getTime()
                                    + File.separator + System.currentTimeMillis() + ".m4a");
                            MediaRecorderHelper.SINGLETON.startRecordAudio(file, new MediaRecorderHelper.IOnMediaRecorderListener() {
                                @Override
                                public void onStart() {
                                    // Recording has really begun: move events are accepted from
                                    // now on and the 60-second stop is armed.
                                    mRecording = true;
                                    mHandler.postDelayed(mStopRecordRunnable, VOICE_MAX_TIME);
                                }

                                @Override
                                public void onError(final BaseException exception) {
                                    // onError and onStop make their view changes through
                                    // runOnUiThread, so these callbacks may arrive off the main
                                    // thread.
                                    mRecording = false;
                                    mHandler.removeCallbacks(mStopRecordRunnable);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An IllegalStatusException shows the too-short notice
                                            // for 1000 ms; other errors only close the prompt.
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
                                public void onStop(File voiceFile, long recordTime) {
                                    mRecording = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideSendVoiceLayout();
                                        }
                                    });
                                    // The file and duration go through mHandler so the send
                                    // happens on the main thread, where sendVoice decides whether
                                    // to send.
                                    mHandler.removeCallbacks(mStopRecordRunnable);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("file", voiceFile);
                                    map.put("recordTime", recordTime);
                                    // Message.obtain with a target handler, followed by
                                    // sendToTarget, delivers the map to mHandler's callback under
                                    // MESSAGE_WHAT_SEND_VOICE.
                                    Message message = Message.obtain(mHandler, MESSAGE_WHAT_SEND_VOICE, map);
                                    message.sendToTarget();
                                }

                                @Override
                                public void onVolumeChange(int value) {
                                    // Maps the amplitude (0..32767) to the volume icon levels 1..7
                                    int level = (int) (1 + Double.valueOf(value) / Double.valueOf(Short.MAX_VALUE) * 6);
                                    // For example, a value of 16383 gives 1 + 0.49998 * 6 =
                                    // 3.9999, which is cut down to level 3; only 32767 reaches
                                    // level 7.
                                    Message message = Message.obtain(mHandler, MESSAGE_WHAT_VOLUME_LEVEL, level);
                                    message.sendToTarget();
                                }
                            });
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Until onStart arrives, returning false leaves the gesture alone.
                            if (!mRecording) {
                                return false;
                            }
                            mBtnPressToSpeech.setSelected(true);
                            // The cancel zone is everything above four fifths of the real screen
                            // height, computed with integer division. On a 2000-pixel screen the
                            // line is 2000 / 5 * 4 = 1600, so a finger at raw y 1500 shows the
                            // cancel layout and one at 1700 shows the send layout.
                            if (event.getRawY() < SystemUtil.getRealScreenHeight(getContext()) / 5 * 4) {
                                showCancelSendVoiceLayout();
                            } else {
                                showSendVoiceLayout();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The cancel icon is visible only while the finger is in the cancel
                            // zone, so its visibility decides the release.
                            if (mIvCancelSend.getVisibility() == View.VISIBLE) {
                                sendVoice = false;
                            }
                            // Stopping leads to onStop or onError, which hide the prompt; whether
                            // to send is decided later in mHandler.
                            MediaRecorderHelper.SINGLETON.stopRecord();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.et_content:
                    // When a finger lifts from the text field, the panel is hidden in two steps.
                    // INVISIBLE keeps its space while the keyboard rises, and 100 ms later resize
                    // mode returns and the panel is removed.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mLlMore.getVisibility() == View.VISIBLE) {
                            if (mLlMore.getVisibility() == View.VISIBLE) {
                                mLlMore.setVisibility(View.INVISIBLE);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SoftKeyboardUtil.setSoftInputAdjustResize(GroupChatActivity.this);
                                        mLlMore.setVisibility(View.GONE);
                                    }
                                }, 100);
                            }
                        }
                        // Scrolls in either case so the newest message stays visible above the
                        // keyboard.
                        rcvMessageScrollToLast();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_groupchat;
    }

    @Override
    public int initStatusBarColor() {
        return 0xFFF0F1F4;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds all rows when the user returns to the screen, but only after the first page has
        // loaded and the list is non-empty.
        if (mLoadedData && mRcvMessageAdapter != null && mRcvMessageAdapter.getDataList().size() > 0) {
            mRcvMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // findViewHolderForAdapterPosition returns a holder only if that row is laid out. It is
        // passed along with the current play direction, so playback stops when the screen is left.
        BaseViewHolder baseViewHolder = (BaseViewHolder) mRcvMessage.findViewHolderForAdapterPosition(mRcvMessageAdapter.getCurrentPlayPosition());
        mRcvMessageAdapter.stopPlayVoice(baseViewHolder, mRcvMessageAdapter.isCurrentFrom());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same guard as in addChatListener: without a message manager the listeners were never
        // added.
        if (JMClient.SINGLETON.getMessageManager() != null) {
            JMClient.SINGLETON.getMessageManager().removeChatListener(mIChatListener);
            JMClient.SINGLETON.getGroupChatManager().removeGroupChatStatusListener(mGroupChatStatusListener);
        }
        // Drops every pending runnable and message on mHandler. That includes the recording cap,
        // the delayed panel hides, the too-short notice and any queued volume or send messages.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void networkError() {

    }

    @Override
    public void initView() {
        // Asks for the recording permission up front; if it is refused, the screen closes.
        PermissionUtil.requestPermission(getSupportFragmentManager(), new IOnRequestPermissionResultCallBack() {
            @Override
            public void onSuccess() {
                ShowLogUtil.logi("获取录音权限成功");
            }

            @Override
            public void onFailure(List<String> permissions) {
                ShowLogUtil.logi("onFailure");
                ShowLogUtil.logi("获取录音权限失败");
                if (getActivity() != null) {
                    finish();
                }
            }
        }, Manifest.permission.RECORD_AUDIO);
        Intent intent = getIntent();
        // GROUP_CHAT_LOCALPART is tried first, and TO_LOGIN_NAME is the fallback.
        mGroupChatLocalpart = intent.getStringExtra(GROUP_CHAT_LOCALPART);
        // With neither key set the activity finishes, but initView still goes on binding views;
        // initData later returns early on the empty localpart.
        if (TextUtils.isEmpty(mGroupChatLocalpart)) {
            mGroupChatLocalpart = intent.getStringExtra(TO_LOGIN_NAME);
            if (TextUtils.isEmpty(mGroupChatLocalpart)) {
                finish();
            }
        }

        mIvRight = (ImageView) findViewByID(R.id.iv_right);
        mTvGroupChatName = (TextView) findViewByID(R.id.tv_groupchat_name);
        mTvMembersCount = (TextView) findViewByID(R.id.tv_members_count);
        mRefreshLayout = (RefreshLayout) findViewByID(R.id.refresh_layout);
        // Only pull-down refresh is used, and it loads older pages; load-more stays off.
        mRefreshLayout.canLoadMore(false);
        mRefreshLayout.setDisableContentWhenRefresh(true);
        mRcvMessage = (RecyclerView) findViewByID(R.id.rcv_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short history against the bottom of the list, next to the
        // input bar.
        layoutManager.setStackFromEnd(true);
        mRcvMessage.setLayoutManager(layoutManager);
        // The adapter receives the RecyclerView and the fragment manager. The activity reads and
        // changes the adapter's data list directly throughout.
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
        mIvDoNotDisturb = (ImageView) findViewByID(R.id.iv_do_not_disturb);
        mRlRecordTimeShort = findViewByID(R.id.rl_record_time_short);

        ((DefaultItemAnimator) mRcvMessage.getItemAnimator()).setSupportsChangeAnimations(false);

        // A saved keyboard height of 0 means none is stored yet, so the panel keeps its layout
        // height. Otherwise the panel matches the keyboard, so the two can swap places.
        int keyboardHeight = SharedPreferencesHelper.SINGLETON.getInt("keyboardHeight");
        if (keyboardHeight != 0) {
            ViewGroup.LayoutParams layoutParams = mLlMore.getLayoutParams();
            layoutParams.height = keyboardHeight;
            mLlMore.setLayoutParams(layoutParams);
        }
        // Resize mode is the default; the more panel switches to adjust-nothing only while it is
        // open.
        SoftKeyboardUtil.setSoftInputAdjustResize(this);
    }

    /**
     * Clears the stored unread count for this group. It writes only when the count is non-zero,
     * updates the cached bean to match and posts REFRESH_CONVERSATION_LIST with that bean. A
     * missing conversation is skipped.
     */
    private void resetUnreadCount() {
        ConversationDetailBean conversationBean = JMClient.SINGLETON.getConversationManager().getByTypeAndToLoginName(MessageType.GROUP_CHAT.getValue(), mGroupChatLocalpart);
        if (conversationBean != null && conversationBean.getUnreadCount() != 0) {
            JMClient.SINGLETON.getConversationManager().setUnreadCount(0, conversationBean.getId());
            conversationBean.setUnreadCount(0);
            EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), conversationBean));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setListener() {
        // Each change in keyboard height resizes the more panel to the same height, skipping the
        // layout call when the heights already match.
        MivatoUtil.saveSoftKeyBoardHeight(getActivity(), new MivatoUtil.OnSoftKeyBoardChangeListener() {
            @Override
            public void onChanged(int height, boolean show) {
                ViewGroup.LayoutParams layoutParams = mLlMore.getLayoutParams();
                if (layoutParams.height != height) {
                    layoutParams.height = height;
                    mLlMore.setLayoutParams(layoutParams);
                }
            }
        });
        // Without a message manager nothing can be sent or received, so the screen closes before
        // any listener is attached.
        if (JMClient.SINGLETON.getMessageManager() == null) {
            toastShort("请先登录");
            finish();
            return;
        }
        // Registers the chat and room listeners that onDestroy removes.
        addChatListener();
        resetUnreadCount();
        findViewByID(R.id.iv_left).setOnClickListener(mOnClickListener);
        mIvRight.setOnClickListener(mOnClickListener);
        mIvContentType.setOnClickListener(mOnClickListener);
        mBtnPressToSpeech.setOnTouchListener(mOnTouchListener);
        mIvCommand.setOnClickListener(mOnClickListener);
        mIvCommand.setOnClickListener(mOnClickListener);
        mRefreshLayout.setOnRefreshLoadMoreListener(new RefreshLayout.IOnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pulling down loads the next older page of 20 messages; from page 1, for example,
                // the request asks for page 2. mPage is raised first so getMessageListFailure can
                // roll it back.
                mPage++;
                getPresenter().getMessageList(mGroupChatLocalpart, mPage, 20);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
        mLlSendVoicePrompt.setClickable(true);
        mEtContent.setOnTouchListener(mOnTouchListener);
        // Giving the text field focus closes the more panel and restores resize mode, so the
        // keyboard can push the layout up.
        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                if (mLlMore.getVisibility() == View.VISIBLE) {
                    SoftKeyboardUtil.setSoftInputAdjustResize(GroupChatActivity.this);
                    mLlMore.setVisibility(View.GONE);
                }
            }
        });
        mRcvMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag on the list hides the panel and the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mLlMore.setVisibility(View.GONE);
                    SoftKeyboardUtil.hideSoftKeyboard(getActivity());
                }
            }
        });
        // The watcher is built with null, and its own onTextChanged still runs first through
        // super.
        mEtContent.addTextChangedListener(new ClearErrorInfoTextWatcher(null) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The trimmed text picks the button: "  " counts as empty and keeps the more
                // button, while " a" shows send.
                if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    mBtnSend.setVisibility(View.GONE);
                    mIvMore.setVisibility(View.VISIBLE);
                } else {
                    mBtnSend.setVisibility(View.VISIBLE);
                    mIvMore.setVisibility(View.GONE);
                }
                // A field that grows past one line shrinks the list, so the list is scrolled back
                // to the newest message.
                if (mEtContent.getLineCount() > 1) {
                    rcvMessageScrollToLast();
                }
            }
        });
        mIvMore.setOnClickListener(mOnClickListener);
        mBtnSend.setOnClickListener(mOnClickListener);
        findViewByID(R.id.ll_send_img).setOnClickListener(mOnClickListener);
    }


    @Override
    public void initData() {
        // The localpart can be empty after initView called finish; no data is loaded in that case.
        if (TextUtils.isEmpty(mGroupChatLocalpart)) {
            return;
        }
        if (SoftKeyboardUtil.isSoftKeyboardShown(getActivity())) {
            SoftKeyboardUtil.hideSoftKeyboard(getActivity());
        }
        // Cancels the notification whose id is the hashCode of this group's localpart.
        NotificationUtil.cancelNotification(GroupChatActivity.this, mGroupChatLocalpart.hashCode());
        // Posted so that the measured height exists. The no-more banner is parked just above its
        // top by its own height, ready for startAnimate to slide it in.
        mTvNoMore.post(new Runnable() {
            @Override
            public void run() {
                mTvNoMore.setY(-mTvNoMore.getMeasuredHeight());
                mTvNoMore.setVisibility(View.VISIBLE);
            }
        });
        // Both requests go through the presenter; their results come back through the
        // get...Success and get...Failure methods below.
        getPresenter().getGroupChatInfo(mGroupChatLocalpart);
        getPresenter().getMessageList(mGroupChatLocalpart, mPage, 20);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopening the same group keeps the current list and page.
        String nickname = intent.getStringExtra(GroupChatActivity.GROUP_CHAT_LOCALPART);
        if (TextUtils.isEmpty(nickname)) {
            nickname = intent.getStringExtra(TO_LOGIN_NAME);
        }
        // An intent for the group already shown returns here with nothing changed.
        if (TextUtils.equals(mGroupChatLocalpart, nickname)) {
            return;
        }
        // A different group resets paging, re-enables refresh, empties the list and reloads
        // everything through initData.
        mGroupChatLocalpart = nickname;
        if (TextUtils.isEmpty(mGroupChatLocalpart)) {
            finish();
            return;
        }
        NotificationUtil.cancelNotification(GroupChatActivity.this, mGroupChatLocalpart.hashCode());
        resetUnreadCount();
        mPage = 1;
        mRefreshLayout.canRefresh(true);
        mRcvMessageAdapter.setDataList(new ArrayList<MessageBean>());
        initData();
    }

    @Override
    public void handleEvent(EventBusEntity<Object> eventBusEntity) {
        super.handleEvent(eventBusEntity);
        int type = eventBusEntity.getEventType();
        // CLEAR_MESSAGE_LIST replaces the list with an empty one, while the two nickname events
        // only rebind the rows.
        if (type == EventBusEntity.Type.CLEAR_MESSAGE_LIST.getValue()) {
            mRcvMessageAdapter.setDataList(new ArrayList<MessageBean>());
        } else if (type == EventBusEntity.Type.UPDATE_UI_SHOW_GROUPCHAT_NICKNAME.getValue()) {
            mRcvMessageAdapter.notifyDataSetChanged();
        } else if (type == EventBusEntity.Type.UPDTAE_UI_NOT_SHOW_GROUPCHAT_NICKNAME.getValue()) {
            mRcvMessageAdapter.notifyDataSetChanged();
        } else if (type == EventBusEntity.Type.UPDATE_DO_NOT_DISTRUB_STATUS.getValue()) {
            // A value of 1 means do-not-disturb is on; any other value hides the icon.
            int doNotDisturb = (int) eventBusEntity.getData();
            if (mIvDoNotDisturb != null) {
                mIvDoNotDisturb.setVisibility(doNotDisturb == 1 ? View.VISIBLE : View.GONE);
            }
        } else if (type == EventBusEntity.Type.USERINFO_CHANGED.getValue()) {
            UserDetailBean userDetailBean = (UserDetailBean) eventBusEntity.getData();
            // The changed user is written into this group's member cache before the rows are
            // rebound, so they show the new details.
            JMClient.SINGLETON.getGroupChatMemberManager().updateCache(mGroupChatLocalpart, userDetailBean);
            mRcvMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds mIChatListener and mGroupChatStatusListener. It is skipped when there is no message
     * manager, matching the guard in onDestroy.
     */
    private void addChatListener() {
        if (JMClient.SINGLETON.getMessageManager() == null) {
            return;
        }
        JMClient.SINGLETON.getMessageManager().addChatListener(mIChatListener);
        JMClient.SINGLETON.getGroupChatManager().addGroupChatStatusListener(mGroupChatStatusListener);
    }

    /**
     * Sends voiceMessage when one is given; otherwise it builds a message from the text field.
     * Whitespace-only text is refused with a toast, command mode builds a command message, and
     * every other mode builds a text message.
     */
    private void sendMessage(MessageBean voiceMessage) {
        MessageBean messageBean = voiceMessage;
        if (messageBean == null) {
            String content = mEtContent.getText().toString();
            if (TextUtils.isEmpty(content.trim())) {
                toastShort(getString(R.string.chat_toast_can_not_send_empty_message_text));
                return;
            } else {
                if (mContentType == MessageContentType.COMMAND) {
                    messageBean = MessageBean.createCommandMessage(mGroupChatLocalpart, content);
                } else {
                    messageBean = MessageBean.createTextMessage(mGroupChatLocalpart, content);
                }
            }
        }
        // The type is set to group chat here, whichever factory built the message.
        messageBean.setType(MessageType.GROUP_CHAT.getValue());
        // The message is appended as soon as sending starts, not when it succeeds.
        // SendMessageCallback later updates the same row with the outcome.
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBean, new SendMessageCallback(messageBean));
        mRcvMessageAdapter.getDataList().add(messageBean);
        mRcvMessageAdapter.notifyItemInserted(mRcvMessageAdapter.getDataList().size() - 1);
        rcvMessageScrollToLast();
        // Clears the field after each send; the text watcher then turns the send button back into
        // the more button.
        mEtContent.setText("");
        // The conversation list hears about the new message at once, and again, without data, when
        // the send finishes.
        EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), messageBean));
    }

    /**
     * Holds the sent message so its row can be found again with indexOf when the send finishes.
     */
    private class SendMessageCallback implements JMCallback<MessageBean> {
        private MessageBean mMessageBean;

        private SendMessageCallback(MessageBean messageBean) {
            mMessageBean = messageBean;
        }

        @Override
        public void onSuccess(MessageBean data) {
            List<MessageBean> dataList = mRcvMessageAdapter.getDataList();
            int position = dataList.indexOf(mMessageBean);
            // The status is set on the bean even when its row is gone, so the object itself
            // carries the outcome.
            mMessageBean.setStatus(MessageStatus.SENDED.getValue());
            // The list may have been cleared or replaced while sending
            if (position >= 0) {
                dataList.set(position, mMessageBean);
                mRcvMessageAdapter.notifyItemChanged(position);
            }
            EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
        }

        @Override
        public void onFailure(Exception e) {
            List<MessageBean> dataList = mRcvMessageAdapter.getDataList();
            int position = dataList.indexOf(mMessageBean);
            // Failure mirrors onSuccess but uses MessageStatus.FAILURE, so the row can show the
            // failed state.
            mMessageBean.setStatus(MessageStatus.FAILURE.getValue());
            if (position >= 0) {
                dataList.set(position, mMessageBean);
                mRcvMessageAdapter.notifyItemChanged(position);
            }
            EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.REFRESH_CONVERSATION_LIST.getValue(), null));
        }
    }

    @Override
    public void getGroupChatOccupantsCountSuccess(int occupantsCount) {
        // Null views mean the screen is not bound, so the result is dropped.
        if (mTvMembersCount == null) {
            return;
        }
        // Fills the members-count string resource with the count as text.
        mTvMembersCount.setText(getString(R.string.groupchat_members_count, String.valueOf(occupantsCount)));
    }

    @Override
    public void getGroupChatOccupantsCountFailure(Exception e) {
        Log.e(TAG, "获取群聊信息失败(服务器)：" + e);
    }

    @Override
    public void getGroupChatInfoSuccess(GroupChatBean groupChatBean) {
        if (mTvGroupChatName == null) {
            return;
        }
        // A doNotDisturb value of 1 shows the icon, and a blank nickname falls back to the default
        // group name string.
        mIvDoNotDisturb.setVisibility(groupChatBean.getDoNotDisturb() == 1 ? View.VISIBLE : View.GONE);
        mTvGroupChatName.setText(TextUtils.isEmpty(groupChatBean.getNickname()) ? getString(R.string.conversation_tv_groupchat_name) : groupChatBean.getNickname());
        mTvMembersCount.setText(getString(R.string.groupchat_members_count, String.valueOf(groupChatBean.getMemberCount())));
    }

    @Override
    public void getGroupChatInfoFailure(Exception e) {
        if (mTvGroupChatName == null) {
            return;
        }
        // On failure the settings button is hidden and the header shows the default name with a
        // count of 1.
        mIvRight.setVisibility(View.INVISIBLE);
        mTvGroupChatName.setText(getString(R.string.conversation_tv_groupchat_name));
        mTvMembersCount.setText(getString(R.string.groupchat_members_count, String.valueOf(1)));
    }

    @Override
    public void getMessageListSuccess(List<MessageBean> dataList) {
        ShowLogUtil.logi("mPage--->" + mPage);
        mRefreshLayout.stopRefreshAndLoadMore();
        // Each page holds older messages, so it is inserted at the top of the list.
        mRcvMessageAdapter.getDataList().addAll(0, dataList);
        mRcvMessageAdapter.notifyItemRangeInserted(0, dataList.size());
        // An empty page after the first means the history is used up: the banner slides in and
        // pull-to-refresh is turned off. An empty first page only marks the data as loaded.
        if (dataList.size() == 0 && mPage != 1) {
            startAnimate();
            mRefreshLayout.canRefresh(false);
        }
        // Only the first page scrolls the list to the newest message.
        if (mPage == 1) {
            rcvMessageScrollToLast();
        }
        mLoadedData = true;
    }

    @Override
    public void getMessageListFailure(Exception e) {
        ShowLogUtil.logi("获取消息列表试试: e--->" + e.getMessage());
        mRefreshLayout.stopRefreshAndLoadMore();
        // Rolls back the increment from onRefresh so the next pull asks for the same page; a
        // failed page 3, for example, leaves mPage at 2. Page 1 is never lowered.
        if (mPage > 1) {
            mPage--;
        }
    }

    @Override
    public void checkoutJoinedSuccess(boolean joined) {
        if (mTvGroupChatName == null) {
            return;
        }
        // The settings button shows only when the current user is in the room.
        mIvRight.setVisibility(joined ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void checkoutJoinedFailure() {
        mTvGroupChatName.setText(getString(R.string.conversation_tv_groupchat_name));
    }

    /**
     * Switches between text and voice input; from command mode it goes to text. An open more panel
     * is hidden first in the same two steps as in the touch handler: INVISIBLE now, then resize
     * mode and GONE after 100 ms.
     */
    private void showTextOrVoiceType() {
        if (mLlMore.getVisibility() == View.VISIBLE) {
            mLlMore.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoftKeyboardUtil.setSoftInputAdjustResize(GroupChatActivity.this);
                    mLlMore.setVisibility(View.GONE);
                }
            }, 100);
        }
        if (mContentType == MessageContentType.TEXT) {
            // Voice mode hides the keyboard and the text field and shows the speech button.
            SoftKeyboardUtil.hideSoftKeyboard(getActivity());
            mIvContentType.setImageResource(R.drawable.chat_iv_content_type_src_text);
            mContentType = MessageContentType.VOICE;
            mEtContent.setVisibility(View.GONE);
            mEtContent.setHint("");
            mBtnPressToSpeech.setVisibility(View.VISIBLE);
            mIvCommand.setImageResource(R.drawable.chat_iv_command_src);
        } else if (mContentType == MessageContentType.VOICE || mContentType == MessageContentType.COMMAND) {
            // Text mode opens the keyboard on the field, focuses it and scrolls to the newest
            // message.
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
     * Pressing the command button again while in command mode leaves it through
     * showTextOrVoiceType, which lands in text mode. Otherwise command mode shows the keyboard, a
     * hint and the selected command icon.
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

            // The panel is closed after the keyboard is requested, with the same
            // INVISIBLE-then-GONE delay used elsewhere.
            if (mLlMore.getVisibility() == View.VISIBLE) {
                mLlMore.setVisibility(View.INVISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoftKeyboardUtil.setSoftInputAdjustResize(GroupChatActivity.this);
                        mLlMore.setVisibility(View.GONE);
                    }
                }, 100);
            }
            rcvMessageScrollToLast();
        }
    }

    /**
     * Runs on every move event in the cancel zone; the early return stops the icon swap from
     * restarting each time.
     */
    private void showCancelSendVoiceLayout() {
        if (mIvCancelSend.getVisibility() == View.VISIBLE) {
            return;
        } else {
            // A translucent black background marks the cancel state, and the volume box loses its
            // background.
            mLlSendVoicePrompt.setBackgroundColor(0xCC000000);
            mLlVolume.setBackgroundResource(0);
            mTvCancelSendPrompt.setText(getString(R.string.chat_tv_cancel_send_voice_prompt_text_2));
            mIvCancelSend.setVisibility(View.VISIBLE);
            mIvCancelSend.setImageResource(R.drawable.chat_iv_cancel_send_voice_src);
            // The cancel icon shows its first image, then switches to the second after
            // IV_CANCEL_SEND_CHANGE_RES_TIME ms.
            mIvCancelSend.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIvCancelSend.setImageResource(R.drawable.chat_iv_cancel_send_voice_src_2);
                }
            }, IV_CANCEL_SEND_CHANGE_RES_TIME);

        }
    }

    /**
     * Puts the prompt in its send state and makes it visible. It runs on press and whenever the
     * finger moves back below the cancel line.
     */
    private void showSendVoiceLayout() {
        mLlSendVoicePrompt.setBackgroundColor(0);
        mLlVolume.setBackgroundResource(R.drawable.chat_ll_volume_bg);
        mTvCancelSendPrompt.setText(getString(R.string.chat_tv_cancel_send_voice_prompt_text));
        mIvCancelSend.setVisibility(View.GONE);
        mLlSendVoicePrompt.setVisibility(View.VISIBLE);
        mBtnPressToSpeech.setText(getString(R.string.chat_btn_press_to_speech_text2));
    }

    /**
     * Resets the prompt to its send state before hiding it, so the next press starts clean. It
     * also deselects the speech button that ACTION_MOVE selected.
     */
    private void hideSendVoiceLayout() {
        mLlSendVoicePrompt.setBackgroundColor(0);
        mLlVolume.setBackgroundResource(R.drawable.chat_ll_volume_bg);
        mTvCancelSendPrompt.setText(getString(R.string.chat_tv_cancel_send_voice_prompt_text));
        mLlSendVoicePrompt.setVisibility(View.GONE);
        mIvCancelSend.setVisibility(View.GONE);
        mBtnPressToSpeech.setText(getString(R.string.chat_btn_press_to_speech_text));
        mBtnPressToSpeech.setSelected(false);
    }

    /**
     * Slides the no-more banner from just above its top down to y 0 in 500 ms and holds it for 500
     * ms. It then slides the banner back up in 500 ms and stops the refresh spinner.
     */
    private void startAnimate() {
        mTvNoMore.setY(-mTvNoMore.getMeasuredHeight());
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTvNoMore, "y", -mTvNoMore.getMeasuredHeight(), 0);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animator was started on the main thread and calls its listener there, so
                // this Handler binds to the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTvNoMore, "y", 0, -mTvNoMore.getMeasuredHeight());
                        objectAnimator.setDuration(500);
                        objectAnimator.start();
                        mRefreshLayout.stopRefreshAndLoadMore();
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Receives room events for every group the client is in. Each callback first drops events for
     * other rooms, and the callbacks that touch views do so through a post.
     */
    private GroupChatStatusListener mGroupChatStatusListener = new DefaultGroupChatStatusListener() {
        @Override
        public void join(String roomLocalpart, String badgeNickname, String password, Presence.Occupant occupant) {
            if (!TextUtils.equals(mGroupChatLocalpart, roomLocalpart)) {
                return;
            }
            // A join by the current user reloads the full group info, including the name and
            // do-not-disturb icon; anyone else joining only reloads the member count.
            if (TextUtils.equals(badgeNickname, JMClient.SINGLETON.getUserBean().getLoginName())) {
                //更新群聊信息
                getPresenter().getGroupChatInfo(mGroupChatLocalpart);
            } else {
                //是群聊成员，只更新成员数量
                getPresenter().getGroupChatOccupantsCount(mGroupChatLocalpart);
            }
        }

        @Override
        public void leave(String roomLocalpart, String occupantLoginName) {
            if (!TextUtils.equals(mGroupChatLocalpart, roomLocalpart)) {
                return;
            }
            // The current user's own departure does not reload the count.
            if (!TextUtils.equals(occupantLoginName, JMClient.SINGLETON.getCurrentUsername())) {
                getPresenter().getGroupChatOccupantsCount(mGroupChatLocalpart);
            }
        }

        @Override
        public void destroy(String roomLocalpart) {
            if (!TextUtils.equals(mGroupChatLocalpart, roomLocalpart)) {
                return;
            }
            // Posted to the main thread through the view. The user is sent to MainActivity, and
            // this screen finishes.
            if (mIvRight != null) {
                mIvRight.post(new Runnable() {
                    @Override
                    public void run() {
                        mIvRight.setVisibility(View.INVISIBLE);
                        startActivity(new Intent(GroupChatActivity.this.getContext(), MainActivity.class));
                        finish();
                    }
                });
            }
        }

        @Override
        public void nameChanged(String roomLocalpart, String locaName, String roomName) {
            if (!TextUtils.equals(mGroupChatLocalpart, roomLocalpart)) {
                return;
            }
            if (mTvGroupChatName != null) {
                mTvGroupChatName.post(new Runnable() {
                    @Override
                    public void run() {
                        // locaName is shown as the new header name.
                        mTvGroupChatName.setText(locaName);
                    }
                });
            }
        }

        @Override
        public void kick(String roomLocalpart, String occupantLoginName, String actorLoginName) {
            if (!TextUtils.equals(mGroupChatLocalpart, roomLocalpart)) {
                return;
            }
            // If the current user was removed, the settings button is hidden, a toast shows and
            // MainActivity is opened; other removals only reload the count.
            if (TextUtils.equals(occupantLoginName, JMClient.SINGLETON.getCurrentUsername())) {
                mIvRight.setVisibility(View.INVISIBLE);
                toastShort(getString(R.string.groupchat_setting_kicked));
                startActivity(new Intent(getContext(), MainActivity.class));
            } else {
                //是群聊成员，只更新成员数量
                getPresenter().getGroupChatOccupantsCount(mGroupChatLocalpart);
            }
        }

        @Override
        public void occupantNameChanged(String roomLocalpart, String occupantLoginName, String occupantNickname) {
            if (!TextUtils.equals(mGroupChatLocalpart, roomLocalpart)) {
                return;
            }

            // Rebinds once as soon as it finds any message from the renamed occupant that the
            // current user did not send, and the loop stops there. If none match, nothing is
            // redrawn.
            List<MessageBean> messageBeanList = mRcvMessageAdapter.getDataList();
            for (MessageBean messageBean : messageBeanList) {
                boolean isGrouoChatOther = !TextUtils.equals(messageBean.getFromLoginName(), JMClient.SINGLETON.getCurrentUsername());
                boolean updateTarget = TextUtils.equals(occupantLoginName, messageBean.getFromLoginName());
                if (isGrouoChatOther && updateTarget) {
                    mRcvMessage.post(new Runnable() {
                        @Override
                        public void run() {
                            mRcvMessageAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                }
            }
        }

        @Override
        public void ownerChanged(String roomLocalpart, String newOwnerLoginName, String oldOwnerLoginName) {
            // Shows the toast only when the new owner's login name equals the current user's,
            // taken from the user bean.
            String currentUsername = JMClient.SINGLETON.getUserBean().getLoginName();
            if (TextUtils.equals(newOwnerLoginName, currentUsername)) {
                toastShort(getString(R.string.groupchat_owner_transfer));
            }
        }

    };

    /**
     * Scrolls to the newest message after a 200 ms delay, so pending inserts and layout changes
     * are done first.
     */
    private void rcvMessageScrollToLast() {
        mRcvMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = mRcvMessage.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // When the last item is already visible, only its remaining height needs
                // scrolling. scrollBy stops at the end of the content, so 10000 means as far as
                // possible. An empty list gives -1 on both sides and takes this path.
                if (linearLayoutManager.findLastVisibleItemPosition() == mRcvMessageAdapter.getItemCount() - 1) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRcvMessage.scrollBy(0, 10000);
                        }
                    }, 100);
                } else {
                    // Otherwise the list first jumps to the last position, and the same scrollBy
                    // 100 ms later brings that item's bottom edge into view.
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

}
