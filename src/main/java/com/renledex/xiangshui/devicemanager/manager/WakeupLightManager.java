/*
 * Manages one Bluetooth wake-up light as a singleton that talks to the device through the
 * inherited request methods and reports every outcome through dataCallback as a CallbackData
 * tagged with a numeric type. Incoming bytes are gathered in handleLeData until a frame tail
 * arrives. Replies (head type 3) are queued to mReceiveDataPack, and pushes (head type 1) are
 * turned into callbacks directly. Most commands run on sTheadExecutor and send a Nox2Packet
 * message number with a request body. login runs the version query, time sync and work-mode fetch
 * in that order, and a system time, date or time-zone change either resyncs the clock or
 * reconnects.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IAlarmManager;
import com.renledex.xiangshui.devicemanager.interfs.IMusicManager;
import com.renledex.xiangshui.devicemanager.interfs.IWakelightManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Alarm, clock-dormancy and work-mode data from the device are also stored through SleepUtil, so
 * later local edits start from the last known device state.
 */
public class WakeupLightManager extends BleManager implements IWakelightManager {

    /**
     * Collects bytes across calls to handleLeData until a full frame is seen, then is replaced
     * with a fresh packet.
     */
    private Nox2Packet mReceivePack = new Nox2Packet();
    private static WakeupLightManager sManager;
    /**
     * Last work mode from a successful query; only cacheWorkMode writes it, so a failed query
     * never clears it, and pushes of message 81 do not update it.
     */
    Nox2Packet.WakeupLightWorkModeRsp mWorkMode;

