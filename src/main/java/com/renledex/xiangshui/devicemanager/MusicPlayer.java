/*
 * Wraps a single Android MediaPlayer in a shared instance that plays a URL or path string or an
 * asset file descriptor, and reports each state change to one listener. Playback is asynchronous:
 * the play methods reset the player, set the source and call prepareAsync, reporting PREPARE, and
 * onPrepared then starts playback and reports PLAYING. mMusicState holds the last reported state
 * and decides what pause, stop and replay may do. Each play call installs a completion listener
 * that either loops the track or calls playNext, based on the shared isSingle flag. release frees
 * the MediaPlayer and clears the shared instance so the next getsInstance builds a fresh one.
 */
package com.renledex.xiangshui.devicemanager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.renledex.xiangshui.utils.LogUtil;

import java.io.IOException;

public class MusicPlayer
        implements MediaPlayer.OnPreparedListener {

    /**
     * Created lazily by getsInstance and cleared by release.
     */
    private static MusicPlayer sInstance = null;
    /**
     * 默认启动时空闲状态
     */
    private MusicPlayState mMusicState = MusicPlayState.STOP;
    /**
     * Set only at construction, so listeners passed to later getsInstance calls are not used until
     * after release; onStateChange calls it without a null check.
     */
    private OnStateChangeListener mListener;
    private Context mContext;

    private MediaPlayer mMediaPlayer;

    private String TAG = getClass().getSimpleName();
    /**
     * Read by the completion listeners when a track ends, so a change made during playback applies
     * at the next completion.
     */
    private boolean isSingle;//是否单曲循环播放
    private Music music;

    /**
     * 播放音乐回调
     */
    public static interface OnStateChangeListener {
        public void onStateChange(MusicPlayState playState);
    }

    private MusicPlayer(Context context, OnStateChangeListener listener) {
        mListener = listener;
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Routing prepare completion here is what turns prepareAsync into actual playback.
        mMediaPlayer.setOnPreparedListener(this);
    }

    /**
     * 设置播放模式是单循环还是列表循环
     */
    public void setPlayMode(boolean isSingle) {
        LogUtil.logE(TAG + "  设置播放模式是否单曲循环：" + this.isSingle);
        // Only the flag changes; URL playback already started keeps the looping value set in
        // play(String, boolean).
        this.isSingle = isSingle;
    }

    public void musicListSet(Music music) {

    }

    /**
     * Returns the existing instance when there is one; the context and listener are used only on
     * the first call after creation or release.
     */
    public static synchronized MusicPlayer getsInstance(Context context, OnStateChangeListener listener) {
        if (sInstance == null)

        {
            sInstance = new MusicPlayer(context, listener);
        }
        return sInstance;
    }

    /**
     * After release the next getsInstance call makes a new instance with a new player.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The instance is cleared only if it is this one, so releasing an older instance does not
        // drop a newer one.
        if (sInstance == this) {
            sInstance = null;
        }

    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.e(TAG, "=======当前本地音频时长=========：" + mp.getDuration());
        LogUtil.e(TAG, "=======当前本地音频当前播放位置=========：" + mp.getCurrentPosition());
        // Starting here rather than in play keeps start() after preparation has finished, as
        // MediaPlayer requires.
        mp.start();
        onStateChange(MusicPlayState.PLAYING);
    }

    /**
     * 播放状态改变
     */
    private void onStateChange(MusicPlayState state) {
        // Stored before notifying, so a listener that calls getPlayState sees the new state.
        mMusicState = state;
        mListener.onStateChange(state);
    }

    /**
     * 初始化音乐
     */
    private boolean prepare(String url) {
        // reset returns the player to idle from any state, which setDataSource requires.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(url);
            // Returns at once; the state stays PREPARE until onPrepared reports PLAYING, and a bad
            // source caught below is reported as INVALID.
            mMediaPlayer.prepareAsync();
            onStateChange(MusicPlayState.PREPARE);
            return true;
        } catch (Exception e) {
            LogUtil.logE(TAG + "播放出错： " + url + e);
            onStateChange(MusicPlayState.INVALID);
            return false;
        }

    }


    public void removeOnCompleteListener() {
        mMediaPlayer.setOnCompletionListener(null);
    }

    public boolean play(AssetFileDescriptor fileDescriptor) {
        return play(fileDescriptor, null);
    }

    /**
     * 播放音乐
     */
    public boolean play(AssetFileDescriptor fileDescriptor
            , MediaPlayer.OnCompletionListener onCompletionListenerImpl) {
        // A null descriptor is reported as INVALID without touching the player.
        if (fileDescriptor == null) {
            LogUtil.logE(TAG + "fileDescriptor为空:");
            onStateChange(MusicPlayState.INVALID);
            return false;
        }
        mMediaPlayer.reset();
        try {
            // Offset and length select the asset's slice inside the shared file descriptor.
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            mMediaPlayer.prepareAsync();
            onStateChange(MusicPlayState.PREPARE);
        } catch (Exception e) {
            LogUtil.logE(TAG + "播放出错： " + e);
            onStateChange(MusicPlayState.INVALID);
            return false;
        }
        // Only reached once preparation has started; a caller's listener replaces the default
        // loop-or-next handling.
        if (onCompletionListenerImpl != null) {
            mMediaPlayer.setOnCompletionListener(onCompletionListenerImpl);
        } else {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil.logE(TAG + "  播放完一次，是否单曲循环播：" + isSingle);
                    if (isSingle) {
                        // Rewinds to 1 ms and restarts; the state is still PLAYING at completion,
                        // so replay takes its start() branch.
                        mp.seekTo(1);
                        replay();
                    } else {
                        playNext();
                    }
                }
            });
        }
        return true;
    }


    /**
     * 播放上一首音乐
     */
    public void playPre() {

    }

    public void playNext() {

    }

    /**
     * 播放闹钟音乐
     */
    public void playDefaultAlarmMusic() throws IOException {
        // openFd throws IOException when the asset cannot be opened, and the exception goes to the
        // caller.
        AssetFileDescriptor afd = mContext.getAssets().openFd("default_alarm.mp3");
        play(afd, null);
        afd.close();
    }

    /**
     * 播放默认舒眠音乐
     */
    public void playDefaultSleepAidMusic() {
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd("default_sleepaid.mp3");
            LogUtil.log(TAG + " playDefaultSleepAidMusic afd:" + afd);
            play(afd, null);
            afd.close();
        } catch (Exception e) {
            // Failures are only printed here, whereas playDefaultAlarmMusic throws them.
            e.printStackTrace();
        }
    }

    /**
     * 播放
     */
    public boolean play(String url) {
        // Keeps the current single-track mode.
        return play(url, isSingle);
    }

    public boolean play(String url, boolean isSingle) {
        LogUtil.logE(TAG + "  播放地址：" + url + "  是否循环：" + isSingle);
        // The flag is stored even when the url is empty and the call returns false.
        this.isSingle = isSingle;

        if (TextUtils.isEmpty(url)) {
            LogUtil.logE(TAG + "音乐路径是空的：" + url);
            return false;
        }

        if (!prepare(url)) {
            return false;
        }
        // With looping on, MediaPlayer repeats the track itself and does not call the completion
        // listener.
        mMediaPlayer.setLooping(this.isSingle);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.logE(TAG + "  播放完一次，是否单曲循环播：" + MusicPlayer.this.isSingle);
                if (!MusicPlayer.this.isSingle) {
                    playNext();
                }
            }
        });

        return true;
    }

    /**
     * 重播
     */
    public boolean replay() {
        // Also allowed from PREPARE or PAUSE, where start() depends on what state MediaPlayer is
        // actually in.
        if (mMusicState == MusicPlayState.INVALID) {
            return false;
        }
        // A stopped player has to be prepared again; onPrepared starts it and reports PLAYING.
        if (mMusicState == MusicPlayState.STOP) {
            try {
                // Prepares the data source already set on the stopped player again.
                mMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                onStateChange(MusicPlayState.INVALID);
                return false;
            }
            onStateChange(MusicPlayState.PREPARE);
            return true;
        }
        onStateChange(MusicPlayState.STOP);
        mMediaPlayer.start();
        onStateChange(MusicPlayState.PLAYING);
        return true;
    }

    /**
     * 暂停音乐
     */
    public boolean pause() {
        // Only a playing track can pause; in any other state this returns false and does nothing.
        if (mMusicState == MusicPlayState.PLAYING) {
            mMediaPlayer.pause();
            onStateChange(MusicPlayState.PAUSE);
            return true;
        }
        return false;
    }

    /**
     * 停止音乐
     */
    public boolean stop() {
        if (mMusicState == MusicPlayState.PLAYING) {
            // The listener is removed first so stopping cannot set off loop-or-next handling; the
            // next play call installs a new one.
            removeOnCompleteListener();
            mMediaPlayer.stop();
            onStateChange(MusicPlayState.STOP);
            return true;
        }
        return false;
    }

    /**
     * 调节音量
     */
    public void setVolume(float volumeSize) {
        // 设置音量（左声道，右声道）
        mMediaPlayer.setVolume(volumeSize, volumeSize);
    }

    /**
     * 获取播放状态
     */
    public MusicPlayState getPlayState() {
        return mMusicState;
    }

    /**
     * 调节进度位置
     */
    public void seekToMusic(int progress) {
        // Position is in milliseconds, the same unit as getMusicDuration and getMusicPosition.
        this.mMediaPlayer.seekTo(progress);
    }

    /**
     * 获取音频时长
     */
    public int getMusicDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * 获取音频当前位置
     */
    public int getMusicPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * 播放状态
     */
    public enum MusicPlayState {
        PREPARE, PLAYING, PAUSE, STOP, INVALID
    }
}
