/*
 * Drives the control screen of a wake-up light: it shows the light's on/off state, colour,
 * brightness, alarm, time format, Bluetooth and do-not-disturb settings, and sends user changes to
 * the device through an IWakelightManager. onCreateView seeds the screen from stored settings, and
 * onResume gets the manager, registers the callback and either replays the current state or
 * connects. Click, toggle and seek-bar handlers send commands, often after writing the requested
 * value into the static wakeupLightWorkModeRsp cache. onDataCallback handles the results on the
 * main thread by callback type and reverts that cache on failure. Brightness drags are streamed by
 * a SendBrightnessTask worker thread.
 */
package com.renledex.xiangshui.control.fragment.aroma;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BleFunctionActivity;
import com.renledex.xiangshui.common.activitys.ClockSleepActivity;
import com.renledex.xiangshui.common.activitys.EditClockActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.common.views.CommonDialog;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.SuccessListner;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.view.SmallCircleView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IWakelightManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 唤醒灯控制页面
 */
public class WakeUpLightFragment extends ControlSettingBaseFragment {

    /**
     * Set in setColorClickEvent just before a new colour is applied. It is read only in the 7001
     * failure branch of onDataCallback.
     */
    private byte mTempColorType;//临时的颜色type,用于在开关灯指令失败的时候用做数据恢复
    /**
     * The two values listed in the time-format wheel. The confirm handler maps a current item of
     * 12 to timeSys 0 and any other item to 1.
     */
    private int[] timeStyle = new int[]{12, 24};// 时间风格
    /**
     * Reassigned each time the time-format dialog builds its view and read by that dialog's
     * confirm button, so it refers to the wheel of the most recently built dialog.
     */
    private WheelView mWv;
    /**
     * The volume and brightness icons beside the seek bar are mutually exclusive. seekBarVisible
     * shows exactly one of them, and light30Percent dims or restores both together.
     */
    @InjectView(R.id.sa_control_lightness_iv_brightness)
    ImageView ivBrightness;
    @InjectView(R.id.sa_control_lightness_iv_volume)
    ImageView ivVolume;
    /** 颜色灯加载 */
    private List<ImageView> mLoadList;
	@InjectView(R.id.light_container_top)
    LinearLayout mAromaLightTopContainer;
    @InjectView(R.id.aroma_connect_status)
    FrameLayout mAromaStatusContainer;
    /**
     * Spinner images, one per colour plus iv_load_color for the colourful mode. initData sets each
     * of them rotating without end, so showLoadAnimation only has to change their visibility.
     */
    @InjectView(R.id.iv_load_white)
    ImageView mIvLoadWhite;
    @InjectView(R.id.iv_load_cold_white)
    ImageView mIvLoadColdWhite;
    @InjectView(R.id.iv_load_red)
    ImageView mIvLoadRed;
    @InjectView(R.id.iv_load_orange)
    ImageView mIvLoadOrange;
    @InjectView(R.id.iv_load_yellow)
    ImageView mIvLoadYellow;
    @InjectView(R.id.iv_load_green)
    ImageView mIvLoadGreen;
    @InjectView(R.id.iv_load_water_blue)
    ImageView mIvLoadWaterBlue;
    @InjectView(R.id.iv_load_blue)
    ImageView mIvLoadBlue;
    @InjectView(R.id.iv_load_purple)
    ImageView mIvLoadPurple;
    @InjectView(R.id.iv_load_color)
    ImageView mIvLoadColor;
    /**
     * Selectable colour circles. initCircles puts them in scvViewList in colour-type order, so a
     * circle's list index equals its SCV_COLOR_TYPE value from 0 to 8.
     */
    @InjectView(R.id.scv_white)
    SmallCircleView mScvWhite;
    @InjectView(R.id.scv_cold_white)
    SmallCircleView mScvColdWhite;
    @InjectView(R.id.scv_red)
    SmallCircleView mScvRed;
    @InjectView(R.id.scv_orange)
    SmallCircleView mScvOrange;
    @InjectView(R.id.scv_yellow)
    SmallCircleView mScvYellow;
    @InjectView(R.id.scv_green)
    SmallCircleView mScvGreen;
    @InjectView(R.id.scv_water_blue)
    SmallCircleView mScvWaterBlue;
    @InjectView(R.id.scv_blue)
    SmallCircleView mScvBlue;
    @InjectView(R.id.scv_purple)
    SmallCircleView mScvPurple;
    @InjectView(R.id.iv_colorful)
    ImageView mIvColorful;
    /**
     * Light on/off button. updateLightSwitch swaps its image, and a click sends lightOpen or
     * lightClose depending on the cached lightSwitch.
     */
    @InjectView(R.id.light_iv_pic)
    ImageView mLightSwitch;
    /**
     * Brightness bar. A progress p maps to device brightness (int)(p * 0.7 + 30), so a progress of
     * 0 gives 30 and 100 gives 100.
     */
    @InjectView(R.id.sa_control_lightness_sb_brightness_progress)
    SeekBar mSb;

    /**
     * Rows and labels for the time format, Bluetooth, alarm and do-not-disturb settings. The rows
     * open a dialog or another activity from onClick. The labels are filled by updateTimeSys,
     * updateBluetoothSwitch, updateAlarmClock and setClockSleepTime.
     */
    @InjectView(R.id.rl_time_style)
    RelativeLayout mRelayoutTimeStyle;
    @InjectView(R.id.tv_time_status)
    TextView mTvTimeStatus;
    @InjectView(R.id.rl_ble_function)
    RelativeLayout mRelayoutBleFunction;
    @InjectView(R.id.tv_ble_status)
    TextView mTvBleDetail;
    @InjectView(R.id.rl_clock)
    RelativeLayout mRelayoutClock;