    /**
     * The filter covers time-zone, date and time changes, so any change to the phone clock reaches
     * mTimeChangeReceiver.
     */
    protected WakeupLightManager(Context context) {
        super(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // The receiver is registered with the application context in the constructor, and release
        // unregisters it there.
        context.getApplicationContext().registerReceiver(mTimeChangeReceiver, filter);
    }

    @Override
    public void release() {
        super.release();
        mContext.getApplicationContext().unregisterReceiver(mTimeChangeReceiver);
        // Clearing the static instance makes the next getInstance build a new manager, which
        // registers its own time change receiver.
        sManager = null;
    }

    /**
     * The context is used only when no instance exists yet; later calls return the existing
     * manager and ignore the argument.
     */
    static synchronized WakeupLightManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new WakeupLightManager(context);
        }
        return sManager;
    }

    @Override
    public BleManager getMaster() {
        return this;
    }

    @Override
    public void connectDevice() {
        super.connectDevice();
    }

    /**
     * Reads the id that getDeviceVerSync copied from the device's info reply; before a successful
     * version query it is whatever the device object already held.
     */
    @Override
    public String getDeviceMDIDSync() {
        String deviceID = getDevice().deviceId;
        LogUtil.log("getDeviceMDIDSync deviceID:"+deviceID);
        return deviceID;
    }

    /**
     * Bytes may arrive split over many calls or with several frames in one call; the scan goes
     * byte by byte so each frame is handled as soon as its tail is complete.
     */
    @Override
    public void handleLeData(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            mReceivePack.buffer.put(data[i]);

            // 每放入一个字节就检查缓冲末尾是否为包尾标志，即已有完整的一个包
            if (mReceivePack.buffer.position() >= 4 && mReceivePack.buffer.getInt(mReceivePack.buffer.position()-4) == Nox2Packet.FRAME_TAIL) {
                // Setting the limit to the current position makes check and parse see only the
                // bytes of the finished frame.
                mReceivePack.buffer.limit(mReceivePack.buffer.position());

                // A frame that fails check or parse is dropped without a callback, but the reset
                // below still runs so the next frame starts clean.
                if (mReceivePack.check()) {
                    if (mReceivePack.parse(mReceivePack.buffer)) {
                        LogUtil.eThrowable(TAG,"====mReceivePack.head.type==:"+mReceivePack.head.type+"==mReceivePack.msg.type==:"+mReceivePack.msg.type);
                            // Head type 3 marks a reply to a request; the alarm (23) and
                            // clock-dormancy (33) replies are stored locally before the packet is
                            // queued, and other replies are queued unchanged. Frames with any
                            // other head type are dropped.
                            if (mReceivePack.head.type == 3) {
                                if (mReceivePack.msg.type == 23) {
                                    Nox2Packet.AlarmGetRsp alarmGetRsp = (Nox2Packet.AlarmGetRsp)mReceivePack.msg.content;
                                    LogUtil.eThrowable(TAG,"收到唤醒灯闹钟回复==========="+alarmGetRsp);
                                    SleepUtil.localAlarm(((Nox2Packet.AlarmGetRsp) mReceivePack.msg.content).sceneAlarmClock);
                                }else if(mReceivePack.msg.type == 33){
                                    Nox2Packet.ClockDormancyRsp clockDormancyRsp = (Nox2Packet.ClockDormancyRsp) mReceivePack.msg.content;
                                    SleepUtil.localClockDormancyTime(clockDormancyRsp.clockDormancyBean);
                                }

                                // The whole packet object is queued, not a copy, which is why a
                                // new packet is created below instead of reusing this one.
                                mReceiveDataPack.offer(mReceivePack);
                            } else if (mReceivePack.head.type == 1) {
                                // Head type 1 marks a push from the device; the callback type
                                // defaults to the message number and is remapped only for 81 and
                                // 69.
                                CallbackData callbackData = new CallbackData();
                                callbackData.setSender(sender);
                                callbackData.setType(mReceivePack.msg.type);
                                if(mReceivePack.msg.type == 65) {
                                    // 该推送不带结果，只回调类型
                                }else if (mReceivePack.msg.type == 81) {
                                    LogUtil.eThrowable(TAG,"收到唤醒灯工作模式推送=========== ");
                                    Nox2Packet.WakeupLightWorkModeRsp rsp = (Nox2Packet.WakeupLightWorkModeRsp) mReceivePack.msg.content;
                                    SleepUtil.localWakeupLightWorkmodeRsp(rsp);
                                    callbackData.setResult(rsp);
                                    // 10008 is the same type workModeQuery and workModeGetSyn
                                    // report, so listeners handle a pushed work mode and a queried
                                    // one alike.
                                    callbackData.setType(10008);
                                }  else if (mReceivePack.msg.type == 23) {
                                    LogUtil.eThrowable(TAG,"收到唤醒灯闹钟推送===========");
                                    Nox2Packet.AlarmGetRsp alarmGetRsp = (Nox2Packet.AlarmGetRsp) mReceivePack.msg.content;
                                    callbackData.setResult(alarmGetRsp);
                                    //推送闹钟时，刷新UI
                                    SleepUtil.localAlarm(((Nox2Packet.AlarmGetRsp) mReceivePack.msg.content).sceneAlarmClock);
                                }else if(mReceivePack.msg.type == 33){
                                    Nox2Packet.ClockDormancyRsp clockDormancyRsp = (Nox2Packet.ClockDormancyRsp) mReceivePack.msg.content;
                                    callbackData.setResult(clockDormancyRsp);
                                    SleepUtil.localClockDormancyTime(clockDormancyRsp.clockDormancyBean);
                                } else {
                                    if (mReceivePack.msg.type == 69) {//灯已经熄灭或亮起
                                        callbackData.setType(9010);
                                    }
                                    callbackData.setResult(mReceivePack.msg.content);
                                }
                                // Every push that parses is reported as a success; there is no
                                // failure path for pushes.
                                callbackData.setStatus(CallbackData.STATUS_SUCCESS);
                                dataCallback(callbackData);
                            }

                    }
                }

                // A new head is attached at once because the next frame's check and parse run on
                // this packet.
                mReceivePack = new Nox2Packet();
                mReceivePack.head = new Nox2Packet.Nox2PacketHead();
            }

        }
    }

    /**
     * Null is ignored so a missing result cannot erase the cached mode.
     */
    private void cacheWorkMode(Nox2Packet.WakeupLightWorkModeRsp mode) {
        if (mode != null) {
            mWorkMode = mode;
        }
    }

    /**
     * The sequence comes from the shared PacketHead counter; fill stamps the head with the packet
     * type and that sequence around the message body.
     */
    @Override
    public DataPacket buildDataPacket(byte packetType, byte messageType, DataPacket.BasePacket basePack) {
        byte btSeq = DataPacket.PacketHead.getSenquence();
        Nox2Packet packet = new Nox2Packet();
        packet.msg = new Nox2Packet.Nox2PacketBody(messageType, basePack);
        packet.fill(packetType, btSeq);
        return packet;
    }

    /**
     * The steps run in order on the calling thread, and the device fields from getDeviceVerSync
     * are filled first. The status is set to success before any step runs, so login reports type
     * 32 as success and sets mIsLogin whether or not the steps succeed.
     */
    @Override
    public boolean login() {
        LogUtil.log(TAG + " login device:" +device);
        CallbackData data = new CallbackData();
        data.setStatus(CallbackData.STATUS_SUCCESS);
        data.setType(32);
        data.setSender(sender);
        getDeviceVerSync();
        setSyncTime();
        workModeGetSyn();
        LogUtil.log(TAG + " login data:" +data);
        dataCallback(data);
        mIsLogin = data.isSuccess();
        return data.isSuccess();
    }

    /**
     * The timestamp is whole seconds since the epoch, and the time-zone offset is hours times
     * 3600, so an offset of 8 hours is sent as 28800; both go out as message 22.
     */
    protected void setSyncTime() {
        int ulTimestamp = (int) (System.currentTimeMillis() / 1000);
        int nTimezone = (int) (TimeUtill.getTimeZone() * 60 * 60);
        Nox2Packet.TimeSyncReq req = new Nox2Packet.TimeSyncReq(ulTimestamp, nTimezone, (byte) 0, 0);
        requestDevice((byte) 22, req, false);
    }


    /**
     * Only a successful reply whose result is a DeviceInfoRsp updates the device. versionCode is
     * parsed from versionName with Float.valueOf, so "1.23" gives 1.23, while a name that is not a
     * number throws NumberFormatException here.
     */
    public void getDeviceVerSync() {
        CallbackData cd = requestDevice((byte) 17, false);
        LogUtil.logTemp(TAG+"  固件信息回调："+cd);
        Nox2Packet.DeviceInfoRsp rsp = null;
        if (cd.getStatus() == CallbackData.STATUS_SUCCESS) {
            if (cd.getResult() instanceof Nox2Packet.DeviceInfoRsp) {
                rsp = (Nox2Packet.DeviceInfoRsp) cd.getResult();
            }
        }
        if (rsp != null) {
            getDevice().deviceId = rsp.xDeviceInfo.deviceId;
            getDevice().versionName = rsp.xDeviceInfo.versionName;
            getDevice().versionCode = Float.valueOf(rsp.xDeviceInfo.versionName);
            getDevice().btAddress = rsp.xDeviceInfo.btAddress;
            GlobalInfo.getDeviceVersion(getDeviceType());
        }
        LogUtil.log(TAG+" getDeviceVerSync rsp:"+rsp+",cd:"+cd+",btAddress:"+getDevice().btAddress);
    }

    @Override
    public void musicVolumeAdjust(Music music) {

    }

    /**
     * Runs on each time, date or time-zone broadcast. A connected device gets a fresh time sync;
     * otherwise a connect is started instead.
     */
    private BroadcastReceiver mTimeChangeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            LogUtil.logTemp(TAG+"onReceiver======== action:" + intent.getAction());
            if (isConnected()) {
                setSyncTime();
            } else {
                connectDevice();
            }
        }
    };

    /**
     * Asynchronous version of workModeGetSyn. It sends message 81 on the executor, and any result
     * that is not a WakeupLightWorkModeRsp counts as failure. The callback is always type 10008.
     */
    @Override
    public void workModeQuery() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice((byte) 81); // 获取工作模式
                if (data.isSuccess() && data.getResult() != null && data.getResult() instanceof Nox2Packet.WakeupLightWorkModeRsp) {
                    Nox2Packet.WakeupLightWorkModeRsp rsp = (Nox2Packet.WakeupLightWorkModeRsp) data.getResult();
                    SleepUtil.localWakeupLightWorkmodeRsp(rsp);
                    cacheWorkMode(rsp);
                    data.setResult(rsp);
                } else {
                    data.setStatus(CallbackData.STATUS_FAILED);
                }
                data.setType(10008);
                dataCallback(data);
            }
        });
    }

    /**
     * Same query as workModeQuery but on the calling thread; login uses it so the mode is fetched
     * before login reports.
     */
    public void workModeGetSyn() {
        CallbackData data = requestDevice((byte) 81); // 获取工作模式
        if (data.isSuccess() && data.getResult() != null && data.getResult() instanceof Nox2Packet.WakeupLightWorkModeRsp) {
            Nox2Packet.WakeupLightWorkModeRsp rsp = (Nox2Packet.WakeupLightWorkModeRsp) data.getResult();
            SleepUtil.localWakeupLightWorkmodeRsp(rsp);
            cacheWorkMode(rsp);
            data.setResult(rsp);
        } else {
            data.setStatus(CallbackData.STATUS_FAILED);
        }
        data.setType(10008);
        dataCallback(data);
    }

    /**
     * Returns null until a work-mode query has succeeded at least once.
     */
    public Nox2Packet.WakeupLightWorkModeRsp getCacheWorkWork() {
        return mWorkMode;
    }

    /**
     * Sends message 48 with operation 1. A failed first attempt is followed by up to three
     * retries, with 100 ms between failed retries, so at most four sends. On success the stored
     * work mode takes the new color and brightness, and the callback is type 7001.
     */
    @Override
    public void lightOpen(final NoxLight noxLight) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.LightOperationReq req = new Nox2Packet.LightOperationReq((byte) 1, noxLight);
                CallbackData data = requestDevice((byte) 48, req);
                LogUtil.log(TAG + " lightOpen data:" + data + ",config:" + noxLight);
                if (data.getStatus() != CallbackData.STATUS_SUCCESS) {
                    for (int i = 0; i < 3; i++) {//当不成功的时候尝试发3次
                        data = requestDevice((byte) 48, req);
                        LogUtil.log(TAG + " lightOpen retry i:" + (i + 1) + ",data:" + data + ",config:" + noxLight);
                        if (data.getStatus() == CallbackData.STATUS_SUCCESS) {
                            break;
                        }
                        SystemClock.sleep(100);
                    }
                }
                if (data.isSuccess()) {
                    Nox2Packet.WakeupLightWorkModeRsp wakeupLightWorkModeRsp = SleepUtil.getWakeupLightWorkModeRsp();
                    // The color number is the enum ordinal of colorCode, so the order of its
                    // constants must match the device's color numbering.
                    wakeupLightWorkModeRsp.colorNumber = (byte) noxLight.colorCode.ordinal();
                    wakeupLightWorkModeRsp.lightBrightness = noxLight.brightness;
                    SleepUtil.localWakeupLightWorkmodeRsp(wakeupLightWorkModeRsp);
                }
                data.setType(7001);
                dataCallback(data);
            }
        });
    }

    /**
     * Operation 0 on message 48 with a single attempt and no retry; on success the stored color
     * and brightness are updated as in lightOpen, and the callback is type 7002.
     */
    @Override
    public void lightClose(final NoxLight noxLight) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.LightOperationReq req = new Nox2Packet.LightOperationReq((byte) 0, noxLight);
                CallbackData data = requestDevice((byte) 48, req);
                if (data.isSuccess()) {
                    if (data.isSuccess()) {
                        Nox2Packet.WakeupLightWorkModeRsp wakeupLightWorkModeRsp = SleepUtil.getWakeupLightWorkModeRsp();
                        wakeupLightWorkModeRsp.colorNumber = (byte) noxLight.colorCode.ordinal();
                        wakeupLightWorkModeRsp.lightBrightness = noxLight.brightness;
                        SleepUtil.localWakeupLightWorkmodeRsp(wakeupLightWorkModeRsp);
                    }
                }
                data.setType(7002);
                LogUtil.log(TAG+" lightClose data:"+data);
                dataCallback(data);
            }
        });
    }

    /**
     * Operation 2 on message 48 is sent twice, first through requestPureDevice and then through
     * requestDevice; only the second call's result reaches the callback.
     */
    @Override
    public void lightBrightness(final NoxLight light) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.LightOperationReq req = new Nox2Packet.LightOperationReq((byte) 2, light);
                requestPureDevice((byte) 48, req);
                CallbackData data = requestDevice((byte) 48, req);
                data.setType(TYPE_METHOD_LIGHT_BRIGHTNESS_SET);
                dataCallback(data);
            }
        });
    }

    @Override
    public void musicStart(Music music) {
        musicControl((byte) 1, music, IMusicManager.TYPE_METHOD_MUSIC_START); // 声音打开
    }

    @Override
    public void musicStop(Music music) {
        musicStop(music, true);
    }

    public void musicStop(Music music, boolean needCallback) {
        musicControl((byte) 0, music, needCallback ? IMusicManager.TYPE_METHOD_MUSIC_STOP : 0); // 声音关闭
    }

    @Override
    public void musicPause(Music music) {
        musicControl((byte) 2, music, IMusicManager.TYPE_METHOD_MUSIC_PAUSE); // 声音暂停
    }

    /**
     * Message 49 with operation 1 start, 0 stop or 2 pause. A callbackType of 0, used by musicStop
     * with needCallback false, sends with requestPureDevice on the calling thread and reports
     * nothing; any other type sends on the executor and reports the result under that type.
     */
    public void musicControl(final byte opeartion, final Music music, final int callbackType) { // 声音控制

        final Nox2Packet.MusicOperationReq req = new Nox2Packet.MusicOperationReq(opeartion, music);

        if (callbackType == 0) {
            requestPureDevice((byte) 49, req);
        } else {
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CallbackData data = requestDevice((byte) 49, req);
                    data.setType(callbackType);
                    dataCallback(data);
                }
            });
        }
    }

    /**
     * Message 23; the callback keeps whatever type requestDevice set. The reply is also stored
     * locally by handleLeData when it arrives.
     */
    @Override
    public void alarmGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice((byte) 23);
                dataCallback(data);
            }
        });
    }

    /**
     * The update date is set on the caller's own alarm object before it is sent.
     */
    @Override
    public void alarmUpdate(SceneAlarmClock alarm) {
        ArrayList<SceneAlarmClock> alarms = new ArrayList<>();
        alarm.setUpdateDate(new Date());
        alarms.add(alarm);
        alarmConfig(alarms, IAlarmManager.TYPE_METHOD_ALARM_UPDATE);
    }

    /**
     * Only the first alarm in the list is sent as message 24, and an empty list would throw inside
     * the executor task. On success the stored work mode is marked with the alarm switch on.
     */
    private void alarmConfig(final List<SceneAlarmClock> alarms, final int callbackType) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SceneAlarmClock sceneAlarmClock = alarms.get(0);
                Nox2Packet.AlarmConfigReq req = new Nox2Packet.AlarmConfigReq(sceneAlarmClock);
                CallbackData cbData = requestDevice((byte) 24, req);
                cbData.setType(callbackType);
                if (cbData.isSuccess()) {
                    Nox2Packet.WakeupLightWorkModeRsp wakeupLightWorkModeRsp = SleepUtil.getWakeupLightWorkModeRsp();
                    wakeupLightWorkModeRsp.alarmSwitch = (byte) 1;
                    SleepUtil.localWakeupLightWorkmodeRsp(wakeupLightWorkModeRsp);
                }
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void alarmPreview(SceneAlarmClock alarm) {
        alarmControl((byte) 1, alarm, IAlarmManager.TYPE_METHOD_ALARM_PREVIEW);
    }

    @Override
    public void alarmStopPreview(SceneAlarmClock alarm) {
        alarmControl((byte) 0, alarm, IAlarmManager.TYPE_METHOD_ALARM_STOP_PREVIEW);
    }

    //闹钟预览
    protected void alarmControl(final byte operation, final SceneAlarmClock alarm, final int callbackType) {
        // Message 50 with operation 1 to start a preview or 0 to stop it; the result is reported
        // under the given callback type.
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.AlarmOperationReq req = new Nox2Packet.AlarmOperationReq(operation, alarm);
                CallbackData cbData = requestDevice((byte) 50, req);
                cbData.setType(callbackType);
                dataCallback(cbData);
            }
        });
    }

    @Override
    public void alarmSwitchOpen() {
        systemSetting(SYSTEM_SETTING_OPERATION_ALARM_SWITCH, (byte) 1, TYPE_METHOD_ALARM_SWITCH_OPEN);
    }

    @Override
    public void alarmSwitchClose() {
        systemSetting(SYSTEM_SETTING_OPERATION_ALARM_SWITCH, (byte) 0, TYPE_METHOD_ALARM_SWITCH_CLOSE);
    }

    @Override
    public void pinOpen() {
        systemSetting(SYSTEM_SETTING_OPERATION_PIN, (byte) 1, TYPE_METHOD_PIN_OPEN);
    }

    @Override
    public void pinClose() {
        systemSetting(SYSTEM_SETTING_OPERATION_PIN, (byte) 0, TYPE_METHOD_PIN_CLOSE);
    }

    @Override
    public void systemBluetoothOpen() {
        systemSetting(SYSTEM_SETTING_OPERATION_BLUETOOTH_SWITCH, (byte) 1, TYPE_METHOD_SYSTEM_BLUETOOTH_OPEN);
    }

    @Override
    public void systemBluetoothClose() {
        systemSetting(SYSTEM_SETTING_OPERATION_BLUETOOTH_SWITCH, (byte) 0, TYPE_METHOD_SYSTEM_BLUETOOTH_CLOSE);
    }

    @Override
    public void timerSysSetting(boolean is_24_hours) {
        // True is sent as 1 for 24-hour time and false as 0.
        byte value = (byte) (is_24_hours ? 1 : 0);
        systemSetting(SYSTEM_SETTING_OPERATION_TIME_SYSTEM, value, TYPE_METHOD_TIME_SYS_SETTING);
    }

    /**
     * The alarm switch, PIN, Bluetooth and time-format setters all come through here, sending
     * message 21 with an operation code and a one-byte value.
     */
    private void systemSetting(final byte operation, final byte value, final int callbackType) {


        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.SystemSettingReq req = new Nox2Packet.SystemSettingReq(operation,value);
                CallbackData cbData = requestDevice((byte) 21, req);
                cbData.setType(callbackType);
                dataCallback(cbData);
            }
        });
    }


    /**
     * Message 25 carries the whole dormancy bean; the callback is TYPE_METHOD_CLOCK_DORMANCY_SET.
     */
    @Override
    public void clockDormancySet(final ClockDormancyBean clockDormancyBean) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Nox2Packet.ClockDormancyReq req = new Nox2Packet.ClockDormancyReq(clockDormancyBean);
                CallbackData cbData = requestDevice((byte) 25, req);
                cbData.setType(TYPE_METHOD_CLOCK_DORMANCY_SET);
                dataCallback(cbData);
            }
        });
    }

    /**
     * Message 33; as with alarmGet, handleLeData stores the returned dormancy time locally when
     * the reply arrives.
     */
    @Override
    public void clockDormancyGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice((byte) 33);
                dataCallback(data);
            }
        });
    }

    @Override
    public boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int retry) {
        return false;
    }

    @Override
    public boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout, int retry) {
        return false;
    }

}
