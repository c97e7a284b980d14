/*
 * Shows two switches for a wake-up light device: one for the device's system Bluetooth and one for
 * its Bluetooth PIN. The starting values come from intent extras, and the device comes from JSON
 * saved in preferences. On each resume a manager for that device is fetched, mCallback is
 * registered with it (and removed on pause), and a connection is started if needed. A switch tap
 * sends a command only when the phone's Bluetooth is on and the device is connected, and a PIN
 * change first needs confirmation in a dialog. Results come back through mCallback, which updates
 * the status bytes, the switches and a cached work-mode record.
 */
package com.renledex.xiangshui.common.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.views.CommonDialog;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IWakelightManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

public class BleFunctionActivity extends BaseActivity {

    /**
     * Key for the incoming Bluetooth byte and also for the byte returned by finish. A value of 1
     * means on, and any other value shows as off.
     */
    public static String EXTRA_STATUS = "extras_status";
    public static String EXTRA_PIN_STATUS = "extra_pin_status";
    /**
     * The last state confirmed by the extras or the device. A failed command resets
     * mBluetoothStatus to this value.
     */
    private byte mInitBluetoothStatus;
    /**
     * The state the switch listener compares against. It changes only when the device confirms a
     * result, so a tap never updates it directly.
     */
    private byte mBluetoothStatus;

    @InjectView(R.id.sb_ble_open_close)
    SlipButton mSbBleOpenOrClose;
    @InjectView(R.id.sb_ble_pin)
    SlipButton mSbBlePin;
    @InjectView(R.id.tv_audio_explain)
    TextView mTvBleAudioExplain;
    @InjectView(R.id.tv_pin_explain)
    TextView mTvBlePinExplain;
    @InjectView(R.id.iv_pic)
    SelectableRoundedImageView ivPic;

