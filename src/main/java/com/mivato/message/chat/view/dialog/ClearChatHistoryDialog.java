package com.mivato.message.chat.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivato.commonmodule.base.AbsDialogFragment;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.App;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom sheet that clears the history of one one-to-one chat. The conversation row stays; its
 * messages are unlinked, and open screens empty their lists on CLEAR_MESSAGE_LIST.
 */
public class ClearChatHistoryDialog extends AbsDialogFragment {
    private static final String TO_LOGIN_NAME = "ToLoginName";
    private static final String TO_NICKNAME = "ToNickname";
    private String mToLoginName;
    private TextView mTvInfo;

    @Override
    public int initLayoutId() {
        return R.layout.dialog_clear_chat_history;
    }

    @Override
    public void initView() {
        mTvInfo = findViewByID(R.id.tv_info);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        mToLoginName = arguments.getString(TO_LOGIN_NAME);
        String nickname = arguments.getString(TO_NICKNAME);
        // Without a nickname the question does not name the other party.
        mTvInfo.setText(TextUtils.isEmpty(nickname) ? getString(R.string.views_clear_chat_history_info_text_2)
                : getString(R.string.views_clear_chat_history_info_text, nickname));
    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_clear_chat_history).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                try {
                    JMClient.SINGLETON.getConversationManager().clear(MessageType.CHAT.getValue(), mToLoginName);
                    ToastUtils.showShort(App.getInstance().getString(R.string.chat_setting_toast_clear_chat_history_success_text));
                    //清空消息
                    EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.CLEAR_MESSAGE_LIST.getValue(), null));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(App.getInstance().getString(R.string.views_clear_chat_history_failure_text));
                }
                dismiss();
            }
        });
        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog customDialog(Dialog dialog) {
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * nickname may be null; the login name and nickname travel as arguments.
     */
    public static ClearChatHistoryDialog newInstance(String toLoginName, String nickname) {
        Bundle bundle = new Bundle();
        bundle.putString(TO_LOGIN_NAME, toLoginName);
        bundle.putString(TO_NICKNAME, nickname);
        ClearChatHistoryDialog dialog = new ClearChatHistoryDialog();
        dialog.setArguments(bundle);
        return dialog;
    }
}
