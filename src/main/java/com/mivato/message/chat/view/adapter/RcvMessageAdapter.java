/*
 * Shows chat messages in a RecyclerView through one registered item view per message kind: sent
 * text, voice and command messages, received text and voice messages, and many received command
 * replies. It also lets one voice message play at a time. mCurrentPlayPosition and mCurrentFrom
 * mark the item that is playing or loading. playVoice decides whether to start, stop or switch
 * items. startPlayVoice marks the voice as read, finds the audio file in the send or receive
 * folder or downloads it with OssHelper, and then plays it with MediaPlayerHelper. Player
 * callbacks and stopPlayVoice reset the icon through updateVoiceUI and clear the state.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.mivato.commonmodule.rcvbaseadapter.RcvMultipleBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.util.MediaPlayerHelper;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.VoiceBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.jmessagemodule.util.OssHelper;
import com.mivato.message.R;
import com.mivato.message.util.MivatoUtil;
import com.mivato.message.util.ToastUtils;

import java.io.File;
import java.io.IOException;

public class RcvMessageAdapter extends RcvMultipleBaseAdapter<MessageBean> {

    /**
     * Used to look up the holder of the playing item by adapter position, so its icon can be reset
     * when playback is stopped from another row or from outside.
     */
    private RecyclerView mRcvMessage;

    /**
     * 是否显示昵称，默认显示
     */
    private boolean mDisplayNickname = true;

    /**
     * Adapter position of the voice message that is playing or downloading, or -1 when idle.
     * Together with mCurrentFrom it identifies the active item, and download callbacks compare
     * against it to detect that they are stale.
     */
    private int mCurrentPlayPosition = -1;
    /**
     * Whether the active item uses the received ("from") voice icon. It is false whenever nothing
     * is active.
     */
    private boolean mCurrentFrom = false;


    public RcvMessageAdapter(FragmentManager fragmentManager, Context context, RecyclerView rcvMessage) {
        super(context);
        this.mRcvMessage = rcvMessage;
        //自己发出的消息
        addItemView(new RcvMessageAdapterToMessageTextItemView(context));
        addItemView(new RcvMessageAdapterToMessageVoiceItemView(context));
        addItemView(new RcvMessageAdapterToMessageCommandItemView(context));
        //自己接收到的消息
        addItemView(new RcvMessageAdapterFromMessageTextItemView(context));
        addItemView(new RcvMessageAdapterFromMessageVoiceItemView(context));

        addItemView(new RcvMessageAdapterFromMessageCommandEmptyItemView(context));
        addItemView(new RcvMessageAdapterFromMessageCommandAppListView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandAppListInstallableView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandAppListReNewableView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandAppListRunningView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandAppListStoppedView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandAppInstallWithNameView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandAppUnInstallWithNameView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandAppInstallWithIDView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandAppUnInstallWithIDView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandRunAppWithIDView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandStopAppWithIDView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandUpdateAppWithIDView(context,fragmentManager));
        addItemView(new RcvMessageAdapterFromMessageCommandRebootConfirmView(context));
        addItemView(new RcvMessageAdapterFromMessageCommandShutdownConfirmView(context));
        addItemView(new RcvMessageAdapterFromMessageCommandStartHostSpotConfirmView(context));

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    /**
     * 是不是显示昵称
     *
     * @return true显示 false不显示
     */
    public boolean isDisplayNickname() {
        return mDisplayNickname;
    }

    /**
     * 设置是否显示昵称
     *
     * @param displayNickname true显示 false不显示
     */
    public void setDisplayNickname(boolean displayNickname) {
        // Only a real change triggers a full refresh, so setting the same value again costs
        // nothing.
        boolean isChange = this.mDisplayNickname != displayNickname;
        this.mDisplayNickname = displayNickname;
        if (isChange) {
            //通知适配器 我的昵称要刷新
            notifyDataSetChanged();
        }
    }

    /**
     * 停止播放语音
     */
    public void stopPlayVoice() {
        // When nothing plays (-1) or the row is off screen, no holder is found and null is passed.
        // The player still stops and the state is cleared, while updateVoiceUI skips the null
        // holder.
        stopPlayVoice((BaseViewHolder) mRcvMessage.findViewHolderForAdapterPosition(mCurrentPlayPosition), mCurrentFrom);
    }

    /**
     * 点击某个语音的时候，调用此方法进行播放或者停止
     *
     * @param messageBean
     */
    public void playVoice(BaseViewHolder baseViewHolder, MessageBean messageBean, final int position, boolean from) {
        // There are three cases. If nothing is active, playback starts. Tapping the active
        // position stops it as a toggle. Tapping another position first stops the old item, using
        // its own holder and from flag, and then starts the new one.
        if (mCurrentPlayPosition != -1) {                    // 正在播放中 或者选择了新位置 --- 播放过了 选择不是相同的
            if (position == mCurrentPlayPosition) {
                // 点击的是当前播放项 需要停止播放
                stopPlayVoice(baseViewHolder, from);
            } else {
                // 停止当前播放 播放新选择的位置
                stopPlayVoice((BaseViewHolder) mRcvMessage.findViewHolderForAdapterPosition(mCurrentPlayPosition), mCurrentFrom);
                startPlayVoice(baseViewHolder, messageBean, position, from);
            }
        } else {
            startPlayVoice(baseViewHolder, messageBean, position, from);
        }
    }

    /**
     * 开始播放语音
     *
     * @param messageBean 消息
     * @param position    位置
     * @param from        是不是收到的
     */
    private void startPlayVoice(final BaseViewHolder baseViewHolder, MessageBean messageBean, final int position, final boolean from) {
        // State is set before the file is found or downloaded. A second tap on this row during a
        // download therefore counts as the same position and stops it, and the download callback
        // can check that it is still current.
        mCurrentPlayPosition = position;
        mCurrentFrom = from;
        // The extend field holds the VoiceBean JSON. Any unread value other than 1 is rewritten to
        // 1, the unread dot is hidden and the message is saved back with the new JSON.
        VoiceBean voiceBean = new Gson().fromJson(messageBean.getExtend(), VoiceBean.class);
        if (voiceBean.getUnread() != 1) {
            voiceBean.setUnread(1);
            // 更新界面
            baseViewHolder.setVisibility(R.id.iv_voice_unread, View.GONE);
            // 更新数据库
            messageBean.setExtend(new Gson().toJson(voiceBean));

            // The second argument is true only when the logged-in user's login name equals the
            // message's sender login name.
            JMClient.SINGLETON.getMessageManager().insertOrUpdate(messageBean, JMClient.SINGLETON.getUserBean().getLoginName().equals(messageBean.getFromLoginName()));
        }

        // One listener is shared by all three play paths. Start shows the animated icon, error and
        // completion both stop playback and reset the icon and state, and progress and buffering
        // are ignored.
        final MediaPlayerHelper.IOnMediaPlayerListener onMediaPlayerListener = new MediaPlayerHelper.IOnMediaPlayerListener() {
            @Override
            public void onStart(int duration) {
                updateVoiceUI(baseViewHolder, from, true);
            }

            @Override
            public void onProgress(int progress, int bufferProgress, int currentPosition, int duration, int surfaceWidth, int surfaceHeight, int currentPositionWidth, int currentPositionHeight) {

            }

            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onError() {
                stopPlayVoice(baseViewHolder, from);
            }

            @Override
            public void onComplete() {
                stopPlayVoice(baseViewHolder, from);

            }
        };

        // 查询是否已经下载过  在我的声音路径 或者对方的声音路径
        String ownerLoginName = messageBean.getType() == MessageType.CHAT.getValue() ? messageBean.getToLoginName() : messageBean.getFromLoginName();
        // For CHAT messages the owner is the recipient and the other party is the sender; for any
        // other type they are swapped. For example, a CHAT from "a" to "b" gives owner "b" and
        // other "a".
        String otherLoginName = messageBean.getType() == MessageType.CHAT.getValue() ? messageBean.getFromLoginName() : messageBean.getToLoginName();
        String sendPath = MivatoUtil.getVoicePathSend(getContext(), messageBean.getType(), ownerLoginName);
        // The file name is the object key appended directly to the folder path, with no separator
        // added here.
        File fileSend = new File(sendPath + voiceBean.getObjectKey());

        // A key whose resolved path leaves the send folder, for example one containing "..", is
        // not played from there and falls through to the receive-folder lookup.
        if (isInsideFolder(sendPath, fileSend) && fileSend.exists()) {
            MediaPlayerHelper.SINGLETON.playMusic(fileSend.getAbsolutePath(), onMediaPlayerListener);
        } else {
            String receivePath = MivatoUtil.getVoicePathReceive(getContext(), messageBean.getType(), otherLoginName);
            final File fileReceive = new File(receivePath + voiceBean.getObjectKey());
            // If the key would also leave the receive folder, nothing is played or downloaded. A
            // toast is shown and the active state is cleared, and the icon was never animated.
            if (!isInsideFolder(receivePath, fileReceive)) {
                ToastUtils.showShort("语音文件下载失败，请重试");
                mCurrentPlayPosition = -1;
                mCurrentFrom = false;
                return;
            }
            if (fileReceive.exists()) {
                MediaPlayerHelper.SINGLETON.playMusic(fileReceive.getAbsolutePath(), onMediaPlayerListener);
            } else {
                // Downloads into fileReceive. The callbacks may arrive after the user has stopped
                // this item or tapped another one.
                OssHelper.SINGLETON.getObject(voiceBean.getObjectKey(), fileReceive, new OssHelper.IOnOSSAsyncTaskListener() {
                    @Override
                    public void onGetSuccess(File file) {
                        // Plays only if this item is still the active one. Otherwise the file
                        // stays on disk and a later tap finds it through exists().
                        if (mCurrentPlayPosition != position || mCurrentFrom != from)
                            return;
                        MediaPlayerHelper.SINGLETON.playMusic(file.getAbsolutePath(), onMediaPlayerListener);
                    }

                    @Override
                    public void onPutSuccess(String objectKey) {

                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {

                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Removes any partial file, so the next tap downloads again instead of
                        // playing a broken file that exists().
                        fileReceive.delete();
                        // State is cleared only if no other item became active in the meantime.
                        if (mCurrentPlayPosition == position && mCurrentFrom == from) {
                            mCurrentPlayPosition = -1;
                            mCurrentFrom = false;
                        }
                        if (baseViewHolder.itemView == null)
                            return;
                        // View.post runs the toast on the UI thread.
                        baseViewHolder.itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort("语音文件下载失败，请重试");
                            }
                        });
                    }
                });
            }
        }
    }

    private static boolean isInsideFolder(String folder, File file) {
        try {
            // Both paths are made canonical, so ".", ".." and symbolic links are resolved; a null
            // or empty folder means the current directory. Any IOException counts as outside.
            String base = new File(folder == null || folder.isEmpty() ? "." : folder).getCanonicalPath();
            // A trailing separator is enforced so that a folder "/a/voice" does not accept
            // "/a/voice2/x".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 停止播放语音
     *
     * @param baseViewHolder
     * @param from
     */
    public void stopPlayVoice(BaseViewHolder baseViewHolder, final boolean from) {

        // The player is stopped first, then the icon is reset, then the state is cleared. The
        // listener's onComplete and onError also end here, so the state is always -1 afterwards.
        MediaPlayerHelper.SINGLETON.stop();

        // 更新UI
        updateVoiceUI(baseViewHolder, from, false);

        mCurrentPlayPosition = -1;
        mCurrentFrom = false;
    }


    /**
     * 更新语音的UI播放的状态  true为开始播放（动画） false为停止播放（静止的声音图标）
     *
     * @param baseViewHolder
     * @param from
     * @param play
     */
    public void updateVoiceUI(BaseViewHolder baseViewHolder, final boolean from, boolean play) {
        // The holder is null when the row is off screen or when nothing was playing.
        if (baseViewHolder == null)
            return;
        int resId = R.drawable.chat_iv_voice_from_3;
        if (play) {
            ImageView imageView;
            // A new AnimationDrawable is built on each call with three frames of 300 ms each. It
            // repeats in a 900 ms cycle because setOneShot(false) loops it until it is replaced.
            AnimationDrawable animationDrawable = new AnimationDrawable();
            animationDrawable.setOneShot(false);
            if (from) {
                //对方的声音图片
                imageView = baseViewHolder.getImageView(R.id.iv_voice_from);
                animationDrawable.addFrame(getContext().getDrawable(R.drawable.chat_iv_voice_from_1), 300);
                animationDrawable.addFrame(getContext().getDrawable(R.drawable.chat_iv_voice_from_2), 300);
                animationDrawable.addFrame(getContext().getDrawable(R.drawable.chat_iv_voice_from_3), 300);
            } else {
                //我的声音图片
                imageView = baseViewHolder.getImageView(R.id.iv_voice_to);
                animationDrawable.addFrame(getContext().getDrawable(R.drawable.chat_iv_voice_to_1), 300);
                animationDrawable.addFrame(getContext().getDrawable(R.drawable.chat_iv_voice_to_2), 300);
                animationDrawable.addFrame(getContext().getDrawable(R.drawable.chat_iv_voice_to_3), 300);
            }
            // If the holder's layout has no such image view, the icon is left as it is.
            if (imageView == null)
                return;
            imageView.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } else {
            ImageView imageView;
            if (from) {
                //对方的声音图片
                imageView = baseViewHolder.getImageView(R.id.iv_voice_from);
                resId = R.drawable.chat_iv_voice_from_3;
            } else {
                //我的声音图片
                imageView = baseViewHolder.getImageView(R.id.iv_voice_to);
                resId = R.drawable.chat_iv_voice_to_3;
            }
            if (imageView == null)
                return;
            // Replacing the drawable with the third frame as a still image ends the visible
            // animation.
            imageView.setImageResource(resId);
        }
    }

    /**
     * Returns -1 while no voice message is active.
     */
    public int getCurrentPlayPosition() {
        return mCurrentPlayPosition;
    }

    public boolean isCurrentFrom() {
        return mCurrentFrom;
    }
}
