/*
 * Lets the user pick how long the aroma device runs when started (0 for none, or 15, 30 or 60
 * minutes) and sends that as a timer to the device when the screen is left. initData loads the
 * last saved minutes, maps them to a row and gets the device manager for the type in the intent.
 * Row clicks only move the check mark. Back and the header's left button both call saveConfig,
 * which finishes at once if nothing changed, otherwise requests Bluetooth, connects if needed, and
 * sends the timer. mCallback, registered in onResume and removed in onPause, resends after
 * connecting, shows a failure dialog, or saves the minutes and finishes.
 */
package com.renledex.xiangshui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.CommonDialog;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.SleepConfig;

import java.util.ArrayList;

/**
 * @title<h3>定时</h3>
 * @desc
 */
public class TimedOffAromaActviity extends BaseActivity {
    /**
     * Filled by ButterKnife.inject in init, before initData collects them.
     */
    @InjectView(R.id.iv_timed_off_never)
    ImageView mIvTimedOffNever;
    @InjectView(R.id.iv_timed_off_15)
    ImageView mIvTimedOff15;
    @InjectView(R.id.iv_timed_off_30)
    ImageView mIvTimedOff30;
    @InjectView(R.id.iv_timed_off_60)
    ImageView mIvTimedOff60;
    @InjectView(R.id.common_header)
    CommonHeadView mCommonHeader;

    /**
     * 香薰持续时间
     */
    private int mAromCountinuTime;
    /**
     * 初始持续时间
     */
    private int mInitAromCountinuTime;
    /**
     * 选中的position
     */
    private int mVisiablePosition = 0;
    /**
     * 不定时
     */
    private final int MSG_POSITION_NEVER = 0;
    /**
     * 15分钟
     */
    private final int MSG_POSITION_15 = 1;
    /**
     * 30分钟
     */
    private final int MSG_POSITION_30 = 2;
    /**
     * 60分钟
     */
    private final int MSG_POSITION_60 = 3;

    /**
     * Only its deviceType is set; it selects the manager and names the device in the failure text.
     */
    private BleDevice bleDevice;
    private INoxManager mNoxManager;
    /**
     * List index equals the position constants: 0 none, 1 fifteen, 2 thirty, 3 sixty.
     */
    private ArrayList<ImageView> mCheckPicList;

