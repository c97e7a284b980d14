/*
 * Declares alarm control for a device: reading, adding, updating, deleting, starting, stopping,
 * previewing, enabling and disabling alarm clocks. Each single-alarm call has an int code from
 * 5000 to 5009 placed beside it. Extending both IDeviceManager and IMusicManager means an
 * implementer must also supply the connection methods and the music playback methods.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.common.bean.SceneAlarmClock;

import java.util.List;

public interface IAlarmManager extends IDeviceManager,IMusicManager {

    /**
     * 开启闹钟
     */
    int TYPE_METHOD_ALARM_START = 5004;
    public void alarmStart(SceneAlarmClock alarmClock);

    /**
     * 关闭闹钟
     */
    int TYPE_METHOD_ALARM_STOP = 5005;
    public void alarmStop(SceneAlarmClock alarmClock);

    /**
     * 开始闹钟预览
     */
    int TYPE_METHOD_ALARM_PREVIEW = 5006;
    public void alarmPreview(SceneAlarmClock alarmClock);

    /**
     * 停止闹钟预览
     */
    int TYPE_METHOD_ALARM_STOP_PREVIEW = 5007;
    /**
     * Takes no alarm argument, unlike alarmPreview, so a caller can end a preview without keeping
     * the clock it previewed.
     */
    public void alarmStopPreview();

    /**
     * 启用闹钟
     */
    int TYPE_METHOD_ALARM_ENABLE = 5008;
    public void alarmEnable(SceneAlarmClock alarmClock);

    /**
     * 禁用闹钟
     */
    int TYPE_METHOD_ALARM_DISABLE = 5009;
    public void alarmDiable(SceneAlarmClock alarmClock);

    /**
     * 获取闹钟
     */
    int TYPE_METHOD_ALARM_GET = 5000;
    public void alarmGet();

    /**
     * 添加闹钟
     */
    int TYPE_METHOD_ALARM_ADD = 5001;
    public void alarmAdd(SceneAlarmClock alarmClock);

    /**
     * 删除闹钟
     */
    int TYPE_METHOD_ALARM_DELETE = 5003;
    public void alarmDelete(SceneAlarmClock alarmClock);

    /**
     * 批量更新
     * @param alarmClocks List<SceneAlarmClock>
     */
    void alarmUpdate(List<SceneAlarmClock> alarmClocks);

    /**
     * 更新闹钟
     * @param alarmClock
     */
    int TYPE_METHOD_ALARM_UPDATE = 5002;
    /**
     * Overloads the list form of alarmUpdate declared above, and only this single-alarm form has a
     * code, 5002.
     */
    public void alarmUpdate(SceneAlarmClock alarmClock);

}
