/*
 * Shows four notification switches, each backed by a boolean in SharedPreferencesHelper under its
 * own key. initData copies the stored values into the switches, and the listeners in setListener
 * write a new value back only when the user flips a switch. The same four key strings appear in
 * both places, so a renamed key must change in both or the setting will stop round-tripping.
 * initView has to assign the switch fields before setListener and initData use them.
 */
package com.mivato.message.mine.view.fragment;

import android.view.View;

import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.view.widget.SwitchButton;
import com.mivato.message.chat.view.widget.TitleBar;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.mine.contract.IMessageNotificationContract;
import com.mivato.message.mine.presenter.MessageNotificationPresenter;

/**
 * 消息通知界面
 */

public class MessageNotificationFragment extends JMFragment<MessageNotificationPresenter> implements IMessageNotificationContract.IView {
    /**
     * Switch references from initView, read by both setListener and initData.
     */
    private SwitchButton mSbNewMessageNotification;
    private SwitchButton mSbNotificationShowDetail;
    private SwitchButton mSbVoicePrompt;
    private SwitchButton mSbVibrationPrompt;

    @Override
    public void initView() {
        mSbNewMessageNotification = findViewByID(R.id.sb_new_message_notification);
        mSbNotificationShowDetail = findViewByID(R.id.sb_notification_show_detail);
        mSbVoicePrompt = findViewByID(R.id.sb_voice_prompt);
        mSbVibrationPrompt = findViewByID(R.id.sb_vibration_prompt);
    }

    @Override
    public void setListener() {
        // The title bar's left image closes this screen; the repeat-preventing listener suppresses
        // rapid double taps.
        TitleBar titleBar = findViewByID(R.id.title_bar);
        titleBar.setLeftImageOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });

        mSbNewMessageNotification.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isFromUser) {
                // Reacts only to user taps. If initData's programmatic setChecked notifies this
                // listener, the flag is false, so the value just read is not written straight
                // back.
                if (!isFromUser) {
                    return;
                }
                // Stored under the same key initData reads, so the choice shows again the next
                // time the screen opens.
                SharedPreferencesHelper.SINGLETON.putBoolean("newMessageNotification", isChecked);
            }
        });

        mSbNotificationShowDetail.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isFromUser) {
                if (!isFromUser) {
                    return;
                }
                SharedPreferencesHelper.SINGLETON.putBoolean("notificationShowDetail", isChecked);
            }
        });

        mSbVoicePrompt.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isFromUser) {
                if (!isFromUser) {
                    return;
                }
                SharedPreferencesHelper.SINGLETON.putBoolean("voicePrompt", isChecked);
            }
        });

        mSbVibrationPrompt.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, boolean isFromUser) {
                if (!isFromUser) {
                    return;
                }
                SharedPreferencesHelper.SINGLETON.putBoolean("vibrationPrompt", isChecked);
            }
        });
    }

    @Override
    public void initData() {
        // Each switch shows the stored value for the key its listener writes.
        mSbNewMessageNotification.setChecked(SharedPreferencesHelper.SINGLETON.getBoolean("newMessageNotification"));
        mSbNotificationShowDetail.setChecked(SharedPreferencesHelper.SINGLETON.getBoolean("notificationShowDetail"));
        mSbVoicePrompt.setChecked(SharedPreferencesHelper.SINGLETON.getBoolean("voicePrompt"));
        mSbVibrationPrompt.setChecked(SharedPreferencesHelper.SINGLETON.getBoolean("vibrationPrompt"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_notification;
    }

}
