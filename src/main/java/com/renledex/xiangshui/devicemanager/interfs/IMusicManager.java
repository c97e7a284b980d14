/*
 * Declares music playback on a device (start, pause, stop, volume, seek, play mode, list, next and
 * previous, download and delete) on top of the connection methods of IDeviceManager. Int codes
 * from 9001 to 9012 sit beside most of the calls. musicDelete, musicPlayNext, musicPlayPre and the
 * two-argument musicStop have no code. The codes 9006, 9009 and 9012 are declared without a
 * matching method.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.Music;

public interface IMusicManager extends IDeviceManager{

    /**
     * 停止音乐
     */
    int TYPE_METHOD_MUSIC_STOP = 9002;
    public void musicStop(Music music);

    /**
     * 停止音乐
     * @param allowStop 是否停止后续播放，true表示停止，false表示不停止(由于其他音乐而停止的当前)
     */
    public void musicStop(Music music, boolean allowStop);

    /**
     * 暂停音乐
     */
    int TYPE_METHOD_MUSIC_PAUSE = 9005;
    public void musicPause(Music music);

    /**
     * 开始音乐
     */
    int TYPE_METHOD_MUSIC_START = 9001;
    public void musicStart(Music music);

    /**
     * 音量设置
     */
    int TYPE_METHOD_MUSIC_VOLOUME_SET = 9003;
    public void musicVolumeSet(Music music);

    /**
     * 音乐下载
     */
    int TYPE_METHOD_MUSIC_DOWNLOAD = 9004;
    /**
     * Takes a SleepMusic bean rather than the Music type that the other calls here take.
     */
    public void musicDownload(SleepMusic sleepMusic);

    /**
     * 删除音乐
     */
    public void musicDelete(Music music);

    /**
     * 音乐列表设置
     */
    int TYPE_METHOD_MUSIC_LIST_SET = 9007;
    public void musicListSet(Music music);
    /**
     * musicPlayNext and musicPlayPre take no Music, unlike the calls around them, so the
     * implementer alone decides which track comes next or before.
     */
    public void musicPlayNext();
    public void musicPlayPre();

    /**
     * 播放模式设置
     */
    int TYPE_METHOD_MUSIC_PLAYMODE_SET = 9008;
    public void musicPlayModeSet(Music music);

    /**
     * 播放状态获取
     */
    int TYPE_METHOD_MUSIC_PLAY_STATE_GET = 9010;
    public void musicPlayStateGet();

    /**
     * seek to设置
     */
    int TYPE_METHOD_MUSIC_SEEK_TO_SET = 9011;
    public void musicSeekTo(Music music);

    /**
     * 硬件功放和蓝牙音乐切换
     */
    int TYPE_METHOD_MUSIC_SOUND_SWITCH = 9012;

    /**
     * 获取输出类型
     */
    int TYPE_METHOD_MUSIC_OUTPUTTYPE_GET = 9009;

    /**
     * 获取音乐列表
     */
    int TYPE_METHOD_MUSIC_LIST_GET = 9006;

}