    /**
     * 设备连接后，如果要保存配置，那么延迟保存
     */
    private boolean mConnectedSaveConfig;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_timed_off_aroma);
        // Injection has to run before initData, which puts the injected image views into
        // mCheckPicList.
        ButterKnife.inject(this);
        initData();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNoxManager != null) {
            // Registered with TAG as sender, which onDataCallback uses to accept only this
            // screen's results.
            mNoxManager.registCallBack(mCallback, TAG);
        } else {
            // Unless PACKAGE_ENVIRONMENT is 3, a missing manager is a fatal error rather than a
            // silent skip.
            if (SleepConfig.PACKAGE_ENVIRONMENT != 3) {
                throw new RuntimeException("noxManager 为空");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNoxManager != null) {
            mNoxManager.unRegistCallBack(mCallback);
        } else {
            if (SleepConfig.PACKAGE_ENVIRONMENT != 3) {
                throw new RuntimeException("noxManager 为空");
            }
        }
    }

    private void initUI() {
        showSelectIv();
        LogUtil.eThrowable(TAG, " onCreate mFrom:" + mFrom + "mHeaderView:" + mHeaderView + "mCommonHeadView:"
                + mCommonHeadView);
        // The header's left button saves exactly like the back key, so both exits go through
        // saveConfig.
        if (mCommonHeadView != null) {
            mCommonHeadView.setLeftListener(new CommonHeadView.onClickLeftListener() {

                @Override
                public void onLeftClick(View v) {
                    saveConfig();
                }
            });
        }
        mCommonHeader.setRightIconVisiable(false);
    }

    /**
     * @title<h3></h3>
     * @desc 设置显示哪一个
     */
    private void showSelectIv() {
        // Exactly one check image is visible: the one whose index equals mVisiablePosition.
        for (int i = 0; i < mCheckPicList.size(); i++) {
            mCheckPicList.get(i).setVisibility(i == mVisiablePosition ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @title<h3></h3>
     * @desc 设置选中哪个
     */
    private void getSelectPosition(int continuTime) {

        // Unlisted values fall to the first row. For example, a stored 45 shows the none row;
        // saving then yields 0, which differs from 45, so the timer is sent even without a click.
        switch (continuTime) {
            case 0:
                mVisiablePosition = MSG_POSITION_NEVER;
                break;
            case 15:
                mVisiablePosition = MSG_POSITION_15;
                break;
            case 30:
                mVisiablePosition = MSG_POSITION_30;
                break;
            case 60:
                mVisiablePosition = MSG_POSITION_60;
                break;

            default:
                mVisiablePosition = MSG_POSITION_NEVER;
                break;
        }

    }

    /**
     * @title<h3></h3>
     * @desc 根据选中的item，得到持续时间
     */
    private void getContinuTime(int selectPosition) {
        // Inverse of getSelectPosition, writing the minutes into mAromCountinuTime for saveConfig.
        switch (selectPosition) {
            case MSG_POSITION_NEVER:
                mAromCountinuTime = 0;
                break;
            case MSG_POSITION_15:
                mAromCountinuTime = 15;
                break;
            case MSG_POSITION_30:
                mAromCountinuTime = 30;
                break;
            case MSG_POSITION_60:
                mAromCountinuTime = 60;
                break;

            default:
                mAromCountinuTime = 0;
                break;
        }

    }

    private void initData() {
        mCheckPicList = new ArrayList<>();
        mCheckPicList.add(mIvTimedOffNever);
        mCheckPicList.add(mIvTimedOff15);
        mCheckPicList.add(mIvTimedOff30);
        mCheckPicList.add(mIvTimedOff60);


        // 初始化 持续时间
        mAromCountinuTime = mSp.getInt("aroma_last_time", 0);
        // The starting value is kept so saveConfig can tell whether the selection changed.
        mInitAromCountinuTime = mAromCountinuTime;
        getSelectPosition(mAromCountinuTime);

        // With no extra_device in the extras, the type falls back to 24.
        short deviceType = getIntent().getExtras().getShort(
                "extra_device", (short) 24);
        bleDevice = new BleDevice();
        bleDevice.deviceType = deviceType;

        // The cast requires the manager returned for this device type to implement INoxManager.
        mNoxManager = (INoxManager) DeviceManager.getManager(this, bleDevice);

    }

    @Override
    @OnClick({R.id.rl_timed_off_never, R.id.rl_timed_off_15, R.id.rl_timed_off_30, R.id.rl_timed_off_60})
    public void onClick(View v) {
        // Clicking only changes the check mark; nothing is sent until the screen is left.
        switch (v.getId()) {
            case R.id.rl_timed_off_never:
                setTimedOff(MSG_POSITION_NEVER);
                break;
            case R.id.rl_timed_off_15:
                setTimedOff(MSG_POSITION_15);

                break;
            case R.id.rl_timed_off_30:
                setTimedOff(MSG_POSITION_30);
                break;
            case R.id.rl_timed_off_60:
                setTimedOff(MSG_POSITION_60);
                break;

            default:
                break;
        }
    }

    private void setTimedOff(int position) {
        mVisiablePosition = position;
        showSelectIv();
    }

    /**
     * 配置香薰的定时器
     */
    private AromathrapyTimer ConfigAromathrapyTimer() {
        AromathrapyTimer mAromathrapyTimer = new AromathrapyTimer();
        // 初始化默认值
        mAromathrapyTimer.initToDefault();
        // 是否启动定时器
        mAromathrapyTimer.enable = 1;
        // 持续分钟
        mAromathrapyTimer.countMin = (short) mAromCountinuTime;

        // 开始时间
        mAromathrapyTimer.startHour = 0;
        // The timer always starts at 00:00 with enable = 1, even when countMin is 0 for the none
        // row.
        mAromathrapyTimer.startMin = 0;

        // 配置香薰速度
        mAromathrapyTimer.aromatherapySpeed = INoxManager.AromatherapySpeed.COMMON;
        // 配置星期
        mAromathrapyTimer.week = 0x7f;
        // week is 0x7f, which has the low seven bits set.
        return mAromathrapyTimer;
    }

    /**
     * @title<h3></h3>
     * @desc 保存定时设置
     */
    private void saveConfig() {
        // Minutes are recomputed from the selected row, since clicks only update
        // mVisiablePosition.
        getContinuTime(mVisiablePosition);
        // 如果时间没变，直接finish
        if (mInitAromCountinuTime == mAromCountinuTime) {
            // An unchanged value finishes without touching the device or the preferences.
            finish();
            return;
        }
        // 查询蓝牙是否开启，没有开启，则提示开启蓝牙
        if (!BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Only the Bluetooth request is made on this path; nothing is sent and the screen
            // stays open.
            startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
        } else {

            // The loading view is hidden in mCallback, either on a disconnect or on the 7014
            // result.
            showLoading();
            // 下发数据给机器
            AromathrapyTimer aromathrapyTimer = ConfigAromathrapyTimer();
            if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                ArrayList<AromathrapyTimer> aromathrapyTimers = new ArrayList<AromathrapyTimer>();
                aromathrapyTimers.add(aromathrapyTimer);
                // The device receives a one-item list through UPDATE_LIST; its answer comes back
                // in onDataCallback as type 7014.
                mNoxManager.aromatherapyTimerSet(INoxManager.AromatherapyTimeCmd.UPDATE_LIST, aromathrapyTimers);

            } else {
                mNoxManager.connectDevice();
                // The flag makes the next CONNECTED state call saveConfig again to send the timer.
                mConnectedSaveConfig = true;

            }
        }
    }

    /**
     * @title<h3></h3>
     * @desc 设置失败
     */
    private void saveFail() {
        // The left button gives up and finishes without saving; the right button retries through
        // saveConfig.
        DialogUtil.showSaveAndNetDialog(
                this,
                getString(R.string.save_data_fail),
                getString(R.string.device_w_ble_connect_failed_tip,
                        SleepUtil.getDeviceTypeName(bleDevice.deviceType)),
                getString(R.string.try_next_time),
                getString(R.string.retry), new DialogUtil.AlertDialogListener() {

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void leftButton(CommonDialog dialog) {
                        super.leftButton(dialog);
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        super.rightButton(dialog);
                        dialog.dismiss();
                        saveConfig();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the default finish does not run; saveConfig decides when to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveConfig();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private BaseCallback mCallback = new BaseCallback() {


        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            // The work is posted to the UI thread because it shows dialogs and the loading view.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        if (mConnectedSaveConfig) {
                            // The flag is cleared before calling saveConfig, so a later CONNECTED
                            // does not send the timer again.
                            mConnectedSaveConfig = false;
                            saveConfig();
                        }
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        // Loading is hidden on any disconnect, but the failure dialog only appears
                        // when a save was waiting for the connection.
                        hideLoading();
                        if (mConnectedSaveConfig) {
                            mConnectedSaveConfig = false;
                            saveFail();
                        }
                    }
                }
            });
        }


        @Override
        public void onDataCallback(final CallbackData callbackData) {
            // Data addressed to other senders sharing the manager is ignored.
            if (callbackData.getSender().equals(TimedOffAromaActviity.this.TAG)) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (callbackData.getType()) {
                            case 7014:
                                LogUtil.eThrowable(TimedOffAromaActviity.this.TAG, "设置定时的结果=================" + callbackData.isSuccess());

                                hideLoading();

                                // The minutes are stored only after the device confirms, so
                                // reopening shows the confirmed value; on failure the preference
                                // keeps the old value.
                                if (callbackData.isSuccess()) {
                                    // 保存持续时间
                                    mSp.edit().putInt("aroma_last_time", mAromCountinuTime).commit();
                                    finish();
                                } else {

                                    saveFail();
                                }

                                break;
                        }
                    }
                });

            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the injected view fields through the injector's reset.
        ButterKnife.reset(this);
    }

}