    /**
     * Stays null when no device JSON is stored.
     */
    private Device mDevice;
    /**
     * Fetched again in every onResume, and used by both save methods and by the restart dialog.
     */
    private IWakelightManager mIwakeuplightManager;
    private byte mInitBluthoothPinStatus;
    private byte mBluetoothPinStatus;
    /**
     * Read once when the activity is built. Each command result writes its switch byte into it and
     * passes it to SleepUtil.localWakeupLightWorkmodeRsp.
     */
    Nox2Packet.WakeupLightWorkModeRsp workModeRsp = SleepUtil.getWakeupLightWorkModeRsp();

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ble_function);
        ButterKnife.inject(this);
        initIntent();
        initData();
        initUI();
        initEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting up here rather than in init means that coming back to the screen registers the
        // callback again after onPause removed it.
        initManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIwakeuplightManager != null) {
            mIwakeuplightManager.unRegistCallBack(mCallback);
        }
    }

    private void initIntent() {
        // A missing extra defaults to 0, which shows as off.
        mInitBluetoothStatus = getIntent().getByteExtra(EXTRA_STATUS, (byte) 0);
        mBluetoothStatus = mInitBluetoothStatus;
        mInitBluthoothPinStatus = getIntent().getByteExtra(EXTRA_PIN_STATUS, (byte) 0);
        mBluetoothPinStatus = mInitBluthoothPinStatus;
        // If the phone's Bluetooth is off, this asks the system to turn it on, and the screen
        // keeps loading meanwhile.
        if (!BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
        }
    }

    private void initData() {
        // An empty or absent value leaves mDevice null, and that null is then passed to
        // DeviceManager.getManager.
        String deviceInfo = mSp.getString("key_device_infos", null);
        if (!TextUtils.isEmpty(deviceInfo)) {
            Gson gson = new Gson();
            mDevice = gson.fromJson(deviceInfo, Device.class);
        }
        LogUtil.eThrowable(TAG, "initData============mInitBluetoothStatus:" + mInitBluetoothStatus);
    }

    /**
     * 显示重启dialog
     *
     * @param isOpen 当前PIN是否已打开
     */
    private void showRestartDialog(boolean isOpen) {
        String temp = getResources().getString(R.string.pin_restart_reminder);
        String timeTip = String.format(temp, getString(R.string.device_name_wakeup));
        DialogBean dialogBean = new DialogBean();
        dialogBean.setTitle(timeTip);
        dialogBean.setBtnLeftName(getString(R.string.give_up));
        dialogBean.setBtnRightName(getString(R.string.ok));
        // The switch has already moved when the dialog shows. Giving up puts it back to the
        // confirmed PIN state, and a listener firing on that finds no change. Confirming sends the
        // opposite of isOpen: for example, isOpen true sends pinClose, and the result comes back
        // as TYPE_METHOD_PIN_CLOSE.
        DialogUtil.showUnifiedDialog(mContext, dialogBean, new UnifiedButtonListender() {
            @Override
            public void leftButton(CommonDialog dialog) {
                if (mSbBlePin != null) {
                    mSbBlePin.setChecked(mBluetoothPinStatus == 1);
                }
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                if (isOpen) {
                    mIwakeuplightManager.pinClose();
                } else {
                    mIwakeuplightManager.pinOpen();
                }
            }
        }, true);
    }

    private void initManager() {
        // The manager is cast to IWakelightManager without a check, so the stored device must
        // yield a manager of that kind.
        mIwakeuplightManager = (IWakelightManager) DeviceManager.getManager(this, mDevice);
        if (mIwakeuplightManager != null) {
            mIwakeuplightManager.registCallBack(mCallback, TAG);
            // When already connected, the callback is called directly with the current state so
            // the switches redraw at once. Otherwise a connection is started.
            if (mIwakeuplightManager.isConnected()) {
                if (mCallback != null) {
                    mCallback.onStateChange(mIwakeuplightManager, TAG, mIwakeuplightManager.getConnectionState());
                }
            } else {
                mIwakeuplightManager.connectDevice();
            }
        }
    }

    private void initUI() {
        ivPic.setImageResource(R.drawable.ew201b_pic_bluetooth);
        // Only 1 shows as on.
        mSbBleOpenOrClose.setChecked(mInitBluetoothStatus == 1);
        mSbBlePin.setChecked(mInitBluthoothPinStatus == 1);

        // Each explanation text comes from a format string filled with a name resource.
        String temp = getResources().getString(R.string.ble_capability_note);
        String tempTips = String.format(temp, getString(R.string.ble_music_name_ew201b));
        mTvBleAudioExplain.setText(tempTips);

        String tempPin = getResources().getString(R.string.pin_tips);
        String tempPinTips = String.format(tempPin, getString(R.string.device_name_wakeup));
        mTvBlePinExplain.setText(tempPinTips);

    }

    private void initEvent() {
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        mSbBleOpenOrClose.setOnChangedListener(new SlipButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(SlipButton v, boolean checkState) {
                // true maps to 1 and false to 0, the same encoding the status bytes use.
                final byte checkBleState = (byte) (checkState ? 1 : 0);
                LogUtil.e(TAG, "===mBluetoothStatus==:" + mBluetoothStatus);
                LogUtil.eThrowable(TAG, "===mBluetoothStatus==:" + mBluetoothStatus + "===checkBleState==:" + checkBleState);
                // Only a change from the confirmed status sends anything. A setChecked that
                // restores the confirmed state therefore sends nothing.
                if (checkBleState != mBluetoothStatus) {
                    saveConfig();
                }
            }
        });
        mSbBlePin.setOnChangedListener(new SlipButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(SlipButton v, boolean checkState) {
                final byte checkPinState = (byte) (checkState ? 1 : 0);
                LogUtil.e(TAG, "===mBluetoothPinStatus==:" + mBluetoothPinStatus + "===checkPinState==:" + checkPinState);
                if (checkPinState != mBluetoothPinStatus) {
                    savePinConfig();
                }
            }
        });
    }

    /**
     * Sends no command itself. If the phone's Bluetooth is off, it prompts to enable it and leaves
     * the switch as tapped. If the device is connected, it opens the confirmation dialog.
     * Otherwise it reverts the switch, starts a reconnect and shows the connect-failure dialog.
     */
    private void savePinConfig() {
        // 先检查本机蓝牙是否打开
        if (!BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
        } else {
            // 先检查后台是否连接了
            if (mIwakeuplightManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                // mBluetoothPinStatus still holds the state from before the tap. The dialog is
                // therefore told whether the PIN was on before the user touched it.
                showRestartDialog(mBluetoothPinStatus == 1);

            } else {
                mSbBlePin.setChecked(mBluetoothPinStatus == 1);
                mIwakeuplightManager.connectDevice();
                DialogUtil.showConnectFailDialg(mDevice.deviceType, this);
            }
        }

    }

    /**
     * Unlike savePinConfig, there is no confirmation step: a connected device gets the command at
     * once. The not-connected branch also leaves the switch where the user moved it.
     */
    private void saveConfig() {
        // 先检查本机蓝牙是否打开
        if (!BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
        } else {
            // 先检查后台是否连接了
            if (mIwakeuplightManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                // The loading indicator stays up until a result case in mCallback hides it.
                showLoading();
                // The command is chosen from the confirmed status, not the switch position. A
                // status of 1 sends systemBluetoothClose, and 0 or any other value sends
                // systemBluetoothOpen.
                if (mBluetoothStatus == 1) {
                    mIwakeuplightManager.systemBluetoothClose();
                } else {
                    mIwakeuplightManager.systemBluetoothOpen();
                }
            } else {
                // 重新连接
                mIwakeuplightManager.connectDevice();
                DialogUtil.showConnectFailDialg(mDevice.deviceType, this);
            }
        }
    }

    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            LogUtil.eThrowable(TAG, "onStateChanged===========state:" + state);
            // Both methods switch to runOnUiThread before touching views, so they work whichever
            // thread the manager calls them on.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Any state change just redraws both switches from the confirmed bytes, which
                    // undoes a tap that was never confirmed.
                    mSbBleOpenOrClose.setChecked(mBluetoothStatus == 1);
                    mSbBlePin.setChecked(mBluetoothPinStatus == 1);
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            LogUtil.eThrowable(TAG, "onDataCallback====== callbackData:" + callbackData);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Each command result follows the same pattern. On success it sets both bytes
                    // to the commanded value; on failure it rolls the current byte back to the
                    // confirmed one and shows the failure dialog. Then it syncs the switch and the
                    // cached work-mode record.
                    switch (callbackData.getType()) {
                        // 关闭系统蓝牙
                        case IWakelightManager.TYPE_METHOD_SYSTEM_BLUETOOTH_CLOSE:
                            LogUtil.eThrowable(TAG, "关闭系统蓝牙的结果:" + callbackData.isSuccess());
                            hideLoading();
                            if (callbackData.isSuccess()) {
                                // For example, with status 1 the user taps off,
                                // systemBluetoothClose succeeds, and both bytes become 0. The
                                // switch shows off and workModeRsp.bluetoothSwitch is stored as 0.
                                mBluetoothStatus = mInitBluetoothStatus = 0;
                            } else {
                                // The two bytes only ever change together here, so this leaves the
                                // status at its confirmed value.
                                mBluetoothStatus = mInitBluetoothStatus;
                                DialogUtil.showConnectFailDialg(mDevice.deviceType, BleFunctionActivity.this);
                            }
                            mSbBleOpenOrClose.setChecked(mBluetoothStatus == 1);
                            workModeRsp.bluetoothSwitch = mBluetoothStatus;
                            SleepUtil.localWakeupLightWorkmodeRsp(workModeRsp);
                            break;
                        // 打开系统蓝牙
                        case IWakelightManager.TYPE_METHOD_SYSTEM_BLUETOOTH_OPEN:
                            LogUtil.eThrowable(TAG, "打开系统蓝牙的结果:" + callbackData.isSuccess());
                            hideLoading();
                            if (callbackData.isSuccess()) {
                                mBluetoothStatus = mInitBluetoothStatus = 1;
                            } else {
                                mBluetoothStatus = mInitBluetoothStatus;
                                DialogUtil.showConnectFailDialg(mDevice.deviceType, BleFunctionActivity.this);
                            }
                            mSbBleOpenOrClose.setChecked(mBluetoothStatus == 1);
                            workModeRsp.bluetoothSwitch = mBluetoothStatus;
                            SleepUtil.localWakeupLightWorkmodeRsp(workModeRsp);
                            break;
                        // 工作模式返回
                        case 10008:
                            // The device's report is the confirmed state. It is taken before the
                            // switches move, so their listeners see no change and send nothing.
                            if (callbackData.isSuccess()) {
                                // getResult is cast to the work-mode packet, which supplies both
                                // switch bytes at once. A failed report changes nothing.
                                Nox2Packet.WakeupLightWorkModeRsp packet = (Nox2Packet.WakeupLightWorkModeRsp) callbackData.getResult();
                                LogUtil.eThrowable(TAG, "工作模式返回状态：" + packet.bluetoothSwitch);
                                // The bytes are copied as sent, and any value other than 1 shows
                                // as off.
                                mBluetoothStatus = mInitBluetoothStatus = packet.bluetoothSwitch;
                                mBluetoothPinStatus = mInitBluthoothPinStatus = packet.bluePinSwitch;
                                mSbBleOpenOrClose.setChecked(packet.bluetoothSwitch == 1);
                                mSbBlePin.setChecked(packet.bluePinSwitch == 1);

                            }
                            break;
                        // PIN打开
                        case IWakelightManager.TYPE_METHOD_PIN_OPEN:
                            // Both PIN cases hide the loading indicator just as the Bluetooth
                            // cases do.
                            hideLoading();
                            if (callbackData.isSuccess()) {
                                LogUtil.eThrowable(TAG, "PIN打开==============" + " callbackData:" + callbackData);
                                mBluetoothPinStatus = mInitBluthoothPinStatus = 1;
                            } else {
                                // On failure the PIN switch goes back to the state it had before
                                // the confirmed dialog.
                                mBluetoothPinStatus = mInitBluthoothPinStatus;
                                DialogUtil.showConnectFailDialg(mDevice.deviceType, BleFunctionActivity.this);
                            }
                            mSbBlePin.setChecked(mBluetoothPinStatus == 1);
                            workModeRsp.bluePinSwitch = mBluetoothPinStatus;
                            SleepUtil.localWakeupLightWorkmodeRsp(workModeRsp);
                            break;
                        // PIN关闭
                        case IWakelightManager.TYPE_METHOD_PIN_CLOSE:
                            hideLoading();
                            if (callbackData.isSuccess()) {
                                LogUtil.eThrowable(TAG, "PIN关闭==============" + " callbackData:" + callbackData);
                                mBluetoothPinStatus = mInitBluthoothPinStatus = 0;
                            } else {
                                mBluetoothPinStatus = mInitBluthoothPinStatus;
                                DialogUtil.showConnectFailDialg(mDevice.deviceType, BleFunctionActivity.this);
                            }
                            mSbBlePin.setChecked(mBluetoothPinStatus == 1);
                            // This keeps the cached record's PIN byte in step with the confirmed
                            // value.
                            workModeRsp.bluePinSwitch = mBluetoothPinStatus;
                            SleepUtil.localWakeupLightWorkmodeRsp(workModeRsp);
                            break;

                    }

                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view fields through the injector's reset, which runs after the base class's
        // own teardown.
        ButterKnife.reset(this);
    }

    @Override
    public void finish() {
        // Only the Bluetooth status is put in the result, never the PIN status. Because finish is
        // overridden, the header back button and every other finish path all return it.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_STATUS, mBluetoothStatus);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
    }

}
