/*
 * Bottom sheet dialog that confirms clearing every chat conversation. Confirming shows a progress
 * toast, asks the conversation manager to delete all conversations and dismisses the dialog at
 * once. The result arrives later in a callback, which toasts success or failure and, on success,
 * posts a CLEAR_MESSAGE_LIST event on the default EventBus for subscribers to act on. Cancel only
 * dismisses.
 */
package com.mivato.message.mine.view.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivato.commonmodule.base.AbsDialogFragment;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.message.App;
import com.mivato.message.R;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class ClearAllChatHistoryDialog extends AbsDialogFragment {

    @Override
    public int initLayoutId() {
        return R.layout.dialog_clear_all_chat_history;
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListener() {
        findViewByID(R.id.tv_clear_chat_history).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                try {
                    ToastUtils.showShort(App.getInstance().getString(R.string.common_toast_clearing_all_chat_history_text));
                    // Toasts inside this callback use the application context from
                    // App.getInstance(), so they can still be shown after this dialog has been
                    // dismissed.
                    JMClient.SINGLETON.getConversationManager().deleteAll(new JMCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            // A deleted count of 0 is treated as failure; any other count, such as
                            // 3, counts as success and triggers the event.
                            if (integer == 0) {
                                ToastUtils.showShort(App.getInstance().getString(R.string.common_toast_clear_all_chat_history_failure_text));
                            } else {
                                ToastUtils.showShort(App.getInstance().getString(R.string.common_toast_clear_all_chat_history_success_text));
                                //清空消息
                                EventBus.getDefault().post(new EventBusEntity<>(EventBusEntity.Type.CLEAR_MESSAGE_LIST.getValue(),null));
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            ToastUtils.showShort(App.getInstance().getString(R.string.common_toast_clear_all_chat_history_failure_text));
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the delete is only logged, and no failure
                    // toast is shown for it.
                    e.printStackTrace();
                }
                // This runs after the try block, so the dialog closes whether or not the call
                // threw, and before the delete result is known.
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
            // Anchors the window to the bottom edge, at full width and content height.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void initData() {

    }

}
