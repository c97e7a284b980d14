/*
 * On each volume-changed broadcast, reads the music stream's volume and stores it, rescaled to a
 * 0–21 range, under the sleep-helper volume preference key. The intent contents are not read. The
 * owner calls regist() to start listening on the stored Context and unRegist() to stop.
 */
package com.renledex.xiangshui.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.renledex.xiangshui.utils.SPUtils;

public class SystemVolumeChangeReceiver extends BroadcastReceiver {

    private String TAG = SystemVolumeChangeReceiver.class.getSimpleName();

    private Context mContext;

    private AudioManager mAudioManager;

    private SeekBar mSeekBar;

    public SystemVolumeChangeReceiver(Context context, SeekBar volunmeSeekbar) {
        mContext = context;
        mSeekBar = volunmeSeekbar;
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer math truncates: with a max of 15 and a volume of 10, 10*21/15 stores 14.
        volume = volume * 21 / maxVolume;
        SPUtils.save("sp_key_sleephelper_volume", volume);
    }


    public void regist() {
        mContext.registerReceiver(this, new IntentFilter(
                "android.media.VOLUME_CHANGED_ACTION"));
    }

    public void unRegist() {
        // Must follow regist(); the platform throws IllegalArgumentException for a receiver that
        // is not registered.
        mContext.unregisterReceiver(this);
    }

}