    @InjectView(R.id.tv_time_detail)
    TextView mTvTimeDetail;
    @InjectView(R.id.tv_time)
    TextView mTvTime;
    @InjectView(R.id.time_unit)
    TextView mTimeUnit;
    /**
     * Alarm on/off toggle. updateAlarmClock sets its checked state from the cached alarmSwitch,
     * and user changes go to alarmSwitchChangeListener.
     */
    @InjectView(R.id.sb_switch)
    SlipButton mSbSwitchClock;
	@InjectView(R.id.rl_clock_dormancy)
	RelativeLayout mRelayoutClockDormancy;
	@InjectView(R.id.tv_dormancy_time)
	TextView mTvDormancyTime;
    /**
     * 闹钟开关改变监听器
     */
    private SlipButton.OnCheckChangedListener alarmSwitchChangeListener = new SlipButton.OnCheckChangedListener() {
        // With Bluetooth off, this only asks the system to enable Bluetooth. When not connected,
        // it only starts a connection. In neither case is the toggle reverted here, so it keeps
        // the position the user gave it.
        @Override
        public void onCheckChanged(SlipButton slipButton, boolean checkState) {
            LogUtil.eThrowable(TAG, "闹钟开关改变============ checkState:" + checkState + "wakeupLightWorkModeRsp.alarmSwitch:" + wakeupLightWorkModeRsp.alarmSwitch);
            if (!BluetoothUtil.isBluetoothEnabled()) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
            } else {
                // Maps the toggle to the protocol byte: checked gives 1 and unchecked gives 0.
                byte tempAlarmSwitch = (byte) (checkState ? 1 : 0);
                // Nothing is sent unless the new state differs from the cached alarmSwitch.
                if (wakeupLightWorkModeRsp.alarmSwitch != tempAlarmSwitch) {
                    if (iWakelightManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        // The cache is updated only when the command is sent, and first, because
                        // the open-or-close choice below reads the new value.
                        wakeupLightWorkModeRsp.alarmSwitch = tempAlarmSwitch;
                        // This showLoading is matched by hideLoading in the 10005 and 10004 result
                        // cases of onDataCallback.
                        showLoading();
                        if (wakeupLightWorkModeRsp.alarmSwitch == 1) {
                            iWakelightManager.alarmSwitchOpen();
                        } else {
                            iWakelightManager.alarmSwitchClose();
                        }
                    } else {
                        iWakelightManager.connectDevice();
                    }
                }
            }
        }
    };
    /**
     * Static cache of the last work-mode report, shared by every instance of this fragment and
     * read by the anonymous listeners. initData loads it from SleepUtil. Handlers write the
     * requested value before sending a command, and onDataCallback flips it back on failure, so
     * while a command is pending it holds the requested state rather than the confirmed one.
     */
    public static Nox2Packet.WakeupLightWorkModeRsp wakeupLightWorkModeRsp;
    /**
     * Alarm shown on screen. It is loaded in initData, replaced by the type 23 result, and has
     * isOpen and seqid updated in place. It must be non-null before updateStatus or the alarm
     * result cases run.
     */
    private SceneAlarmClock sceneAlarmClock;
    /**
     * Colour circles indexed by colour type 0 to 8. initCircles fills the list, and
     * updateSmallCircleView and showLoadAnimation iterate it.
     */
    private ArrayList<SmallCircleView> scvViewList;
    /**
     * Time of the last brightness value queued during a drag. With PRIVIDE_TIME it limits queued
     * values to one per 200 ms.
     */
    private long lastTime;
    private final long PRIVIDE_TIME = 200;
    /** 保存配置项延迟时间 */
    private static final int SAVE_CONFIG_DELAY = 1000;
    private RotateAnimation animation;
    /** 唤醒灯管理器 */
    private IWakelightManager iWakelightManager;
    private boolean isStreamerOnOff;
    /**
     * Help page opened when the disconnected banner is tapped. It starts empty and is filled in
     * initUI from SleepUtil.
     */
    private String mConnectUrl = "";
    private Handler handler = new Handler();
    /** 勿扰时段设置请求码 */
    public static final int CODE_REQUEST_CLOCK_SLEEP = 10001;
    public static final String EXTRA_CLOCK_SLEEP = "CLOCK_SLEEP_EXTRA";
    /** 蓝牙功能设置请求码 */
    public static final int REQUEST_CODE_SET_BLUETOOTH = 256;
    public static String WAKEUP_LIGHT_WORKWORD_KEY = "wakeup_light_workmode_key";
    public static String WAKEUP_LIGHT_ALARM_KEY = "wakeup_light_alarm_key";
    /**
     * Set true in initManager and cleared when a DISCONNECT state arrives.
     */
    private boolean mConnectedGetWorkMode;
    /**
     * Runs the deferred hide steps of showLoadAnimation on the looper of the thread that created
     * the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Colour types as the device reports them in colorNumber and as indices into scvViewList (0 to
     * 8) and mLoadList (0 to 9). These values and the two list orders must stay in step.
     */
    private final byte SCV_COLOR_TYPE_WHITE = 0; //白色
    private final byte SCV_COLOR_TYPE_COLD_WHITE = 1;//冷白
    private final byte SCV_COLOR_TYPE_RED = 2; //红色
    private final byte SCV_COLOR_TYPE_ORANGE = 3; //橙色
    private final byte SCV_COLOR_TYPE_YELLOW = 4; //黄色
    private final byte SCV_COLOR_TYPE_GREEN = 5; //绿色
    private final byte SCV_COLOR_TYPE_WATER_BLUE = 6; //浅蓝
    private final byte SCV_COLOR_TYPE_BLUE = 7;//蓝色
    private final byte SCV_COLOR_TYPE_PURPLE = 8;//紫色
    private final byte SCV_COLOR_TYPE_COLORFUL = 9;//彩色
    /**
     * RGB triples for colour types 0 to 8 in type order. They hold the same values that
     * initLightConfig writes into mNoxLight, and getColorIndex searches this array.
     */
    private ColorVo[] mFixColorList = new ColorVo[]{
            new ColorVo(0xff, 0x68, 0x0b),
            new ColorVo(0xff, 0x6d, 0x93),
            new ColorVo(0xff, 0x09, 0x06),
            new ColorVo(0xef, 0x1e, 0x00),
            new ColorVo(0xff, 0x6d, 0x00),
            new ColorVo(0x9f, 0xff, 0x00),
            new ColorVo(0x01, 0xe4, 0x2e),
            new ColorVo(0x00, 0x71, 0xff),
            new ColorVo(0xb6, 0x00, 0xa8)};
    /**
     * The colour the screen treats as current. It is set from the device report and from a colour
     * tap before its command returns, and is restored from mTempColorType when a 7001 command
     * fails.
     */
    private byte mCurrentColorType = SCV_COLOR_TYPE_WHITE;
    /**
     * Light command payload reused for every lightOpen, lightClose and lightBrightness call. Each
     * sender changes its colour, brightness or mode fields in place before calling the manager.
     */
    public NoxLight mNoxLight = new NoxLight();

    /** 设备连接状态与数据回调处理 */
    private BaseCallback callBack = new BaseCallback() {

        // All handling is posted with runOnUiThread, so the view updates run on the main thread
        // whichever thread calls this.
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            LogUtil.eThrowable(TAG, "onStateChange=======================" + " state:" + state);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On connect it asks the device for the alarm and the do-not-disturb time. The
                    // answers come back as callback types 23 and 33.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        if (iWakelightManager != null) {
                            iWakelightManager.alarmGet();
                            iWakelightManager.clockDormancyGet();
                        }

                        // Removes any status banner that SleepUtil.setView put into the container
                        // earlier.
                        if (mAromaStatusContainer != null) {
                            mAromaStatusContainer.removeAllViews();
                            mAromaStatusContainer.setVisibility(View.GONE);
                        }
                    }
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        // On a disconnect every spinner is cleared and the alarm toggle is set
                        // from temAlarmSwitch, the last state the device confirmed. No colour is
                        // selected, and the light button shows off.
                        showLoadAnimation(mCurrentColorType, false);
                        //连接失败后将数据恢复初始
                        LogUtil.e(TAG, "====连接失败的闹钟开关状态==：" + wakeupLightWorkModeRsp.alarmSwitch);
                        mSbSwitchClock.setChecked(temAlarmSwitch == 1);
                        updateSmallCircleView(-1);
                        updateLightSwitch(false);
                        if (mConnectedGetWorkMode) {
                            mConnectedGetWorkMode = false;
                        }
                    }
                    // The container is hidden first. The branches below show it again for the
                    // disconnected and connecting states, while the Bluetooth-off branch only
                    // fills it through SleepUtil.setView.
                    mAromaStatusContainer.setVisibility(View.GONE);
                    // For device type 29 with Bluetooth off, the Bluetooth prompt takes precedence
                    // over whatever state was reported.
                    if (mDevice.deviceType == 29 && !BluetoothUtil.isBluetoothEnabled()) {
                        SleepUtil.setView(getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_BLE_UNCONNECT, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View view) {
                                initBleView(view);
                            }
                        });
                    } else if (state == CONNECTION_STATE.CONNECTED) {
                        mAromaStatusContainer.setVisibility(View.GONE);
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        mAromaStatusContainer.setVisibility(View.VISIBLE);
                        SleepUtil.setView(getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_DISCONNECTED, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View view) {
                                initDisConnectView(view);
                            }
                        });
                    } else {
                        // Any state other than CONNECTED or DISCONNECT is shown as connecting.
                        mAromaStatusContainer.setVisibility(View.VISIBLE);
                        SleepUtil.setView(getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_CONNECTING, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View view) {
                                initConnecting(view);
                            }
                        });
                    }
                }
            });
        }

		// Only results whose sender equals this fragment's TAG are handled. That is the tag
		// initManager passes to registCallBack.
		@Override
        public void onDataCallback(final CallbackData cd) {
            if (cd.getSender().equals(TAG)) {
                LogUtil.eThrowable(TAG, "onDataCallback==============" + " cd:" + cd);
                mActivity.runOnUiThread(new Runnable() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void run() {
                        switch (cd.getType()) {
                            // A successful report redraws every setting through updateStatus. This
                            // case, not updateStatus, then makes the reported colour current.
                            case 10008: // 工作模式获取
                                if (cd.isSuccess() && cd.getResult() instanceof Nox2Packet.WakeupLightWorkModeRsp) {
                                    Nox2Packet.WakeupLightWorkModeRsp workModeRsp = (Nox2Packet.WakeupLightWorkModeRsp) cd.getResult();
                                    updateStatus(workModeRsp);
                                    mCurrentColorType = workModeRsp.colorNumber;
                                }
                                break;
                            // On success the light is marked on and the current colour selected. A
                            // failure with error code 12 shows a reminder and still sets
                            // lightSwitch to 1. Any other failure marks the light off, restores
                            // the colour from mTempColorType and deselects every circle.
                            case 7001: // 开灯
                                LogUtil.eThrowable(TAG, "开灯结果======================" + cd.isSuccess());
                                if (cd.isSuccess()) {
                                    wakeupLightWorkModeRsp.lightSwitch = 1;
                                    updateLightSwitch(wakeupLightWorkModeRsp.lightSwitch == 1);
                                    updateSmallCircleView(mCurrentColorType);
                                } else {
                                    if (cd.getErrorCode() == 12) {
                                        showConfigModeTips(getString(R.string.light_invalid_reminder));
                                        wakeupLightWorkModeRsp.lightSwitch = 1;
                                    } else {
                                        wakeupLightWorkModeRsp.lightSwitch = 0;
                                        mCurrentColorType = mTempColorType;
                                        updateSmallCircleView(-1);
                                    }
                                }
                                break;
                            // On success lightSwitch, isStreamerOnOff and every selection are
                            // cleared and the colourful icon is reset. A failure with error code
                            // 12 shows a reminder and sets lightSwitch to 1. Other failures only
                            // hide the loading indicator.
                            case 7002: //灯灭
                                LogUtil.eThrowable(TAG, "关灯结果======================" + cd.isSuccess());
                                hideLoading();
                                if (cd.isSuccess()) {
                                    isStreamerOnOff = false;
                                    wakeupLightWorkModeRsp.lightSwitch = 0;
                                    updateLightSwitch(wakeupLightWorkModeRsp.lightSwitch == 1);
                                    updateSmallCircleView(-1);
                                    switchStreamerIcon(false);
                                } else {
                                    if (cd.getErrorCode() == 12) {
                                        showConfigModeTips(getString(R.string.light_invalid_reminder));
                                        wakeupLightWorkModeRsp.lightSwitch = 1;
                                    }
                                }
                                break;

                            // Replaces sceneAlarmClock with the reported alarm and redraws its
                            // time and toggle.
                            case 23: // 闹钟获取
                                LogUtil.eThrowable(TAG, "闹钟获取结果============== callbackData:" + cd);
                                if (cd.isSuccess() && cd.getResult() instanceof Nox2Packet.AlarmGetRsp) {
                                    Nox2Packet.AlarmGetRsp alarmGetRsp = (Nox2Packet.AlarmGetRsp) cd.getResult();
                                    sceneAlarmClock = alarmGetRsp.sceneAlarmClock;
                                    updateAlarmClock(sceneAlarmClock);
                                }
                                break;

                            // timeSys was set to the new value before sending, so a failure flips
                            // it back with 1 - timeSys: 1 becomes 0 and 0 becomes 1. The label is
                            // redrawn from the cache in both cases.
                            case 10001: // 时间制式设置
                                LogUtil.eThrowable(TAG, "时间制式设置结果============== callbackData:" + cd);
                                hideLoading();
                                if (!cd.isSuccess()) {
                                    wakeupLightWorkModeRsp.timeSys = (byte) (1 - wakeupLightWorkModeRsp.timeSys);
                                    DialogUtil.showConnectFailDialg(mDevice.deviceType, mActivity);
                                }
                                updateTimeSys(wakeupLightWorkModeRsp.timeSys);
                                break;

                            // On success temAlarmSwitch records the confirmed state. On failure
                            // the alarmSwitch that was set to 1 before sending is flipped back to
                            // 0. Error code 12 gets the reminder tip instead of the
                            // connect-failure dialog. Either way sceneAlarmClock.isOpen is synced
                            // to the cache and the toggle is redrawn.
                            case 10005: // 闹钟开关打开
                                LogUtil.eThrowable(TAG, "闹钟开关打开结果==============callbackData:" + cd);
                                hideLoading();
                                if (cd.isSuccess()) {
                                    temAlarmSwitch = 1;
                                } else {
                                    temAlarmSwitch = 0;
                                    wakeupLightWorkModeRsp.alarmSwitch = (byte) (1 - wakeupLightWorkModeRsp.alarmSwitch);
                                    if (cd.getErrorCode() == 12) {
                                        showConfigModeTips(getString(R.string.alarm_invalid_reminder));
                                    } else {
                                        DialogUtil.showConnectFailDialg(mDevice.deviceType, mActivity);
                                    }
                                }
                                sceneAlarmClock.isOpen = wakeupLightWorkModeRsp.alarmSwitch;
                                updateAlarmClock(sceneAlarmClock);
                                break;

                            // Mirrors the 10005 case for closing. Success confirms 0, and failure
                            // flips the cached alarmSwitch from 0 back to 1.
                            case 10004: // 闹钟开关关闭
                                LogUtil.eThrowable(TAG, "闹钟开关关闭结果==============callbackData:" + cd);
                                hideLoading();
                                if (cd.isSuccess()) {
                                    temAlarmSwitch = 0;
                                } else {
                                    temAlarmSwitch = 1;
                                    wakeupLightWorkModeRsp.alarmSwitch = (byte) (1 - wakeupLightWorkModeRsp.alarmSwitch);
                                    if (cd.getErrorCode() == 12) {
                                        showConfigModeTips(getString(R.string.alarm_invalid_reminder));
                                    } else {
                                        DialogUtil.showConnectFailDialg(mDevice.deviceType, mActivity);
                                    }
                                }
                                sceneAlarmClock.isOpen = wakeupLightWorkModeRsp.alarmSwitch;
                                updateAlarmClock(sceneAlarmClock);
                                break;
                            // A successful report updates the do-not-disturb label. A null result
                            // is ignored.
                            case 33: // 时钟休眠获取
                                LogUtil.eThrowable(TAG, "===时钟休眠获取==：" + cd);
                                if (cd.isSuccess()) {
                                    Nox2Packet.ClockDormancyRsp clockDormancyRsp = (Nox2Packet.ClockDormancyRsp) cd.getResult();
                                    if (clockDormancyRsp != null) {
                                        setClockSleepTime(clockDormancyRsp.clockDormancyBean);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * ButterKnife.inject must run first because initData already reads injected views: it fills
     * mLoadList and writes mTvDormancyTime. initData must come before initUI, which draws from the
     * cache and mNoxLight that initData loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wakeUpLightView = inflater.inflate(R.layout.fragment_wake_up_light, null);
        ButterKnife.inject(this, wakeUpLightView);
        initData();
        initUI();
        initEvent();
        return wakeUpLightView;
    }

    /**
     * The manager is fetched and the callback registered on each resume, which balances the
     * unregister in onPause. The callback is therefore registered only while the fragment is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        initManager();
    }

    //反注册回调
    @Override
    public void onPause() {
        super.onPause();
        if (iWakelightManager != null) {
            iWakelightManager.unRegistCallBack(callBack);
        }
    }

    /**
     * 初始化管理类
     */
    private void initManager() {
        // DeviceManager supplies the manager for mDevice. When it returns null, nothing is
        // registered or connected.
        iWakelightManager = (IWakelightManager) DeviceManager.getManager(mActivity, mDevice);
        LogUtil.e(TAG, "===获取唤醒灯管理器==：" + iWakelightManager);
        if (iWakelightManager != null) {
            iWakelightManager.registCallBack(callBack, TAG);
            // When already connected, the current state is replayed through the callback so that
            // its CONNECTED branch fetches the alarm and do-not-disturb data. Otherwise
            // connectDevice shows a status banner and starts connecting.
            if (iWakelightManager.isConnected()) {
                mConnectedGetWorkMode = true;
                if (callBack != null) {
                    callBack.onStateChange(iWakelightManager, TAG, iWakelightManager.getConnectionState());
                }
            } else {
                mConnectedGetWorkMode = true;
                connectDevice();
            }
        }
    }

    /**
     * 初始化相关数据
     */
    private void initData() {
        // The cache and alarm come from SleepUtil's stored copies, so the screen shows the last
        // known settings before the device answers. temAlarmSwitch starts from the cached
        // alarmSwitch.
        wakeupLightWorkModeRsp = SleepUtil.getWakeupLightWorkModeRsp();
        temAlarmSwitch = wakeupLightWorkModeRsp.alarmSwitch;
        sceneAlarmClock = SleepUtil.getWakeupLightAlarm();
        LogUtil.eThrowable(TAG, "initData================= wakeupLightWorkModeRsp:" + wakeupLightWorkModeRsp + "sceneAlarmClock:" + sceneAlarmClock);
        /** 设置灯配置 */
        mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
        // mNoxLight starts with the cached brightness and colour. initLightConfig then fills in
        // the RGB and mode for that colour.
        mNoxLight.colorCode = NoxLight.ColorCode.fromValue(wakeupLightWorkModeRsp.colorNumber);
        mCurrentColorType = wakeupLightWorkModeRsp.colorNumber;
        initLightConfig(mCurrentColorType);
        /** 颜色灯加载旋转动画 */
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        // The order must match the colour types. Entries 0 to 8 pair with scvViewList, and entry 9
        // (iv_load_color) belongs to the colourful mode.
        mLoadList = new ArrayList<>();
        mLoadList.add(mIvLoadWhite);
        mLoadList.add(mIvLoadColdWhite);
        mLoadList.add(mIvLoadRed);
        mLoadList.add(mIvLoadOrange);
        mLoadList.add(mIvLoadYellow);
        mLoadList.add(mIvLoadGreen);
        mLoadList.add(mIvLoadWaterBlue);
        mLoadList.add(mIvLoadBlue);
        mLoadList.add(mIvLoadPurple);
        mLoadList.add(mIvLoadColor);
        // Every spinner rotates from here on, even while invisible, so showing one only needs a
        // visibility change.
        for (int i = 0; i < mLoadList.size(); i++) {
            aromaSpeedObjectAnimation(mLoadList.get(i));
        }
        // 勿扰时段
        ClockDormancyBean clockDormancyBean = SleepUtil.getClockDormancyTime();
        setClockSleepTime(clockDormancyBean);
    }

    /**
     * Builds the do-not-disturb label. A flag other than 1 shows R.string.ble_off. Otherwise start
     * and end are shown as a range: in 24-hour form joined by "~" when TimeUtill.HourIs24() is
     * true, or else as 12-hour times with their own am/pm suffixes joined by "-".
     */
    private void setClockSleepTime(ClockDormancyBean clockDormancyBean) {
        String time = getResources().getString(R.string.ble_off);
        if (clockDormancyBean.getFlag() == 1) {
        	if(TimeUtill.HourIs24()){
        		time=TimeUtill.formatMinute(clockDormancyBean.getStartHour(), clockDormancyBean.getStartMin()) + "~"
                        + TimeUtill.formatMinute(clockDormancyBean.getEndHour(), clockDormancyBean.getEndMin());
        	} else {
        		String sTimeUnit;
        		// Start and end each get their own suffix, so a range that crosses noon shows am
        		// on one side and pm on the other.
        		if(TimeUtill.isAM(clockDormancyBean.getStartHour(), clockDormancyBean.getStartMin())){
        			sTimeUnit = getString(R.string.am);
        		} else {
        			sTimeUnit = getString(R.string.pm);
        		}
        		String eTimeUnit;
        		if(TimeUtill.isAM(clockDormancyBean.getEndHour(), clockDormancyBean.getEndMin())){
        			eTimeUnit = getString(R.string.am);
        		} else {
        			eTimeUnit = getString(R.string.pm);
        		}
        		time = TimeUtill.getHour12(clockDormancyBean.getStartHour()) + ":" + StringUtil.DF_2.format(clockDormancyBean.getStartMin())+sTimeUnit + "-"
                        + TimeUtill.getHour12(clockDormancyBean.getEndHour()) + ":" + StringUtil.DF_2.format(clockDormancyBean.getEndMin())+eTimeUnit;
        	}
        }
        mTvDormancyTime.setText(time);
    }

    /**
     * This fills mNoxLight's r, g, b, w fields and mode for one colour type. Types 0 to 8 set
     * fixed RGB with mode 1. Type 9 sets mode 2. Other values leave mNoxLight unchanged.
     */
    private void initLightConfig(int colorType) {
        switch (colorType) {
            case SCV_COLOR_TYPE_WHITE:
                mNoxLight.r = (byte) 0xff;
                mNoxLight.g = 0x68;
                mNoxLight.b = 0x0b;
                mNoxLight.w = 0x00;
                // Each fixed-colour case copies the cached lightBrightness, so choosing a colour
                // resets the payload brightness to the last reported value rather than to the seek
                // bar position.
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_COLD_WHITE:
                mNoxLight.r = (byte) 0xff;
                mNoxLight.g = 0x6d;
                mNoxLight.b = (byte) 0x93;
                mNoxLight.w = 0x00;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_RED:
                mNoxLight.r = (byte) 0xff;
                mNoxLight.g = 0x09;
                mNoxLight.b = 0x06;
                mNoxLight.w = 0x00;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_ORANGE:
                mNoxLight.r = (byte) 0xef;
                mNoxLight.g = 0x1e;
                mNoxLight.b = 0x00;
                mNoxLight.w = 0x00;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_YELLOW:
                mNoxLight.r = (byte) 0xff;
                mNoxLight.g = 0x6d;
                mNoxLight.b = 0x00;
                mNoxLight.w = 0x00;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_GREEN:
                mNoxLight.r = (byte) 0x9f;
                mNoxLight.g = (byte) 0xff;
                mNoxLight.b = 0x00;
                mNoxLight.w = 0x00;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_WATER_BLUE:
                mNoxLight.r = 0x01;
                mNoxLight.g = (byte) 0xe4;
                mNoxLight.b = 0x2e;
                mNoxLight.w = 0x00;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_BLUE:
                mNoxLight.r = 0x00;
                mNoxLight.g = 0x71;
                mNoxLight.b = (byte) 0xff;
                mNoxLight.w = 0x00;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_PURPLE:
                mNoxLight.r = (byte) 0xb6;
                mNoxLight.g = 0x00;
                mNoxLight.b = (byte) 0xa8;
                mNoxLight.w = 0x00;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                mNoxLight.lightMode = 1;
                break;
            // Colourful mode sets only mode, lightFlag and brightness. r, g, b and w keep whatever
            // the previous colour left in mNoxLight.
            case SCV_COLOR_TYPE_COLORFUL:
                mNoxLight.lightMode = 2;
                mNoxLight.lightFlag = 0x00;
                mNoxLight.brightness = 0;
                mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
                break;
            default:
                break;
        }
    }

    /**
     * initCircles must run before updateStatus, because updateSmallCircleView iterates
     * scvViewList, which initCircles creates.
     */
    private void initUI() {
        initCircles();
        // The seek bar position is derived from the cached brightness, for example brightness 65
        // becomes progress 50.
        updateLightSeekBar(mNoxLight.brightness);
        light30Percent(false);
        mConnectUrl = SleepUtil.getDescribUrl("wakeup_ew1b_connect_fail");
        // Draws the light, colour, alarm, time format and Bluetooth labels from the cached report.
        updateStatus(wakeupLightWorkModeRsp);
    }

    /**
     * Listeners are attached only after initUI has set the first seek bar position and toggle
     * state, so those setup writes do not pass through changeListener or
     * alarmSwitchChangeListener.
     */
    private void initEvent() {
        mLightSwitch.setOnClickListener(this);
        mRelayoutClock.setOnClickListener(this);
        mRelayoutBleFunction.setOnClickListener(this);
        mRelayoutTimeStyle.setOnClickListener(this);
        mSb.setOnSeekBarChangeListener(changeListener);
        mSbSwitchClock.setOnChangedListener(alarmSwitchChangeListener);
        mScvWhite.setOnClickListener(this);
        mScvColdWhite.setOnClickListener(this);
        mScvRed.setOnClickListener(this);
        mScvOrange.setOnClickListener(this);
        mScvYellow.setOnClickListener(this);
        mScvGreen.setOnClickListener(this);
        mScvWaterBlue.setOnClickListener(this);
        mScvBlue.setOnClickListener(this);
        mScvPurple.setOnClickListener(this);
        mIvColorful.setOnClickListener(this);
        mRelayoutClockDormancy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles each click first, then the cases below.
        super.onClick(v);
        switch (v.getId()) {
            // 开关灯监听
            case R.id.light_iv_pic:
                // Toggling the light needs Bluetooth on. Otherwise the tap only asks the system to
                // enable it.
                if (!BluetoothUtil.isBluetoothEnabled()) {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
                } else {
                    if (iWakelightManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        mNoxLight.colorCode = NoxLight.ColorCode.fromValue(mCurrentColorType);// 颜色
                        // Same mapping as the seek bar listener: progress 50 gives (int)(50 * 0.7
                        // + 30) = 65, and progress 0 gives 30.
                        int brightness = (int) (mSb.getProgress() * 0.7F + 30.0F);
                        LogUtil.eThrowable(TAG, "===当前灯光亮度==：" + brightness);
                        mNoxLight.brightness = (byte) brightness;
                        // The cached lightSwitch picks the command, and only turning on shows a
                        // spinner. The cache itself is changed later by the 7001 or 7002 result.
                        if (wakeupLightWorkModeRsp.lightSwitch == 1) {
                            iWakelightManager.lightClose(mNoxLight);
                        } else {
                            showLoadAnimation(mCurrentColorType, true);
                            iWakelightManager.lightOpen(mNoxLight);
                        }
                    } else {
                        // A tap while disconnected starts a connection and sends nothing.
                        iWakelightManager.connectDevice();
                    }
                }
                break;
            case R.id.rl_clock:
                /** 编辑闹钟页面 */
                Intent intent = new Intent(mActivity, EditClockActivity.class);
                // EditClockActivity receives the device under extra_device, and no result is
                // awaited. The alarm shown here is refreshed when onResume replays CONNECTED and
                // alarmGet answers with type 23.
                intent.putExtra("extra_device", mDevice);
                LogUtil.e(TAG, "===传递mDevice==:" + mDevice);
                startActivity(intent);
                break;
            // 颜色选择
            case R.id.scv_white:
                // Every colour circle goes through setColorClickEvent with its own colour type.
                setColorClickEvent(SCV_COLOR_TYPE_WHITE);
                break;
            case R.id.scv_cold_white:
                setColorClickEvent(SCV_COLOR_TYPE_COLD_WHITE);
                break;
            case R.id.scv_red:
                setColorClickEvent(SCV_COLOR_TYPE_RED);
                break;
            case R.id.scv_orange:
                setColorClickEvent(SCV_COLOR_TYPE_ORANGE);
                break;
            case R.id.scv_yellow:
                setColorClickEvent(SCV_COLOR_TYPE_YELLOW);
                break;
            case R.id.scv_green:
                setColorClickEvent(SCV_COLOR_TYPE_GREEN);
                break;
            case R.id.scv_water_blue:
                setColorClickEvent(SCV_COLOR_TYPE_WATER_BLUE);
                break;
            case R.id.scv_blue:
                setColorClickEvent(SCV_COLOR_TYPE_BLUE);
                break;
            case R.id.scv_purple:
                setColorClickEvent(SCV_COLOR_TYPE_PURPLE);
                break;
            case R.id.iv_colorful:
                // While isStreamerOnOff is set, taps on the colourful button are ignored. That flag
                // is only ever cleared, in the 7002 success path.
                if (!isStreamerOnOff) {
                    setColorClickEvent(SCV_COLOR_TYPE_COLORFUL);
                }
                break;

            /** 时间风格 */
            case R.id.rl_time_style:
                // Only opens the dialog. Nothing is sent until its confirm button is pressed.
                selectTimeStyle();
                break;
            /** 勿扰时段 */
            case R.id.rl_clock_dormancy:
                // The result arrives in onActivityResult under CODE_REQUEST_CLOCK_SLEEP.
                Intent intentClockSleep = new Intent(mActivity, ClockSleepActivity.class);
                intentClockSleep.putExtra("extra_device", mDevice);
                startActivityForResult(intentClockSleep, CODE_REQUEST_CLOCK_SLEEP);
                break;
            /** 蓝牙功能 */
            case R.id.rl_ble_function:
                Intent blueToothIntent = new Intent(mActivity, BleFunctionActivity.class);
                // BleFunctionActivity receives the current Bluetooth and PIN switch bytes from the
                // cache.
                blueToothIntent.putExtra(BleFunctionActivity.EXTRA_STATUS, wakeupLightWorkModeRsp.bluetoothSwitch);
                blueToothIntent.putExtra(BleFunctionActivity.EXTRA_PIN_STATUS, wakeupLightWorkModeRsp.bluePinSwitch);
                startActivityForResult(blueToothIntent, REQUEST_CODE_SET_BLUETOOTH);
                break;
            default:
                break;
        }
    }

    /**
     * 控件灯光点击事件
     */
    private void setColorClickEvent(byte colorCode) {
        LogUtil.e(TAG, "===iWakelightManager.getConnectionState()==:" + iWakelightManager.getConnectionState());
        if (iWakelightManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            // This keeps the previous colour so the 7001 failure path can restore it.
            mTempColorType = mCurrentColorType;
            mCurrentColorType = colorCode;
            switchStreamerIcon(false);
            mNoxLight.colorCode = NoxLight.ColorCode.fromValue(colorCode);
            mNoxLight.brightness = wakeupLightWorkModeRsp.lightBrightness;
            // initLightConfig runs after colorCode is set and overwrites RGB, w, mode and
            // brightness for the chosen type. lightOpen then sends that payload, and the 7001
            // result confirms or reverts the choice.
            initLightConfig(colorCode);
            /** 选中灯 */
            iWakelightManager.lightOpen(mNoxLight);
            /** 添加加载动画 */
            showLoadAnimation(colorCode, true);
        } else {
            // While disconnected, tapping the colourful button shows its selected icon and any
            // other colour shows the plain icon.
            if (colorCode != SCV_COLOR_TYPE_COLORFUL) {
                switchStreamerIcon(false);
            } else {
                switchStreamerIcon(true);
            }
            iWakelightManager.connectDevice();
        }
    }

    /**
     * 页面返回结果处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 勿扰时段设置回调
                case CODE_REQUEST_CLOCK_SLEEP:
                    // A missing or null extra leaves the label unchanged.
                    ClockDormancyBean clockSleep = (ClockDormancyBean) data.getSerializableExtra(EXTRA_CLOCK_SLEEP);
                    LogUtil.eThrowable(TAG, "===onActivityResult==:" + clockSleep);
                    if (clockSleep != null) {
                        setClockSleepTime(clockSleep);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 选择时间制式
     */
    private void selectTimeStyle() {
       // Builds a bottom-aligned dialog holding a two-item wheel. The wheel's position is only
       // read when the confirm button is pressed.
       CommonDialog dialog = new CommonDialog(mActivity, R.style.DateDialog,
                R.layout.dialog_time_frame_select, 1.0f);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View view) {
                mWv = (WheelView) view.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);
                view.findViewById(R.id.rl_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                /** 取消 */
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                /** 确定 */
                view.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                       int currentItem = mWv.getCurrentItem();
                        // A current item of 12 gives 0, which updateTimeSys shows as 12-hour. Any
                        // other item gives 1, shown as 24-hour.
                        byte currentTimeSys = (byte) (currentItem == 12 ? 0 : 1);
                        if (wakeupLightWorkModeRsp.timeSys != currentTimeSys) {
                            // When jugetBeforeDeviceOpt returns true, the change is abandoned
                            // before the cache is touched.
                            if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null,null)) {
                                return;
                            }
                            if (iWakelightManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                                // The cache is written before sending, and the 10001 failure path
                                // flips it back.
                                wakeupLightWorkModeRsp.timeSys = currentTimeSys;
                                showLoading();
                                iWakelightManager.timerSysSetting(wakeupLightWorkModeRsp.timeSys == 1);
                            } else {
                                // While disconnected, this starts a connection and shows the
                                // connect-failure dialog, and the cache stays as it was.
                                iWakelightManager.connectDevice();
                                DialogUtil.showConnectFailDialg(mDevice.deviceType, mActivity);
                            }
                        }
                        LogUtil.eThrowable(TAG, "xxxxxxxxx currentIndex:" + currentItem);
                    }
                });
                // The first position is the cached timeSys byte, 0 or 1, set before the adapter is
                // attached.
                mWv.setType(8);
                mWv.setCurrentItem(wakeupLightWorkModeRsp.timeSys);
                // 设置滚轮--设置
                mWv.setAdapter(new NumericWheelAdapter(timeStyle, 0 ));
                // 设置字体大小
                mWv.setTextSize(20);
                // 设置不循环
                mWv.setCyclic(false);
                // Selection changes are only logged; the value is read again at confirm.
                mWv.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int value) {
                        LogUtil.eThrowable(TAG, "onItemSelected========" + " index:" + value);
                    }

                });
            }
        });
        // Tapping outside or pressing back closes the dialog without sending anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 显示更改配置项失败提示
     */
    private void showConfigModeTips(String tips) {
        // The tip is shown only while the activity is alive, and its OK listener does nothing.
        if (ActivityUtil.isActivityAlive(mActivity)) {
            DialogUtil.showWarningType(mActivity, tips, getString(R.string.ok), false, new SuccessListner() {
                @Override
                public void optSuccess() {

                }
            });
        }
    }

    /**
     * 更新滑动条
     */
    private void updateLightSeekBar(int lightBrightness) {
        // Inverts the brightness mapping. Brightness 65 gives (65 - 30) / 0.7 = 50, 100 gives 100
        // and 30 gives 0. Values below 30 give a negative progress, which SeekBar clamps to 0.
        int progress = (int) ((lightBrightness - 30) / 0.7F);
        mSb.setProgress(progress);
        seekBarVisible(progress);
    }

    public void seekBarVisible(int value) {
        // Only a value of exactly 1 shows the volume icon. The seek bar listener turns 0 into 1
        // before calling this, so the lowest drag position shows it, while updateLightSeekBar
        // passes 0 for brightness 30 and shows the brightness icon.
        if (value == 1) {
            ivVolume.setVisibility(View.VISIBLE);
            ivBrightness.setVisibility(View.GONE);
        } else {
            ivVolume.setVisibility(View.GONE);
            ivBrightness.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 是否修改
     *
     * @return
     */
    private boolean isModify() {
        return true;
    }

    /**
     * 将所有灯都变暗或恢复
     */
    private void light30Percent(boolean light30Percent) {
        // true dims the controls: the circles get eight-digit colours whose leading byte is alpha
        // in parseColor's #AARRGGBB form, and the icons get alpha 0.3. false restores opaque
        // colours and alpha 1. Both branches set the same seek bar drawables.
        if (light30Percent) {
            mScvWhite.setNewCenterColor30(Color.parseColor("#4Dfff5dd"), false);
            mScvColdWhite.setNewCenterColor30(Color.parseColor("#4Dffffff"), false);
            mScvRed.setNewCenterColor30(Color.parseColor("#4Df23d52"), false);
            mScvOrange.setNewCenterColor30(Color.parseColor("#4Dfe6d26"), false);
            mScvYellow.setNewCenterColor30(Color.parseColor("#4Dffdb2c"), false);
            mScvGreen.setNewCenterColor30(Color.parseColor("#4D73f166"), false);
            mScvWaterBlue.setNewCenterColor30(Color.parseColor("#4D2fedd4"), false);
            mScvBlue.setNewCenterColor30(Color.parseColor("#4D6cb8ff"), false);
            mScvPurple.setNewCenterColor30(Color.parseColor("#4Ddd65ff"), false);
            mIvColorful.setAlpha(0.3f);
            ivVolume.setAlpha(0.3f);
            ivBrightness.setAlpha(0.3f);
            mSb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg));
            mSb.setThumb(getResources().getDrawable(R.drawable.icon_seekbar));
        } else {
            mScvWhite.setNewCenterColor30(Color.parseColor("#fff1cf"), true);
            mScvColdWhite.setNewCenterColor30(Color.parseColor("#dfeaff"), true);
            mScvRed.setNewCenterColor30(Color.parseColor("#f23d52"), true);
            mScvOrange.setNewCenterColor30(Color.parseColor("#fe6d26"), true);
            mScvYellow.setNewCenterColor30(Color.parseColor("#ffdb2c"), true);
            mScvGreen.setNewCenterColor30(Color.parseColor("#73f166"), true);
            mScvWaterBlue.setNewCenterColor30(Color.parseColor("#2fedd4"), true);
            mScvBlue.setNewCenterColor30(Color.parseColor("#6cb8ff"), true);
            mScvPurple.setNewCenterColor30(Color.parseColor("#dd65ff"), true);
            mIvColorful.setAlpha(1f);
            ivVolume.setAlpha(1f);
            ivBrightness.setAlpha(1f);
            mSb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg));
            mSb.setThumb(getResources().getDrawable(R.drawable.icon_seekbar));
        }
    }
    /**
     * Last alarm state the device confirmed, or the cached state at start. Unlike alarmSwitch it
     * is not changed before sending, so the disconnect handler uses it to reset the toggle.
     */
    private byte temAlarmSwitch;
    /**
     * 更新状态
     */
    private void updateStatus(Nox2Packet.WakeupLightWorkModeRsp workModeRsp) {
        if (workModeRsp != null) {
            //音乐状态
            byte musicStatus = workModeRsp.musicStatus;

            //灯光开关
            updateLightSwitch(workModeRsp.lightSwitch == 1);

            //灯光亮度
            byte lightBightness = workModeRsp.lightBrightness;
            mNoxLight.brightness = lightBightness;

            //灯光色号
            if (workModeRsp.lightSwitch == 1) {
                updateSmallCircleView(workModeRsp.colorNumber);
            } else {
                //灯灭的情况下不显示灯光色号
                updateSmallCircleView(-1);
            }

            //闹钟状态
            sceneAlarmClock.isOpen = workModeRsp.alarmSwitch;
            sceneAlarmClock.seqid = workModeRsp.alarmSeqid;
            updateAlarmClock(sceneAlarmClock);

            //时间制式
            byte timeSys = workModeRsp.timeSys;
            updateTimeSys(timeSys);

            //蓝牙开关状态
            byte bluetoothSwitch = workModeRsp.bluetoothSwitch;
            updateBluetoothSwitch(bluetoothSwitch);
        }
    }

    /**
     * 根据灯光色号判断当前ColorVo在集合中的位置
     *
     * @param colorVo
     * @return
     */
    private int getColorIndex(ColorVo colorVo) {
        // Linear search that returns the first index whose r, g and b all match, or -1. For
        // example, ColorVo(0xff, 0x09, 0x06) gives 2.
        int result = -1;
        for (int i = 0; i < mFixColorList.length; i++) {
            if (mFixColorList[i].equals(colorVo)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void updateAlarmClock(SceneAlarmClock sceneAlarmClock) {
        // The toggle follows the cached alarmSwitch, and the argument supplies only the time. In
        // 24-hour form the unit label is hidden. Otherwise the hour goes through
        // TimeUtill.getHour12 and the unit label shows am or pm.
        LogUtil.e(TAG, "===SceneAlarmClock==:" + sceneAlarmClock);
        mSbSwitchClock.setChecked(wakeupLightWorkModeRsp.alarmSwitch == 1);
        LogUtil.e(TAG, "===是否是24小时制==：" + TimeUtill.HourIs24());
        if (TimeUtill.HourIs24()) {
            mTvTime.setText(StringUtil.DF_2.format(sceneAlarmClock.startHour) + ":" + StringUtil.DF_2.format(sceneAlarmClock.startMinute));
            mTimeUnit.setVisibility(View.GONE);
        } else {
            int hour12 = TimeUtill.getHour12(sceneAlarmClock.startHour);
            mTvTime.setText(hour12 + ":" + StringUtil.DF_2.format(sceneAlarmClock.startMinute));
            mTimeUnit.setVisibility(View.VISIBLE);
            if (TimeUtill.isAM(sceneAlarmClock.startHour, sceneAlarmClock.startMinute)) {
                mTimeUnit.setText(R.string.am);
            } else {
                mTimeUnit.setText(R.string.pm);
            }
        }
    }

    private void updateTimeSys(byte timeSys) {
        // 0 shows the 12-hour label and any other value the 24-hour label.
        if (timeSys == 0) {
            mTvTimeDetail.setText(R.string.time_format_12);
        } else {
            mTvTimeDetail.setText(R.string.time_format_24);
        }
    }

    private void updateBluetoothSwitch(byte bluetoothSwitch) {
        // 0 shows off and any other value shows on.
        if (bluetoothSwitch == 0) {
            mTvBleDetail.setText(R.string.ble_off);
        } else {
            mTvBleDetail.setText(R.string.ble_on);
        }
    }

    /**
     * 选中灯光，关灯不选中
     *
     * @param colorNumber 选中灯光色号
     */
    private void updateSmallCircleView(int colorNumber) {
        // Circle i is selected only when colorNumber equals i, so -1 and 9 select none. With 9 the
        // colourful icon shows selected only while the cached lightSwitch is 1. Any other value
        // resets it to the plain icon.
        for (int i = 0; i < scvViewList.size(); i++) {
            scvViewList.get(i).CircleClick((colorNumber == i));
        }
        if (colorNumber == SCV_COLOR_TYPE_COLORFUL) {
            switchStreamerIcon(wakeupLightWorkModeRsp.lightSwitch == 1);
        } else {
            mIvColorful.setImageResource(R.drawable.haunxing_icon_aroma_cycle);
        }
    }

    private void updateLightSwitch(boolean isSwitch) {
        // Every spinner is cleared first, whatever the new state.
        showLoadAnimation(mCurrentColorType, false);
        if (isSwitch) {
            mLightSwitch.setImageResource(R.drawable.control_btn_light_on);
        } else {
            mLightSwitch.setImageResource(R.drawable.control_btn_light_off);
        }
    }

    /**
     * 颜色灯加载动画，指示的颜色灯加载15s后消失；onClick为false时清除全部加载动画
     */
    private void showLoadAnimation(final int type, final boolean onClick) {
        // Walks mLoadList by index, treating entries 0 to 8 as the colour circles and the last
        // entry as the colourful mode. With onClick true, only the spinner whose index equals type
        // is shown, and it is hidden again after 15000 ms; the others are hidden through a
        // zero-delay post. With onClick false, every spinner is hidden, the circles are made
        // visible and clickable, and the colourful button is made clickable and visible.
        for (int i = 0; i < mLoadList.size(); i++) {
            final ImageView imageView = mLoadList.get(i);
            if (i < mLoadList.size() - 1) {
                // scvViewList has one entry fewer than mLoadList, so only indices below the last
                // one read from it.
                final SmallCircleView circleView = scvViewList.get(i);
                if (onClick) {
                    if (type == i) {
                        imageView.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed hide is skipped once the activity is no longer
                                // alive.
                                if (ActivityUtil.isActivityAlive(mActivity)) {
                                    imageView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 15000);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtil.isActivityAlive(mActivity)) {
                                    imageView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 0);
                    }
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityUtil.isActivityAlive(mActivity)) {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 0);
                    circleView.setVisibility(View.VISIBLE);
                    circleView.setClickable(true);
                    if (mIvColorful != null) {
                        mIvColorful.setClickable(true);
                    }
                }
            } else {
                if (i == mLoadList.size() - 1) {
                    if (onClick) {
                        if (type == i) {
                            imageView.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This runnable also needs isAdded because it reads the
                                    // manager and changes the icon. If the device is not connected
                                    // after 15 s, the colourful icon is reset to plain.
                                    if (ActivityUtil.isActivityAlive(mActivity) && isAdded()) {
                                        if (iWakelightManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                                            switchStreamerIcon(false);
                                        }
                                        imageView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }, 15000);
                            // A colourful tap also makes every colour circle visible.
                            for (int j = 0; j < scvViewList.size(); j++) {
                                scvViewList.get(j).setVisibility(View.VISIBLE);
                            }
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ActivityUtil.isActivityAlive(mActivity)) {
                                        imageView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }, 0);
                            if (mIvColorful != null) {
                                mIvColorful.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtil.isActivityAlive(mActivity)) {
                                    imageView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 0);
                        if (mIvColorful != null) {
                            mIvColorful.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * 流光开关
     *
     * @param isOpen
     */
    private void switchStreamerIcon(boolean isOpen) {
        // Only swaps between the selected and plain colourful images; no state flag changes.
        if (isOpen) {
            mIvColorful.setImageResource(R.drawable.huanxing_icon_aroma_cycle_sel);
        } else {
            mIvColorful.setImageResource(R.drawable.haunxing_icon_aroma_cycle);
        }
    }

    private void initCircles() {
        // The add order equals SCV_COLOR_TYPE 0 to 8. Each circle starts with an opaque centre
        // colour.
        scvViewList = new ArrayList<SmallCircleView>();
        scvViewList.add(mScvWhite);
        scvViewList.add(mScvColdWhite);
        scvViewList.add(mScvRed);
        scvViewList.add(mScvOrange);
        scvViewList.add(mScvYellow);
        scvViewList.add(mScvGreen);
        scvViewList.add(mScvWaterBlue);
        scvViewList.add(mScvBlue);
        scvViewList.add(mScvPurple);
        mScvWhite.setNewCenterColor30(Color.parseColor("#fff5dd"), true);
        mScvColdWhite.setNewCenterColor30(Color.parseColor("#ffffff"), true);
        mScvRed.setNewCenterColor30(Color.parseColor("#f23d52"), true);
        mScvOrange.setNewCenterColor30(Color.parseColor("#fe6d26"), true);
        mScvYellow.setNewCenterColor30(Color.parseColor("#ffdb2c"), true);
        mScvGreen.setNewCenterColor30(Color.parseColor("#73f166"), true);
        mScvWaterBlue.setNewCenterColor30(Color.parseColor("#2fedd4"), true);
        mScvBlue.setNewCenterColor30(Color.parseColor("#6cb8ff"), true);
        mScvPurple.setNewCenterColor30(Color.parseColor("#dd65ff"), true);
    }

    /**
     * 连接唤醒灯设备
     */
    private void connectDevice() {
        // Does nothing when already connected. With Bluetooth off it only shows the Bluetooth
        // banner and does not connect. Otherwise it shows the disconnected or connecting banner,
        // depending on the state, and then calls connectDevice.
        if (iWakelightManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            if (!BluetoothUtil.isBluetoothEnabled()) {
                SleepUtil.setView(getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_BLE_UNCONNECT, new SleepUtil.ConnectStatusListener() {
                    @Override
                    public void ConnectStataus(View view) {
                        initBleView(view);
                    }
                });
            } else {
                if (iWakelightManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                    SleepUtil.setView(getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_DISCONNECTED, new SleepUtil.ConnectStatusListener() {
                        @Override
                        public void ConnectStataus(View view) {
                            initDisConnectView(view);
                        }
                    });
                } else {
                    SleepUtil.setView(getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_CONNECTING, new SleepUtil.ConnectStatusListener() {
                        @Override
                        public void ConnectStataus(View view) {
                            initConnecting(view);
                        }
                    });
                }
                iWakelightManager.connectDevice();
            }
        }
    }


    /**
     * 蓝牙未打开显示
     */
    private void initBleView(View mConnectView) {
        // The banner button asks the system to enable Bluetooth. onActivityResult has no case for
        // this request code.
        mConnectView.findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
            }
        });
    }

    /**
     * 正在连接设备
     */
    public void initConnecting(View mConnectView) {
        // Spins the connecting banner's icon with the same endless one-second rotation as the
        // colour spinners.
        mConnectView.setBackgroundColor(getResources().getColor(R.color.COLOR_5));
        ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.pb);
        ((TextView) mConnectView.findViewById(R.id.tv_loading)).setText(R.string.connecting);
        ObjectAnimator rot = ObjectAnimator.ofFloat(ivRefresh,
                "rotation", 0f, 359f);
        rot.setInterpolator(new LinearInterpolator());
        rot.setDuration(1000);
        rot.setRepeatCount(Animation.INFINITE);
        rot.start();
    }

    /**
     * 未连接设备
     */
    private void initDisConnectView(View view) {
        // Hides the start button and fills the text with the device type name from SleepUtil.
        view.setBackgroundColor(getResources().getColor(R.color.COLOR_5));
        view.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView mTv = (TextView) view.findViewById(R.id.tv_connect_status);
        String noxName = SleepUtil.getDeviceTypeName(mDevice.deviceType);
        mTv.setText(String.format(getString(R.string.device_un_connected), noxName));
        ImageView mIv = (ImageView) view.findViewById(R.id.iv_right_refresh);
        mIv.setImageResource(R.drawable.list_icon_refresh);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh icon retries through connectDevice, which picks the banner again
                // from the current state.
                connectDevice();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere else on the banner opens mConnectUrl in WebViewActivity.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_describe_url", false);
                intent.putExtra("extra_url", mConnectUrl);
                intent.putExtra("extra_need_host", false);
                startActivity(intent);
            }
        });
    }

    private void aromaSpeedObjectAnimation(ImageView iv) {
        // Rotates from 0 to 359 degrees in 1000 ms at a constant speed and repeats without end.
        ObjectAnimator rot = ObjectAnimator.ofFloat(iv,
                "rotation", 0f, 359f);
        rot.setInterpolator(new LinearInterpolator());
        rot.setDuration(1000);
        rot.setRepeatCount(Animation.INFINITE);
        rot.start();
    }

    /**
     * RGB holder with value equality, used to look up entries of mFixColorList.
     */
    private class ColorVo {
        int r;
        int g;
        int b;

        public ColorVo(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        /**
         * 重写的toString方法, 以便打印对象能够查阅
         *
         * @return String
         */
        @Override
        public String toString() {
            return "ColorVo{" +
                    "r=" + r +
                    ", g=" + g +
                    ", b=" + b +
                    '}';
        }

        /**
         * 重写的equals方法
         *
         * @param o Object
         * @return boolean
         */
        @Override
        public boolean equals(Object o) {
            // Two instances are equal when they have the same class and the same r, g and b.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ColorVo colorVo = (ColorVo) o;

            return r == colorVo.r && g == colorVo.g && b == colorVo.b;
        }

        /**
         * 重写的hashCode方法
         *
         * @return int
         */
        @Override
        public int hashCode() {
            // For example, (0xff, 0x68, 0x0b) gives 31 * (31 * 255 + 104) + 11 = 248290.
            int result = r;
            result = 31 * result + g;
            result = 31 * result + b;
            return result;
        }

        /**
         * The no-argument form leaves r, g and b at 0.
         */
        public ColorVo() {
        }

        public int getR() {
            return r;
        }

        public void setR(int r) {
            this.r = r;
        }

        public int getG() {
            return g;
        }

        public void setG(int g) {
            this.g = g;
        }

        public int getB() {
            return b;
        }

        public void setB(int b) {
            this.b = b;
        }
    }

    /**
     * Worker thread for one brightness drag. The seek bar listener queues values through addValue,
     * and run forwards them to the device one by one until stopTask ends it.
     */
    class SendBrightnessTask extends Thread {

        /**
         * Zero-length array used only as a monitor shared by run and stopTask.
         */
        byte[] mLock = new byte[0];

        /**
         * Filled by addValue on the UI thread and drained by poll on this thread. poll does not
         * wait and returns null when the queue is empty.
         */
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();

        /**
         * Set only by stopTask. It is checked before and after each poll, so a value taken just as
         * the stop arrives is dropped, and stopTask sends the final value itself.
         */
        boolean sendOver = false;

        @Override
        public void run() {
            /** 先发开灯，再发亮度调节指令 */
            if (!sendOver) {
                // The light is switched on with the current payload before any brightness command,
                // unless the task was already stopped.
                iWakelightManager.lightOpen(mNoxLight);
            }
            // The loop keeps polling without a pause until sendOver is set.
            while (true) {
                if (sendOver) {
                    break;
                }
                Integer brightness = values.poll();
                if (sendOver) {
                    break;
                }
                if (brightness != null) {
                    // The lock keeps a queued send and stopTask's final send from writing
                    // mNoxLight.brightness at the same time.
                    synchronized (mLock) {
                        int val = brightness;
                        mNoxLight.brightness = (byte) val;
                        iWakelightManager.lightBrightness(mNoxLight);
                    }
                }

            }
        }

        /**
         * 停止发送亮度
         *
         * @param brightness
         */
        public void stopTask(int brightness) {
            // Sends the release value only if it differs from the last payload brightness. For
            // example, if 65 was sent last and the bar is released at 70, lightOpen and
            // lightBrightness both go out with 70.
            sendOver = true;
            synchronized (mLock) {
                if (mNoxLight.brightness != brightness) {
                    mNoxLight.brightness = (byte) brightness;
                    iWakelightManager.lightOpen(mNoxLight);
                    iWakelightManager.lightBrightness(mNoxLight);
                }
            }
        }

        public void addValue(int val) {
            // The queue has no capacity bound, so offer returns at once.
            values.offer(val);
        }
    }

    int delay = 100;
    /** 亮度发送任务 */
	private SendBrightnessTask sendBrightnessTask = null;
    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 is treated as 1, giving brightness (int)(1 * 0.7 + 30) = 30 and showing
            // the volume icon.
            if (progress == 0) {
                progress = 1;
            }
            seekBarVisible(progress);
            int realProcess = (int) (progress * 0.7F + 30.0F);
            // Creates a task when none exists, so addValue has a queue to fill.
            // onStartTrackingTouch starts a fresh one for each drag.
            if (sendBrightnessTask == null) {
                sendBrightnessTask = new SendBrightnessTask();
            }
            // 获取当前时间毫秒数
            long currentTime = System.currentTimeMillis();
            // Values are queued at most once per 200 ms. With events at t, t + 100 and t + 250 ms,
            // the first and third are queued and the second is skipped.
            if (currentTime - lastTime > PRIVIDE_TIME) {
                sendBrightnessTask.addValue(realProcess);
                lastTime = currentTime;
                LogUtil.d("onProgressChanged2=======" + realProcess);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Each drag starts a new worker, whose run first sends lightOpen.
            delay = 0;
            sendBrightnessTask = new SendBrightnessTask();
            sendBrightnessTask.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release, the exact final value goes through stopTask, bypassing the 200 ms limit.
            // The raw progress is then saved in mSp under the device type as the key, and commit
            // writes it synchronously.
            int progress = seekBar.getProgress();
            if (progress == 0) {
                progress = 1;
            }
            seekBarVisible(progress);
            int realProcess = (int) (progress * 0.7F + 30.0F);
            sendBrightnessTask.stopTask(realProcess);
            LogUtil.d("onStopTrackingTouch===" + realProcess);
            mSp.edit().putInt(getDevice().deviceType + "", progress).commit();

        }
    };

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the injected view fields after the base class finishes its own teardown.
        ButterKnife.reset(this);
    }

}
