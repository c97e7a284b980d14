/*
 * Controls a device's coloured light, aroma diffuser and Bluetooth PIN switch from one screen. On
 * resume it gets an INoxManager from DeviceManager and registers callBack under TAG. It then
 * either reads the current state or starts connecting, and on pause it unregisters. User actions
 * update the UI at once and send commands; results come back through callBack on the UI thread and
 * confirm the change (saving it to preferences) or restore the previous value. Brightness drags go
 * through a background SendBrightnessTask that drains a queue of throttled values, while the
 * status container shows connecting, disconnected or Bluetooth-off views chosen from the
 * connection state.
 */
package com.renledex.xiangshui.control.fragment.aroma;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.CircleChartView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.TimedOffAromaActviity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.views.CommonDialog;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/*睡眠音频带灯带香薰*/
public class SleepAromaLightFragment extends ControlSettingBaseFragment {
    public static final String VALUE_COLOR_TYPE = "aroma_color_type"; //颜色值类型
    public static final String SP_KEY_AROMA_SPEED = "sp_key_aroma_speed"; //spkey 香薰速度
    /**
     * Type tags for turnOnOffPic; each picks which switch image, light or aroma, gets its on/off
     * picture, and any other value only logs an error.
     */
    private final int SWITCH_TYPE_LIGHT = 0X1001;//开灯的开关
    private final int SWITCH_TYPE_AROMA = 0X1002;//香薰的开关
    /**
     * Current light settings (colour code and brightness), shared by the UI thread and
     * SendBrightnessTask: selections write colorCode, the brightness drag writes brightness, and
     * lightOpen, lightClose and lightBrightness all send this same object. initData replaces it
     * with the stored copy and updateStatus with the device's reported light.
     */
    public NoxLight colorfulLightConfig = new NoxLight();

    @InjectView(R.id.light_iv_pic)
    ImageView mLightSwitch;
    @InjectView(R.id.aroma_iv_pic)
    ImageView mAromaSwitch;
    @InjectView(R.id.setting_item_timed_off)
    SettingItem mTimeset;
    /**
     * Confirmed light state. It changes only through device results (the open and close results,
     * or a reported work mode), not when the switch is tapped, so lightControl chooses open or
     * close from what the device last reported.
     */
    public boolean lightOnOff = false;
    /**
     * True when the speed last shown differs from CLOSE; updateAromatherapyStatus is the only
     * place that sets it.
     */
    private boolean aromaOnOff = false;
    /**
     * Timed-off duration in minutes, read from the "aroma_last_time" preference; getTimedOffTime
     * turns 0, 15, 30 or 60 into its label.
     */
    private int timedOff;
    /**
     * Time in milliseconds of the last brightness value queued by the seek bar, used to keep sends
     * at least PRIVIDE_TIME apart.
     */
    private long lastTime;
    /**
     * Speed the device last confirmed or reported, while mTempAromatherapySpeed below holds the
     * speed just requested. A successful aroma result copies the pending value into this one and a
     * failed one copies this value back, so the two differ only while a request is outstanding.
     */
    private INoxManager.AromatherapySpeed mAromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;//香薰速率
    private INoxManager.AromatherapySpeed mTempAromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;//香薰速率
    private INoxManager noxManager;
    private boolean mConnectedGetWorkMode = false;//连接后获取状态的标志位
    /**
     * Help page address opened when the disconnected status view is tapped; initUI resolves it
     * once.
     */
    private String mConnectUrl = "";//连接失败网页地址
    @InjectView(R.id.sa_control_lightness_iv_brightness0)
    ImageView ivBrightness0;
    @InjectView(R.id.sa_control_lightness_iv_brightness)
    ImageView ivBrightness;
    @InjectView(R.id.sa_control_lightness_sb_brightness_progress)
    SeekBar mSb;
    @InjectView(R.id.aroma_connect_status)
    FrameLayout mAromaStatusContainer;
    @InjectView(R.id.ll_aroma_container)
    LinearLayout mAromaSpeedContainer;
    @InjectView(R.id.light_container_top)
    LinearLayout mAromaLightTopContainer;
    @InjectView(R.id.ll_aroma_bottom_container)
    LinearLayout mAromaSpeedBottomContainer;
    @InjectView(R.id.rl_music_loading_fast)
    RelativeLayout mRlFast;
    @InjectView(R.id.rl_music_loading_slow)
    RelativeLayout mRlSlow;
    /**
     * Selection index for stream-light mode, one past the colour indices 0 to 8 used by showPics
     * and the chart; updateLightUI and initLightConfig handle it separately.
     */
    private final static int STREAM_LIGHT_POSITION = 9;
    @InjectView(R.id.iv_liuguang)
    ImageView mIVStreamLight;
    @InjectView(R.id.iv_show)
    ImageView mShowPic;
    @InjectView(R.id.ccv)
    CircleChartView chartView;
    @InjectView(R.id.pic_music_loading_fast)
    ImageView mPicFast;
    @InjectView(R.id.pic_music_loading_slow)
    ImageView mPicSlow;
    @InjectView(R.id.tv_aroma_fast)
    TextView mTvFast;
    @InjectView(R.id.tv_aroma_slow)
    TextView mTvSlow;
    @InjectView(R.id.ble_pin)
    SlipButton mSbBlePin;
    /**
     * Last PIN switch state confirmed by the device or loaded from preferences;
     * bluetoothSwitchControl compares the slip button's new state with it to decide whether
     * anything must be sent.
     */
    private boolean systemBluetoothPinSwitch;
    private boolean bluetoothSwitch = true;
    @InjectView(R.id.tv_ble_tips)
    TextView mBleAudioTips;

