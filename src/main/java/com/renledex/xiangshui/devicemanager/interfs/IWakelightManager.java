/*
 * Declares control of a wake-light device: the alarm switch, clock dormancy, Bluetooth, the time
 * system, the pin, the sleep light and music, over the connection methods of IDeviceManager. The
 * byte constants 0x00 to 0x04 name system-setting operations, and the int codes 10001 to 10009
 * name method types. It does not extend IAlarmManager or IMusicManager, yet it repeats several of
 * their signatures. A class implementing both therefore provides a single method for each
 * identical signature.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

public interface IWakelightManager extends IDeviceManager{

    byte SYSTEM_SETTING_OPERATION_ALARM_SWITCH = 0x00;
    byte SYSTEM_SETTING_OPERATION_BLUETOOTH_SWITCH = 0x01;
    byte SYSTEM_SETTING_OPERATION_TIME_SYSTEM = 0x02;
    byte SYSTEM_SETTING_OPERATION_SYSTEM_VOLUME = 0x03;
    byte SYSTEM_SETTING_OPERATION_PIN = 0x04;

    int TYPE_METHOD_TIME_SYS_SETTING = 10001;
    int TYPE_METHOD_SYSTEM_BLUETOOTH_CLOSE = 10002;
    int TYPE_METHOD_SYSTEM_BLUETOOTH_OPEN = 10003;
    int TYPE_METHOD_ALARM_SWITCH_CLOSE = 10004;
    int TYPE_METHOD_ALARM_SWITCH_OPEN = 10005;
    int TYPE_METHOD_PIN_OPEN = 10006;
    int TYPE_METHOD_PIN_CLOSE = 10007;
    int TYPE_METHOD_LIGHT_BRIGHTNESS_SET = 10008;
    /**
     * A code of its own, so a handler keyed on the code tells it from the brightness setting.
     */
    int TYPE_METHOD_CLOCK_DORMANCY_SET = 10009;


    public void workModeQuery();
    /**
     * 获取闹钟
     */
    public void alarmGet();
    /**
     * 关闭闹钟开关
     */
    public void alarmSwitchClose();


    /**
     * 设置时钟系统
     *
     * @param on
     *            false 表示关闭 true 表示打开
     */
    void timerSysSetting(boolean on);

    public void systemBluetoothClose();

    public void systemBluetoothOpen();

    void alarmSwitchOpen();

    public void pinClose();

    public void pinOpen();

    /**
     * 睡眠灯开
     */
    public abstract void lightOpen(NoxLight light);

    /**
     * 睡眠灯关
     */
    public abstract void lightClose(NoxLight light);

    /**
     * 睡眠灯渐亮
     */
    public abstract void lightBrightness(NoxLight light);

    public void musicStop(Music music);

    public void musicPause(Music music);

    public void musicStart(Music music);

    /**
     * Named musicVolumeAdjust rather than musicVolumeSet as in IMusicManager, so a class
     * implementing both interfaces must supply the two as separate methods.
     */
    public void musicVolumeAdjust(Music music);

    void alarmUpdate(SceneAlarmClock clock);

    void alarmPreview(SceneAlarmClock clock);

    /**
     * Takes the clock, unlike the no-argument alarmStopPreview of IAlarmManager, so a class
     * implementing both interfaces must supply both overloads.
     */
    void alarmStopPreview(SceneAlarmClock clock);

    /** 睡眠信息 */
    void clockDormancySet(ClockDormancyBean dormancy);

    void clockDormancyGet();
}