    /**
     * Selected light position: 0 to 8 a colour, STREAM_LIGHT_POSITION for stream light, -1 none.
     * Before each new selection the old value is copied into mTempLightSelectPostion so a failed
     * open result can restore it. For example, choosing 3 while 7 is selected leaves temp at 7,
     * and a failure sets the selection back to 7.
     */
    private int mLightSelectPositon = -1;
    private int mTempLightSelectPostion = -1;//灯光的position 默认-1  为刚开始第一次
    /**
     * 颜色变换值
     */
    private int[] showPics = new int[]{
            R.drawable.index_orange_sel,
            R.drawable.index_yellow_sel,
            R.drawable.index_green_sel,
            R.drawable.index_cyan_sel,
            R.drawable.index_blue_sel,
            R.drawable.index_purple_sel,
            R.drawable.index_cold_sel,
            R.drawable.index_warm_sel,
            R.drawable.index_red_sel,
    };

    private CompoundButton.OnCheckedChangeListener mStreamLightChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        }
    };

    /**
     * Binding must come first because every init step uses the views. initData runs before initUI
     * because initUI reads the brightness, timed-off value and PIN state that initData loads.
     * initEvent runs last, so setting the seek bar progress in initUI does not yet trigger the
     * brightness listener.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View noxFragment = inflater.inflate(R.layout.activity_control_sa, null);
        ButterKnife.inject(this, noxFragment);
        initData();
        initUI();
        initEvent();
        return noxFragment;
    }

    /**
     * The manager and callback are set up on every resume, pairing with the unregistering in
     * onPause, so results reach this screen only while it is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        initManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (noxManager != null)
            noxManager.unRegistCallBack(callBack);
    }

    /**
     * Registers callBack with TAG, the same sender name onDataCallback filters on. When already
     * connected it feeds the current state straight into onStateChange, which then asks for the
     * work mode; otherwise connectDevice starts a connection and shows the matching status view.
     */
    private void initManager() {
        noxManager = (INoxManager) DeviceManager.getManager(mActivity, mDevice);
        noxManager.registCallBack(callBack, TAG);
        if (noxManager.isConnected()) {
            //查询状态
            mConnectedGetWorkMode = true;
            if (callBack != null)
                callBack.onStateChange(noxManager, TAG, noxManager.getConnectionState());
        } else {
            mConnectedGetWorkMode = true;
            //连接设备
            connectDevice();
        }
    }

    private void updateBlePinStatus(boolean isOpen) {
        mSbBlePin.setChecked(isOpen);
    }

    /**
     * The stream-light button gets this fragment as its click listener, replacing the one bound
     * during injection; onClick handles it by ID either way. Every change of the PIN slip button
     * goes to bluetoothSwitchControl.
     */
    private void initEvent() {
        mSb.setOnSeekBarChangeListener(changeListener);
        mIVStreamLight.setOnClickListener(this);
        mSbBlePin.setOnChangedListener(new SlipButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(SlipButton slipButton, boolean checkState) {
                LogUtil.e(TAG, "当前slipbutton的状态=====" + checkState + "===systemBluetoothPinSwitch==:" + systemBluetoothPinSwitch);
                bluetoothSwitchControl(checkState);
            }
        });
    }

    /**
     * pin_tips is a format string filled with the device name. The seek bar starts at the stored
     * brightness, so a default brightness of 100 gives progress 100.
     */
    private void initUI() {
        String temp = getResources().getString(R.string.pin_tips);
        String tempTips = String.format(temp, getString(R.string.sa1001_4_name));
        mBleAudioTips.setText(tempTips);
        updateLightSeekBar(colorfulLightConfig.brightness);
        aromaSpped30Percent(true);
        mConnectUrl = SleepUtil.getDescribUrl("sa1001_4_connect_fail");
        // Nine equal slices of 11.1 give the chart one segment per colour, matching the nine
        // entries of showPics and positions 0 to 8.
        List<Double> numList = new ArrayList<Double>();
        numList.add(11.1);
        numList.add(11.1);
        numList.add(11.1);
        numList.add(11.1);
        numList.add(11.1);
        numList.add(11.1);
        numList.add(11.1);
        numList.add(11.1);
        numList.add(11.1);
        chartView.setNumbers(numList);
        chartView.setSelectListner(new CircleChartView.CircleChartViewListener() {
            // A chart tap saves the old position for rollback, shows the new colour at once,
            // writes its colour code into colorfulLightConfig and sends the open command; the open
            // result (7001) later confirms or restores the selection.
            @Override
            public void onClickedPosition(int select) {
                mTempLightSelectPostion = mLightSelectPositon;
                mLightSelectPositon = select;
                updateLightUI(select);
                initLightConfig(select);
                lightOpen();
            }
        });
        mTimeset.setSubTitle(getTimedOffTime(timedOff));
        mTimeset.BottomLineVisible(false);
        updateBlePinStatus(systemBluetoothPinSwitch);
    }

    /**
     * Maps minutes to a label resource: 0 to never, and 15, 30 or 60 to the matching text.
     */
    private String getTimedOffTime(int timedOff) {
        int timeRes = 0;
        switch (timedOff) {
            case 0:
                timeRes = R.string.never;
                break;
            case 15:
                timeRes = R.string.fifteen_mins;
                break;
            case 30:
                timeRes = R.string.thirty_mins;
                break;
            case 60:
                timeRes = R.string.sixty_mins;
                break;
        }
        return mActivity.getString(timeRes);
    }

    /**
     * Shows the colour picture for positions 0 to 8, highlights the stream-light button for
     * STREAM_LIGHT_POSITION and clears both for anything else. A disconnected manager forces -1,
     * so no colour appears selected while the device is unreachable.
     */
    private void updateLightUI( int selectPostion) {
        if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
            selectPostion = -1;
        }
        if (selectPostion >= 0 && selectPostion <= 8) {
            //更新底部灯 背景色
            mShowPic.setImageResource(showPics[selectPostion]);
            mIVStreamLight.setImageResource(R.drawable.index_btn_liuguang_nor);
        } else if (selectPostion == STREAM_LIGHT_POSITION) {
            mIVStreamLight.setImageResource(R.drawable.index_btn_liuguang_sel);
            mShowPic.setImageResource(0);
        } else {
            mShowPic.setImageResource(0);
            mIVStreamLight.setImageResource(R.drawable.index_btn_liuguang_nor);
        }
    }

    /**
     * Loads saved state from preferences: the aroma speed (SLOW when none is stored), the PIN
     * switch (stored as 1 or 0, on when none), the light config as JSON, and the timed-off
     * minutes.
     */
    private void initData() {
        byte aromaSpeed = (byte) mSp.getInt("aroma_speed", INoxManager.AromatherapySpeed.SLOW.value);
        mAromatherapySpeed = INoxManager.AromatherapySpeed.fromValue(aromaSpeed);
        systemBluetoothPinSwitch = mSp.getInt("system_bluetooth_pin_switch", 1) == 1 ? true : false;

        Gson gson = new Gson();
        String noxLight = mSp.getString("arom_nox_light", "");
        colorfulLightConfig = gson.fromJson(noxLight, NoxLight.class);
        // Gson returns null for the empty default string, so on a first run the config falls back
        // to full brightness 100 with warm white.
        if (colorfulLightConfig == null) {
            colorfulLightConfig = new NoxLight();
            colorfulLightConfig.brightness = 100;
            colorfulLightConfig.colorCode = NoxLight.ColorCode.WARM_WHITE;
        }
        timedOff = mSp.getInt("aroma_last_time", 0);
    }

    /**
     * Single click entry for the two switches, the timed-off row, the stream-light button and the
     * two speed buttons, dispatched by view ID.
     */
    @Override
    @OnClick({2131230752, 2131230760, 2131230769, 2131230762, 2131230765, 2131230756})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aroma_iv_pic:
                aromaControl();
                break;
            case R.id.setting_item_timed_off:
                aromaTimeSet();
                break;
            case R.id.light_iv_pic:
                lightControl();
                break;
            case R.id.iv_liuguang:
                // Stream light follows the same steps as a chart tap, with STREAM_LIGHT_POSITION
                // as the selection.
                mTempLightSelectPostion = mLightSelectPositon;
                mLightSelectPositon = STREAM_LIGHT_POSITION;
                updateLightUI( mLightSelectPositon);
                initLightConfig(mLightSelectPositon);
                lightOpen();
                break;
            case R.id.rl_music_loading_fast:
                // A speed button records its speed as pending, so the aroma result (type 55) can
                // confirm or undo it.
                mTempAromatherapySpeed = INoxManager.AromatherapySpeed.FAST;
                aromaSpeedClick(mTempAromatherapySpeed);
                break;
            case R.id.rl_music_loading_slow:
                mTempAromatherapySpeed = INoxManager.AromatherapySpeed.SLOW;
                aromaSpeedClick(mTempAromatherapySpeed);
                break;
        }
    }

    /**
     * 香薰速率点击事件
     *
     * @param aromatherapySpeed
     */
    private void aromaSpeedClick(INoxManager.AromatherapySpeed aromatherapySpeed) {
        // Like the other control actions, this stops when DialogUtil.jugetBeforeDeviceOpt returns
        // true. The UI and the stored "aroma_speed" change at once, but a command is sent only
        // when the chosen speed differs from the confirmed one, so tapping the active speed again
        // sends nothing.
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) {
            return;
        }
        updateAromatherapyStatus(aromatherapySpeed);
        mSp.edit().putInt("aroma_speed", aromatherapySpeed.value).commit();
        if (mAromatherapySpeed != aromatherapySpeed && noxManager != null)
            aromaDiffusionSpeed(aromatherapySpeed);
    }

    /**
     * 定时关闭的时间设置
     */
    private void aromaTimeSet() {
        // Opens the timed-off settings screen, passing the device type under "extra_device".
        Bundle bundle = new Bundle();
        bundle.putShort("extra_device", mDevice.deviceType);
        startActivityWithBundle(TimedOffAromaActviity.class, bundle);
    }

    //设置香薰速率
    private void aromaDiffusionSpeed(INoxManager.AromatherapySpeed aromatherapySpeed) {
        LogUtil.eThrowable(TAG, "打开香薰=========== 速率:" + aromatherapySpeed);
        // The speed is sent only when connected; otherwise this shows the connecting view in the
        // status container and asks the manager to connect, and the speed is not sent in that
        // branch.
        if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            noxManager.aromatherapyStart(INoxManager.SleepAidCtrlMode.LIGHT, aromatherapySpeed);
        } else {
            SleepUtil.setView(getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_CONNECTING, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View mConnectView) {
                    initConnecting(mConnectView);
                }
            });
            noxManager.connectDevice();
        }
    }

    /**
     * 香薰开关操作
     */
    private void aromaControl() {
        // Toggles the aroma according to aromaOnOff, which follows the last speed shown. The
        // switch image flips immediately, and mTempAromatherapySpeed holds the requested speed, or
        // CLOSE, until the type 55 result settles it. The start or stop command is issued before
        // the connection check, and a connect request follows when not connected.
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) {
            return;
        }
        LogUtil.eThrowable(TAG, "香薰开关操作========== 当前状态:" + (aromaOnOff ? "开" : "关"));
        if (!aromaOnOff) {
            // Turning on uses the saved speed: the last one chosen.
            byte aromaSpeed = (byte) mSp.getInt("aroma_speed", INoxManager.AromatherapySpeed.SLOW.value);
            mTempAromatherapySpeed = INoxManager.AromatherapySpeed.fromValue(aromaSpeed);
            noxManager.aromatherapyStart(INoxManager.SleepAidCtrlMode.LIGHT, INoxManager.AromatherapySpeed.fromValue(aromaSpeed));
            turnOnOffPic(SWITCH_TYPE_AROMA, true);
        } else {
            mTempAromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;
            noxManager.aromatherapyStop(INoxManager.SleepAidCtrlMode.LIGHT);
            turnOnOffPic(SWITCH_TYPE_AROMA, false);
        }
        if (noxManager.getConnectionState() != CONNECTION_STATE.CONNECTED)
            noxManager.connectDevice();
    }

    /**
     * 开启灯光
     */
    private void lightOpen() {
        // Used after a colour or stream-light choice. It always shows the light switch as on, and
        // sends lightOpen with the updated colorfulLightConfig when connected; otherwise it only
        // requests a connection.
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) {
            return;
        }
        turnOnOffPic(SWITCH_TYPE_LIGHT, true);
        if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            noxManager.lightOpen(colorfulLightConfig);
        } else {
            noxManager.connectDevice();
        }
    }

    /**
     * 灯光操作
     */
    private void lightControl() {
        // Toggles the light using lightOnOff, the device's last confirmed state. The switch
        // picture flips at once, while lightOnOff itself changes only when the open (7001) or
        // close (7002) result arrives.
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) {
            return;
        }
        turnOnOffPic(SWITCH_TYPE_LIGHT, !lightOnOff);
        if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            if (!lightOnOff) {
                noxManager.lightOpen(colorfulLightConfig);
            } else {
                noxManager.lightClose(colorfulLightConfig);
            }
        } else {
            noxManager.connectDevice();
        }
    }

    /**
     * Only swaps the switch image for the given type, with status true showing the on picture; it
     * does not touch lightOnOff or aromaOnOff.
     */
    private void turnOnOffPic(int type, boolean status) {

        if (type == SWITCH_TYPE_LIGHT) {
            aromaSpped30Percent(status ? false : true);
            if (status) {
                mLightSwitch.setImageResource(R.drawable.common_btn_switch);
            } else {
                mLightSwitch.setImageResource(R.drawable.common_btn_switch_off);
            }
        } else if (type == SWITCH_TYPE_AROMA) {
            aromaSpped30Percent(status ? false : true);
            if (status) {
                mAromaSwitch.setImageResource(R.drawable.common_btn_switch);
            } else {
                mAromaSwitch.setImageResource(R.drawable.common_btn_switch_off);
            }
        } else {
            LogUtil.d("传值错误，检查下  error ,check your data again");
        }
    }

    private void aromaSpped30Percent(boolean status) {
    }


    /**
     * Shows the dim brightness icon for progress 0 or 1 and the normal icon above that; the seek
     * bar handlers pass 1 instead of 0, so the dim icon marks the lowest step.
     */
    public void seekBarVisible(int progress) {
        if (progress == 0 || progress == 1) {
            ivBrightness0.setVisibility(View.VISIBLE);
            ivBrightness.setVisibility(View.GONE);
        } else {
            ivBrightness0.setVisibility(View.GONE);
            ivBrightness.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Minimum gap in milliseconds between two brightness values queued while dragging.
     */
    private final long PRIVIDE_TIME = 200L;
    /**
     * Drives brightness while dragging. Touch start launches a fresh SendBrightnessTask thread,
     * progress changes queue throttled values into it, and touch release stops it with the final
     * value and stores the progress.
     */
    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
        private SendBrightnessTask sendBrightnessTask;
        int delay = 100;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress == 0) {
                progress = 1;
            }
            seekBarVisible(progress);
            // Maps progress to a device brightness of 20 to 100. Progress 0 is first raised to 1,
            // giving 20.8, which truncates to 20; progress 50 gives 60 and progress 100 gives 100.
            int brightness = (int) ((progress * 0.8f) + 20);
            if (sendBrightnessTask == null) {
                sendBrightnessTask = new SendBrightnessTask();
            }
            long currentTime = System.currentTimeMillis();
            // At most one value per PRIVIDE_TIME (200 ms) is queued and values in between are
            // dropped; the release handler sends the final one.
            if ((currentTime - lastTime) > PRIVIDE_TIME) {
                sendBrightnessTask.addValue(brightness);
                lastTime = currentTime;
                LogUtil.d("onProgressChanged2=======" + brightness);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Each drag gets a new task, started here; the previous drag's task was ended by
            // stopTask on its release.
            delay = 0;
            sendBrightnessTask = new SendBrightnessTask();
            sendBrightnessTask.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Uses the same raise to 1 and the same mapping as onProgressChanged, so the final
            // position reaches the device even when throttling dropped it.
            int progress = seekBar.getProgress();
            if (progress == 0) {
                progress = 1;
            }
            seekBarVisible(progress);
            int brightness = (int) ((progress * 0.8f) + 20);
            sendBrightnessTask.stopTask(brightness);
            LogUtil.d("onStopTrackingTouch===" + brightness);
            // The raw progress, not the brightness, is stored, keyed by the device type number
            // turned into a string.
            mSp.edit().putInt("" + (int) getDevice().deviceType, progress).commit();
        }
    };


    /**
     * Asks for confirmation before changing the PIN setting. Give up puts the slip button back to
     * its previous state (!isOpen). OK sends pinOpen or pinClose, whose results arrive as types
     * 10004 and 10005.
     */
    private void showRestartDialog(final boolean isOpen) {
        String temp = getResources().getString(R.string.pin_restart_reminder);
        String timeTip = String.format(temp, getString(R.string.sa1001_4_name));
        DialogBean bean = new DialogBean();
        bean.setTitle(timeTip);
        bean.setBtnLeftName(getString(R.string.give_up));
        bean.setBtnRightName(getString(R.string.ok));
        DialogUtil.showUnifiedDialog(mActivity, bean, new UnifiedButtonListender() {
            @Override
            public void leftButton(CommonDialog dialog) {
                if (mSbBlePin != null) {
                    mSbBlePin.setChecked(!isOpen);
                }
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                if (isOpen) {
                    noxManager.pinOpen();
                } else {
                    noxManager.pinClose();
                }
            }
        }, true);
    }

    /**
     * Applies a full work-mode report. It sets the light on/off flag, replaces colorfulLightConfig
     * with the reported light and derives the matching selection, then sets the aroma speed as
     * both confirmed and pending. A light that is off clears the selection to -1.
     */
    private void updateStatus(NoxWorkMode noxWorkMode) {
        if (noxWorkMode != null) {
            if (noxWorkMode.light != null) {
                lightOnOff = noxWorkMode.light.lightFlag == 1;
                turnOnOffPic(SWITCH_TYPE_LIGHT, lightOnOff);
                colorfulLightConfig = noxWorkMode.light;
                if (colorfulLightConfig.lightFlag == 1) {
                    if (colorfulLightConfig.colorCode.ordinal() == NoxLight.ColorCode.COOL_WIHTE.ordinal()) {
                        mTempLightSelectPostion = 6;
                        mLightSelectPositon = 6;
                    } else if (colorfulLightConfig.colorCode.ordinal() == NoxLight.ColorCode.WARM_WHITE.ordinal()) {
                        mTempLightSelectPostion = 7;
                        mLightSelectPositon = 7;
                    } else if (colorfulLightConfig.colorCode.ordinal() < 9) {
                        // Other colour codes map back to chart positions as (ordinal + 6) % 9, so
                        // ordinal 3 gives position 0 and ordinal 2 gives position 8.
                        mTempLightSelectPostion = mLightSelectPositon = (colorfulLightConfig.colorCode.ordinal() + 6) % 9;
                    } else {//流光模式
                        mTempLightSelectPostion = STREAM_LIGHT_POSITION;
                        mLightSelectPositon = STREAM_LIGHT_POSITION;
                    }
                } else {
                    mTempLightSelectPostion = -1;
                    mLightSelectPositon = -1;
                }

                updateLightUI( mLightSelectPositon);
            }
            mAromatherapySpeed = noxWorkMode.aromatherapySpeed;
            mTempAromatherapySpeed = noxWorkMode.aromatherapySpeed;
            if (mAromatherapySpeed != null)
                updateAromatherapyStatus(mAromatherapySpeed);
        }
    }

    private void updateLightSeekBar(int lightBrightness) {
        // Reverses the seek bar mapping: brightness 60 gives (60 - 20) / 0.8 = 50, and brightness
        // 20 gives 0.
        int progress = (int) ((lightBrightness - 20) / 0.8f);
        mSb.setProgress(progress);
        seekBarVisible(progress);
        LogUtil.d("updateLightSeekBar           progress===" + progress);
    }

    /**
     * 更新香薰开关状态，实际上调用速率更新速率UI
     *
     * @param aromatherapySpeed
     */
    private void updateAromatherapyStatus(INoxManager.AromatherapySpeed aromatherapySpeed) {
        // Anything but CLOSE counts as on; the switch picture and the speed buttons are then
        // redrawn to match.
        aromaOnOff = aromatherapySpeed != INoxManager.AromatherapySpeed.CLOSE;

        turnOnOffPic(SWITCH_TYPE_AROMA, aromaOnOff);
        updateAromaSpeedUI(aromatherapySpeed);
    }

    /**
     * 更新香薰开关速率
     */
    private void updateAromaSpeedUI(INoxManager.AromatherapySpeed aromatherapySpeed) {

        // Highlights the fast or slow button and its text for that speed and greys both for CLOSE;
        // COMMON leaves the current look unchanged.
        if (aromatherapySpeed == INoxManager.AromatherapySpeed.FAST) {
            mPicFast.setImageResource(R.drawable.aroma_btn_fast_sel);
            mPicSlow.setImageResource(R.drawable.aroma_btn_slow_nor);
            mTvFast.setTextColor(getResources().getColor(R.color.COLOR_3));
            mTvSlow.setTextColor(getResources().getColor(R.color.COLOR_4));
        } else if (aromatherapySpeed == INoxManager.AromatherapySpeed.COMMON) {

        } else if (aromatherapySpeed == INoxManager.AromatherapySpeed.SLOW) {
            mPicSlow.setImageResource(R.drawable.aroma_btn_slow_sel);
            mPicFast.setImageResource(R.drawable.aroma_btn_fast_nor);
            mTvFast.setTextColor(getResources().getColor(R.color.COLOR_4));
            mTvSlow.setTextColor(getResources().getColor(R.color.COLOR_3));
        } else if (aromatherapySpeed == INoxManager.AromatherapySpeed.CLOSE) {
            mPicFast.setImageResource(R.drawable.aroma_btn_fast_nor);
            mPicSlow.setImageResource(R.drawable.aroma_btn_slow_nor);
            mTvFast.setTextColor(getResources().getColor(R.color.COLOR_4));
            mTvSlow.setTextColor(getResources().getColor(R.color.COLOR_4));
        }
    }

    /**
     * Receives connection changes and command results from the manager. Both handlers post their
     * work through runOnUiThread before touching views or fragment state.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            Log.e(TAG, "onStateChange============== state:" + state);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Connected: ask for the full work mode, whose result (type 65 or 10008) fills
                    // in the screen, and clear the status views.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        noxManager.workModeGet();
                        mAromaStatusContainer.removeAllViews();
                        mAromaStatusContainer.setVisibility(View.GONE);
                    }
                    // Disconnected: the light is shown off with no colour selected and the aroma
                    // shown as CLOSE. lightOnOff and mAromatherapySpeed keep their values.
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        if (mConnectedGetWorkMode)
                            mConnectedGetWorkMode = false;
                        turnOnOffPic(SWITCH_TYPE_LIGHT, false);
                        updateLightUI( -1);
                        updateAromatherapyStatus(INoxManager.AromatherapySpeed.CLOSE);
                    }

                    mAromaStatusContainer.setVisibility(View.GONE);
                    // For device type 24 with Bluetooth off, the Bluetooth-off view takes
                    // precedence over the state views. Otherwise connected hides the container,
                    // disconnected shows the disconnected view with a refresh icon, and any other
                    // state shows the connecting view.
                    if (mDevice.deviceType == 24 && !BluetoothUtil.isBluetoothEnabled()) {
                        SleepUtil.setView(SleepAromaLightFragment.this.getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_BLE_UNCONNECT, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View mConnectView) {
                                initBleView(mConnectView);
                            }
                        });

                    } else {
                        if (state == CONNECTION_STATE.CONNECTED) {
                            mAromaStatusContainer.setVisibility(View.GONE);
                        } else if (state == CONNECTION_STATE.DISCONNECT) {
                            mAromaStatusContainer.setVisibility(View.VISIBLE);
                            SleepUtil.setView(SleepAromaLightFragment.this.getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_DISCONNECTED, new SleepUtil.ConnectStatusListener() {
                                @Override
                                public void ConnectStataus(View mConnectView) {
                                    initDisConnectView(mConnectView);
                                }
                            });
                        } else {
                            mAromaStatusContainer.setVisibility(View.VISIBLE);
                            SleepUtil.setView(SleepAromaLightFragment.this.getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_CONNECTING, new SleepUtil.ConnectStatusListener() {
                                @Override
                                public void ConnectStataus(View mConnectView) {
                                    initConnecting(mConnectView);
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            // Only results sent for this screen's TAG, the name used when registering, are
            // handled.
            if (cd.getSender().equals(TAG)) {
                Log.e(TAG, "onDataCallback============== cd.getType:" + cd.getType());

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (cd.getType()) {
                            // Both work-mode result types carry a NoxWorkMode and are applied
                            // through updateStatus.
                            case 65:
                            case 10008:// 全部状态
                                if (cd.isSuccess()) {
                                    if (cd.getResult() instanceof NoxWorkMode) {
                                        NoxWorkMode workMode = (NoxWorkMode) cd.getResult();
                                        updateStatus(workMode);
                                    }
                                }
                                break;
                            case 55://香薰操作结果
                                LogUtil.eThrowable(TAG, "香薰操作结果=========== :" + cd.isSuccess() + "mTempAromatherapySpeed:" + String.valueOf(mTempAromatherapySpeed));
                                LogUtil.d("香薰操作结果=========== :" + cd.isSuccess() + "mTempAromatherapySpeed:" + String.valueOf(mTempAromatherapySpeed));
                                // Success commits the pending speed and saves the light config
                                // JSON, while failure resets the pending speed to the confirmed
                                // one. Either way the UI is redrawn from the confirmed speed,
                                // which undoes the change aromaControl or aromaSpeedClick showed
                                // early.
                                if (cd.isSuccess()) {
                                    mAromatherapySpeed = mTempAromatherapySpeed;
                                    mSp.edit().putString("arom_nox_light", new Gson().toJson(colorfulLightConfig)).commit();
                                } else {
                                    mTempAromatherapySpeed = mAromatherapySpeed;
                                }
                                updateAromatherapyStatus(mAromatherapySpeed);
                                break;
                            case 7001: //打开灯带结果
                                LogUtil.eThrowable(TAG, "开灯结果======================" + cd.isSuccess());
                                // Success records the light as on and saves colorfulLightConfig as
                                // JSON, so the colour and brightness come back in initData;
                                // failure restores the selection saved before the request.
                                if (cd.isSuccess()) {
                                    lightOnOff = true;
                                    turnOnOffPic(SWITCH_TYPE_LIGHT, true);
                                    mSp.edit().putString("arom_nox_light", new Gson().toJson(colorfulLightConfig)).commit();
                                } else {
                                    mLightSelectPositon = mTempLightSelectPostion;
                                }
                                updateLightUI( mLightSelectPositon);
                                break;
                            case 7002:  //关闭灯带结果
                                LogUtil.eThrowable(TAG, "关灯结果======================" + cd.isSuccess());
                                // Only a successful close changes lightOnOff and clears both the
                                // selection and its saved previous value.
                                if (cd.isSuccess()) {
                                    lightOnOff = false;
                                    turnOnOffPic(SWITCH_TYPE_LIGHT, false);
                                    mLightSelectPositon = mTempLightSelectPostion = -1;//关灯重置
                                    updateLightUI( mLightSelectPositon);
                                }
                                break;
                            case 10004:    //蓝牙PIN状态开启结果
                                hideLoading();
                                LogUtil.eThrowable(TAG, "蓝牙PIN状态开======= " + cd.isSuccess() + "===CallbackData==:" + String.valueOf(cd));
                                // Success stores the new PIN state in the application's
                                // preferences (1 for on) and shows it, while failure shows the
                                // switch off and opens the connection-failure dialog. The close
                                // result below mirrors this, storing 0 and showing on when it
                                // fails.
                                if (cd.isSuccess()) {
                                    systemBluetoothPinSwitch = true;
                                    SleepaceApplication.getInstance().mSp.edit().putInt("system_bluetooth_pin_switch", 1).commit();
                                    updateBlePinStatus(systemBluetoothPinSwitch);
                                } else {
                                    systemBluetoothPinSwitch = false;
                                    updateBlePinStatus(systemBluetoothPinSwitch);
                                    DialogUtil.showConnectFailDialg(mDevice.deviceType, mActivity);
                                }
                                break;
                            case 10005: {
                                //蓝牙PIN状态关闭结果
                                LogUtil.eThrowable(TAG, "蓝牙PIN状态关======= " + cd.isSuccess() + "===CallbackData==:" + String.valueOf(cd));
                                hideLoading();
                                if (cd.isSuccess()) {
                                    SleepaceApplication.getInstance().mSp.edit().putInt("system_bluetooth_pin_switch", 0).commit();
                                    systemBluetoothPinSwitch = false;
                                    updateBlePinStatus(systemBluetoothPinSwitch);
                                } else {
                                    systemBluetoothPinSwitch = true;
                                    updateBlePinStatus(systemBluetoothPinSwitch);
                                    DialogUtil.showConnectFailDialg(mDevice.deviceType, mActivity);
                                }
                            }
                            break;
                            case 10006://蓝牙PIN状态获取
                                LogUtil.eThrowable(TAG, "蓝牙PIN状态获取======= " + cd.isSuccess());
                                hideLoading();
                                // The switch shows the reported PIN value only for a successful
                                // bluetoothPinGetRsp reply; any other outcome shows off.
                                if (cd.isSuccess() && cd.getResult() instanceof Nox2Packet.bluetoothPinGetRsp) {
                                    Nox2Packet.bluetoothPinGetRsp bluetoothPinSwitchGetRsp = (Nox2Packet.bluetoothPinGetRsp) cd.getResult();
                                    mSbBlePin.setChecked(bluetoothPinSwitchGetRsp.value == 1 ? true : false);
                                } else {
                                    mSbBlePin.setChecked(false);
                                }
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * Requests a connection and, if not yet connected, shows one status view. Bluetooth off takes
     * precedence over the disconnected view, and any other state shows the connecting view.
     */
    private void connectDevice() {

        noxManager.connectDevice();
        if (noxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            if (!BluetoothUtil.isBluetoothEnabled()) {
                SleepUtil.setView(SleepAromaLightFragment.this.getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_BLE_UNCONNECT, new SleepUtil.ConnectStatusListener() {
                    @Override
                    public void ConnectStataus(View mConnectView) {
                        initBleView(mConnectView);
                    }
                });
            } else {
                if (noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                    SleepUtil.setView(SleepAromaLightFragment.this.getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_DISCONNECTED, new SleepUtil.ConnectStatusListener() {
                        @Override
                        public void ConnectStataus(View mConnectView) {
                            initDisConnectView(mConnectView);
                        }
                    });
                } else {
                    SleepUtil.setView(SleepAromaLightFragment.this.getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_CONNECTING, new SleepUtil.ConnectStatusListener() {
                        @Override
                        public void ConnectStataus(View mConnectView) {
                            initConnecting(mConnectView);
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns a selection position into a colour code for colorfulLightConfig. Positions 0 to 8 use
     * (position - 6 + 9) % 9, so position 0 gives 3, 8 gives 2, and 6 gives 0, which the swap
     * below turns into 1. Any other position, meaning stream light, uses code 9.
     */
    private void initLightConfig(int selectPostion) {


        if (selectPostion < 9) {//颜色的下标
            int code = (selectPostion - 6 + 9) % 9;
            //位置6、7的两种白光编码互换
            if (code == 0) {
                code = 1;
            } else if (code == 1) {
                code = 0;
            }
            colorfulLightConfig.colorCode = NoxLight.ColorCode.fromValue((byte) code);
        } else {//流光
            colorfulLightConfig.colorCode = NoxLight.ColorCode.fromValue((byte) 9);
        }
    }

    /**
     * Background sender for brightness while dragging. The UI thread queues values with addValue
     * and ends the task with stopTask, while run drains the queue and sends each value until
     * sendOver is set. The volatile flag and mLock keep stopTask's final send from interleaving
     * with a send from the loop.
     */
    class SendBrightnessTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        volatile boolean sendOver = false;//是否发送结束

        byte[] mLock = new byte[]{};

        @Override
        public void run() {
            // The first command of each drag reopens the light with the current config before any
            // brightness value is sent.
            if (!sendOver) {
                noxManager.lightOpen(colorfulLightConfig);
            }
            while (!sendOver) {
                if (sendOver) {
                    return;
                }
                Integer brightness = values.poll();
                // An empty poll returns null at once, so the loop keeps polling until a value
                // arrives or sendOver is set.
                if (brightness == null || sendOver) {
                    continue;
                }
                // The lock makes writing the brightness and sending it one step, so stopTask
                // cannot change the config between the two.
                synchronized (mLock) {
                    int val = brightness.intValue();
                    colorfulLightConfig.brightness = (byte) val;
                    noxManager.lightBrightness(colorfulLightConfig);
                }
            }
        }

        /**
         * sendOver is set first so the loop stops taking values. Then, under the lock, the final
         * brightness is sent and the light reopened, but only when it differs from the last value
         * written to the config.
         */
        public void stopTask(int brightness) {
            sendOver = true;

            synchronized (mLock) {
                if (colorfulLightConfig.brightness != brightness) {
                    colorfulLightConfig.brightness = (byte) brightness;
                    noxManager.lightBrightness(colorfulLightConfig);
                    noxManager.lightOpen(colorfulLightConfig);
                }
            }
        }

        public void addValue(int brightness) {
            values.offer(brightness);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ButterKnife.reset(this);
    }


    /**
     * Sets up the disconnected status view: the start button is hidden, the text names the device
     * type, and the refresh icon retries. Tapping elsewhere on the view opens the connect-failure
     * help page once the pre-operation check succeeds.
     */
    private void initDisConnectView(View mConnectView) {
        View btStart = mConnectView.findViewById(R.id.bt_start);
        btStart.setVisibility(View.GONE);
        TextView mTv = (TextView) mConnectView.findViewById(R.id.tv_connect_status);
        mTv.setText(String.format(getString(R.string.device_un_connected), SleepUtil.getDeviceTypeName(mDevice.deviceType)));
        ImageView mIv = (ImageView) mConnectView.findViewById(R.id.iv_right_refresh);
        mIv.setImageResource(R.drawable.list_icon_refresh);
        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh acts only for device type 24. With Bluetooth off it shows the
                // Bluetooth-off view; otherwise it shows the connecting view, set up by
                // initConnecting, which requests a connection.
                if (mDevice.deviceType == 24) {
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        SleepUtil.setView(SleepAromaLightFragment.this.getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_BLE_UNCONNECT, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View mConnectView) {
                                initBleView(mConnectView);
                            }
                        });
                    } else {
                        SleepUtil.setView(SleepAromaLightFragment.this.getActivity(), mAromaStatusContainer, SleepUtil.STATUS_DEVICE_CONNECTING, new SleepUtil.ConnectStatusListener() {
                            @Override
                            public void ConnectStataus(View mConnectView) {
                                initConnecting(mConnectView);
                            }
                        });

                    }
                }
            }
        });
        mConnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType,
                        new DialogUtil.DialogUtilSuccessListener() {
                            @Override
                            public void optSuccess() {
                                super.optSuccess();
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("extra_describe_url", false);
                                intent.putExtra("extra_url", mConnectUrl);
                                intent.putExtra("extra_need_host", false);
                                startActivity(intent);
                            }
                        }, null);

            }
        });
    }

    /**
     * Sets the connecting text, spins the progress image one full turn per second with no end, and
     * requests a connection, so each place that uses this as the connecting view's setup also
     * starts connecting.
     */
    public void initConnecting(View mConnectView) {
        ImageView ivRefresh = (ImageView) mConnectView.findViewById(R.id.pb);
        TextView mTv = (TextView) mConnectView.findViewById(R.id.tv_loading);
        mTv.setText(R.string.connecting);
        ObjectAnimator rot = ObjectAnimator.ofFloat(ivRefresh, "rotation", 0f, 359f);
        rot.setInterpolator(new LinearInterpolator());
        rot.setDuration(1000L);
        rot.setRepeatCount(ValueAnimator.INFINITE);
        rot.start();
        noxManager.connectDevice();
    }

    /**
     * The start button asks the system to enable Bluetooth; the reply comes back in
     * onActivityResult under BleHelper.REQCODE_OPEN_BT.
     */
    private void initBleView(View mConnectView) {
        View btStart = mConnectView.findViewById(R.id.bt_start);
        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
            }
        });
    }


    /**
     * After the enable-Bluetooth request the connection is retried whatever the result code.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BleHelper.REQCODE_OPEN_BT:
                noxManager.connectDevice();
                break;
        }
    }

    /**
     * Handles a PIN switch change, and does nothing when the pre-check stops it or the new state
     * equals systemBluetoothPinSwitch. When connected, the restart dialog asks for confirmation
     * first. Otherwise it requests a connection, puts the switch back to the stored state and
     * shows the connection-failure dialog.
     */
    private void bluetoothSwitchControl(boolean isOpen) {
        if (!DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) {

            if (isOpen != systemBluetoothPinSwitch) {
                if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                    showRestartDialog(isOpen);
                } else {
                    noxManager.connectDevice();
                    updateBlePinStatus(systemBluetoothPinSwitch);
                    DialogUtil.showConnectFailDialg(mDevice.deviceType, mActivity);
                }
            }
        }
    }
}
