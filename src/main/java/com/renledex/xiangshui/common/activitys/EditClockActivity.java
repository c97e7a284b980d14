/*
 * Lets the user change a wake-up light alarm's time, sound and light switch, then save it to a
 * device or preview it there. init loads the synced alarm and clones it as a baseline. It then
 * fills the hour, minute and AM/PM wheels, whose listeners write straight into mSceneAlarmClock.
 * onResume registers mCallback with the device manager and onPause removes it; replies for save,
 * preview and stop-preview come back through it on the UI thread. Leaving runs checkBeforeExit,
 * which commits the wheels, converts the hour to 24-hour form and compares the alarm with the
 * baseline to exit, prompt or save.
 */
package com.renledex.xiangshui.common.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.common.views.CommonDialog;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.SuccessListner;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.interfs.IAlarmManager;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IWakelightManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.MusicUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

public class EditClockActivity extends BaseActivity implements SlipButton.OnCheckChangedListener {
    /**
     * Message codes for mHandler. The save-prompt code is 2 so that it stays apart from the save
     * results 0 and 1.
     */
    private static final int MSG_SEND_SAVE_DIALOG = 2;
    /**
     * Values compared with the AM/PM wheel in onAmPmItemSelectedListener and moveToTarget. They
     * are not wheel positions; the positions are 0 for AM and 1 for PM.
     */
    public static final int AM = 10000;
    public static final int PM = 10001;

    private static final int MSG_SAVE_SUCCESS = 0;
    private static final int MSG_SAVE_FAIL = 1;

    private boolean isExist = false;

    /**
     * The 24-hour setting cached by initWheelView. moveToTarget uses it to decide how to read the
     * hour wheel, while the other methods ask TimeUtill again.
     */
    private boolean is24;

    private Device mAlarmDevice;
    /**
     * The alarm being edited. The wheel listeners, the music picker result and the light switch
     * all write into it.
     */
    private SceneAlarmClock mSceneAlarmClock;
    /**
     * A clone taken before any edit. checkBeforeExit compares it with mSceneAlarmClock to decide
     * whether anything has to be saved.
     */
    private SceneAlarmClock mInitSceneAlarmClock;

    private IWakelightManager mWakeLightManager;
    /**
     * True while the device reports a running preview. It decides whether the preview button
     * starts or stops a preview, and onDestroy uses it to stop a preview still running.
     */
    private boolean mIsInPreviewing;

    /**
     * Flags that remember which preview request to send once a pending connectDevice() finishes;
     * mCallback sends it when the device is connected.
     */
    private boolean mConnectedEnterPreviewMode, mConnectedStopPreview, mConnectedPreview;

    /**
     * Handles save outcomes and the save prompt on the main thread. Success closes the screen.
     * Failure first asks to turn Bluetooth on if it is off, and otherwise offers a retry.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_SAVE_DIALOG:
                    isExist = true;
                    // The dialog is shown only while the activity is still alive.
                    if (ActivityUtil.isActivityAlive(EditClockActivity.this)) {
                        showCheckDialog();
                    }
                    break;
                case MSG_SAVE_SUCCESS:
                    hideLoading();
                    finish();
                    break;
                case MSG_SAVE_FAIL:
                    if (ActivityUtil.isActivityAlive(EditClockActivity.this)) {
                        hideLoading();
                        // When Bluetooth is off, the system enable request replaces the failure
                        // dialog; its result comes back under BleHelper.REQCODE_OPEN_BT.
                        if (!BluetoothUtil.isBluetoothEnabled()) {
                            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
                        } else {
                            showDialogSaveFail();
                        }
                    }
                    break;

            }
        }
    };

    private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int index) {
            // Minute wheel positions equal minutes, because its adapter runs from 0 to 59.
            mSceneAlarmClock.startMinute = index;
        }
    };

    /**
     * 选中第几个表盘数
     */
    int item;
    /**
     * newItem is the current half of the day, 0 for AM and 1 for PM, while item keeps the half the
     * screen opened with. checkBeforeExit works from newItem.
     */
    int newItem;
    /**
     * The previous hour wheel index, passed to SleepUtil.ScrollAPM together with newItem on each
     * hour selection.
     */
    private int lastPosition;

    private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int index) {
            // The raw wheel index is stored here. In 12-hour mode, checkBeforeExit later shifts it
            // by the chosen half of the day.
            mSceneAlarmClock.startHour = index;
            //设置上下午
            if (TimeUtill.HourIs24() == false) {

                // ScrollAPM may report a change of half through the callback, and setTime then
                // moves startHour into that half.
                SleepUtil.ScrollAPM(index, lastPosition, newItem, mAPM, new SleepUtil.changeTime() {
                    @Override
                    public void changeTime(boolean status) {
                        setTime(status);
                    }
                });
                // Kept so that the next hour selection is compared against this one.
                lastPosition = index;
            }
        }
    };

    /**
     * Moves startHour into the half of the day given by isAm (true means AM) and records that half in
     * newItem. For example, AM with startHour 15 gives 3 and newItem 0. PM with startHour 3 gives
     * 15 and newItem 1.
     */
    private void setTime(boolean isAm) {
        if (isAm == true) {
            // In the AM branch hour 12 stays 12; checkBeforeExit later maps it to 0.
            if (mSceneAlarmClock.startHour > 12) {
                mSceneAlarmClock.startHour = mSceneAlarmClock.startHour - 12;
            }
            newItem = 0;
        } else {
            if (mSceneAlarmClock.startHour < 12) {
                mSceneAlarmClock.startHour = mSceneAlarmClock.startHour + 12;
            }
            newItem = 1;
        }
    }

    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int value) {
            // The wheel gives its value, the AM or PM sentinel, not its position.
            boolean isAM = value == AM;
            setTime(isAM);
        }
    };

    /**
     * Receives connection changes and device replies for the opened device. Once connected, it
     * sends the one preview request that previewOrStopPreview queued, and clears that flag so the
     * request goes out only once.
     */
    private BaseCallback mCallback = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager iDeviceManager, String sender, CONNECTION_STATE connection_state) {
            if (connection_state == CONNECTION_STATE.CONNECTED) {
                // If both flags were set, preview is sent before stop-preview.
                if (mConnectedPreview) {
                    mConnectedPreview = false;
                    mWakeLightManager.alarmPreview(mSceneAlarmClock);
                } else if (mConnectedStopPreview) {
                    mConnectedStopPreview = false;
                    mWakeLightManager.alarmStopPreview(mSceneAlarmClock);
                }
            }
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            LogUtil.e(TAG, "===闹钟预览回调==：" + callbackData);
            // The reply is handled on the UI thread because it changes views and shows dialogs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtil.isActivityAlive(EditClockActivity.this)) {
                        return;
                    }
                    //保存闹钟
                    if (callbackData.getType() == IAlarmManager.TYPE_METHOD_ALARM_UPDATE) {
                        hideLoading();
                        if (callbackData.isSuccess()) {
                            mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                        } else {
                            // Error code 12 shows a warning instead of going through the retry
                            // flow; previewResult treats the same code the same way.
                            if (12 == callbackData.getErrorCode()) {
                                showConfigModeTips(getString(R.string.alarm_invalid_reminder));
                            } else {
                                mHandler.sendEmptyMessage(MSG_SAVE_FAIL);
                            }
                        }
                        //闹钟预览
                    } else if (callbackData.getType() == IAlarmManager.TYPE_METHOD_ALARM_PREVIEW) {
                        LogUtil.e(TAG, "===闹钟预览回调==：" + callbackData.isSuccess());
                        previewResult(callbackData.isSuccess(), callbackData.getErrorCode());

                        //闹钟取消预览
                    } else if (callbackData.getType() == IAlarmManager.TYPE_METHOD_ALARM_STOP_PREVIEW) {
                        stopPreviewResult(callbackData.isSuccess());
                    }
                }
            });
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        // Views must be injected before the init steps run, since those steps read the wheels and
        // setting items. initData must also run before initView, which reads mSceneAlarmClock.
        setContentView(R.layout.activity_phone_edit_clock);
        ButterKnife.inject(this);

        initIntent();
        initData();
        initView();
        initEvent();
    }

    private void initIntent() {
        mAlarmDevice = (Device) getIntent().getSerializableExtra("extra_device");
        LogUtil.e(TAG, "===mAlarmDevice==：" + mAlarmDevice);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is fetched and the callback registered on every resume, matching the
        // unregister in onPause.
        initManager();

        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                checkBeforeExit(true);
            }
        });
    }

    private void initManager() {
        // When this is null, previewOrStopPreview and checkBeforeExit skip their device calls.
        mWakeLightManager = (IWakelightManager) DeviceManager.getManager(this, mAlarmDevice);
        if (mWakeLightManager != null) {
            mWakeLightManager.registCallBack(mCallback, TAG);
        }
    }

    private void initData() {
        //获取同步过的闹钟
        mSceneAlarmClock = SleepUtil.getWakeupLightAlarm();
        // The clone is the baseline for detecting changes, so it is taken before any listener can
        // touch mSceneAlarmClock.
        mInitSceneAlarmClock = BeanUtil.cloneTo(mSceneAlarmClock);
        LogUtil.eThrowable(TAG, "initData========= mSceneAlarmClock:" + mSceneAlarmClock);
    }

    /**
     * 默认闹铃用SelectMusic2Activity.musicIds[0]
     */
    private void initToDefaultAlarmMusic() {
        mSceneAlarmClock.setMusicSeqid(Integer.valueOf(SelectMusic2Activity.musicIds[0]));
        mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
        mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(Integer.valueOf(SelectMusic2Activity.musicIds[0]));
    }

    private void initEvent() {
        mSIMusic.setOnClickListener(this);
        mSITime.setOnClickListener(this);
        // The activity itself handles these clicks in onClick and the light switch in
        // onCheckChanged.
        mWake.setOnChangedListener(this);
        mClcokPreView.setOnClickListener(this);

        // The back arrow asks before saving a change, while the right header button saves without
        // asking.
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                checkBeforeExit(true);
            }
        });
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {

            @Override
            public void onRightClick(View v) {
                checkBeforeExit(false);
            }
        });
    }

    @InjectView(R.id.hour)
    WheelView mHour;
    @InjectView(R.id.minute)
    WheelView mMin;
    @InjectView(R.id.apm)
    WheelView mAPM;
    @InjectView(R.id.phone_edit_clock_music)
    SettingItem mSIMusic;
    @InjectView(R.id.close_clock_suggestion)
    SettingItem mSITime;
    @InjectView(R.id.sb_wake_up_later)
    SlipButton mWake;
    @InjectView(R.id.bt_clock_preview)
    Button mClcokPreView;


    private void initView() {
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {

            @Override
            public void onRightClick(View v) {
                checkBeforeExit(false);
            }
        });
        initWheelView();

        // Any nonzero light intensity counts as on; onCheckChanged writes back 100 or 0.
        mWake.setChecked(mSceneAlarmClock.getLightIntensity() == 0 ? false : true);

        int musicId = mSceneAlarmClock.musicFromConfig.id;
        // MusicUtil.getMusicName turns the stored music id into an index into
        // SelectMusic2Activity.musicNames.
        mSIMusic.setSubTitle(getString(SelectMusic2Activity.musicNames[MusicUtil.getMusicName(musicId)]));
    }


    private void initWheelView() {
        //是否使用24小时制
        is24 = TimeUtill.HourIs24();
        int[] apm = getAPM();
        int index = 0;
        //读取保存的设置，存在则使用原有设定，否则使用默认设定
        int hour = mSceneAlarmClock.getHour();
        lastPosition = hour;
        int min = mSceneAlarmClock.getMinute();

        // In 12-hour mode, index starts as the half of the day of the saved time: 0 for AM, 1 for
        // PM.
        if (is24 == false) {
            if (TimeUtill.isAM(hour, min)) {
                index = 0;
            } else {
                index = 1;
            }
        }
        // A half saved under TAG by checkBeforeExit overrides the computed one; the computed value
        // is only the default when nothing is stored.
        item = mSp.getInt(TAG, index);
        newItem = item;

        // The hour is reduced modulo 24 before it is mapped to a wheel position.
        hour = hour % 24;
        if (is24 == true) {
            mHour.setCurrentItem(hour);
        } else if (hour == 0 || hour == 12 || hour == 24) {
            mHour.setCurrentItem(11);
        } else if (hour < 12) {
            mHour.setCurrentItem(hour - 1);
        } else {
            mHour.setCurrentItem(hour - 12 - 1);
        }

        mHour.setTextSize(20);

        mHour.setCyclic(true);
        mHour.setOnItemSelectedListener(onHourItemSelectedListener);


        mMin.setCurrentItem(min);
        mMin.setAdapter(new NumericWheelAdapter(0, 59));
        mMin.setTextSize(20);
        mMin.setCyclic(true);
        mMin.setOnItemSelectedListener(onMiniteItemSelectedListener);


        mAPM.setCurrentItem(item);
        // The AM/PM wheel is built from the getAPM values and does not wrap, unlike the hour and
        // minute wheels.
        mAPM.setAdapter(new NumericWheelAdapter(apm, 0));
        mAPM.setTextSize(20);
        mAPM.setCyclic(false);
        mAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);


        //比例
        if (is24 == true) {
            // The hour adapter range follows the mode, 0 to 23 or 1 to 12, matching the positions
            // chosen above. The AM/PM wheel is hidden in 24-hour mode.
            mHour.setAdapter(new NumericWheelAdapter(0, 23));
            mHour.setRate(1.25f);
            mMin.setRate(0.5f);
            mAPM.setVisibility(View.GONE);
        } else {
            mHour.setAdapter(new NumericWheelAdapter(1, 12));
            mHour.setRate(1.5f);
            mMin.setRate(1.0f);
            mAPM.setRate(0.5f);
            mAPM.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for back, so the default back handling is skipped and
        // checkBeforeExit decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_edit_clock_music:
                // A Music that describes the current alarm sound is handed to the picker, with its
                // volume taken from the alarm.
                Music music = new Music();
                music.musicType = Music.MusicType.ALARM;
                music.musicFrom = Music.MusicFrom.LOCAL;
                music.musicFromConfig = music.getMusicFromConfig(mSceneAlarmClock.musicFromConfig.id);
                music.musicFromConfig.id = mSceneAlarmClock.musicFromConfig.id;
                music.voloume = (byte) mSceneAlarmClock.getVolum();

                Intent intent = new Intent(mContext, SelectMusic2Activity.class);
                intent.putExtra("extra_device_type", mSceneAlarmClock.getDeviceType());
                intent.putExtra("music", music);
                intent.putExtra("extra_device", mAlarmDevice);
                // Request code 1017 is matched in onActivityResult to read the chosen music back.
                startActivity4Result(intent, 1017);
                break;
            case R.id.close_clock_suggestion:
                Intent i = new Intent(mContext, CloseClockSateActivity.class);
                startActivity(i);
                break;
            case R.id.bt_clock_preview:
                previewOrStopPreview();
                break;

        }

    }

    /**
     * 闹钟预览和停止预览
     */
    private void previewOrStopPreview() {
        LogUtil.e(TAG, "previewOrStopPreview=================== mNoxManager:" + mWakeLightManager + "mSceneAlarmClock:" + mSceneAlarmClock);
        LogUtil.e(TAG, "previewOrStopPreview=================== mNoxManager.getConnectionState():" + (mWakeLightManager != null ? mWakeLightManager.getConnectionState() : null));

        // The loading view stays until previewResult or stopPreviewResult hides it when the device
        // replies.
        showLoading();
        if (mWakeLightManager != null) {
            //如果已经连接，就直接发送请求，否则先连接
            if (mWakeLightManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                if (mIsInPreviewing) {
                    mWakeLightManager.alarmStopPreview(mSceneAlarmClock);
                } else {
                    mWakeLightManager.alarmPreview(mSceneAlarmClock);
                }
            } else {
                // When the device is not connected, the request is queued by flag and mCallback
                // sends it once the connection comes up.
                mWakeLightManager.connectDevice();
                if (mIsInPreviewing) {
                    mConnectedStopPreview = true;
                } else {
                    mConnectedPreview = true;
                }
            }
        }
    }

    /**
     * 设置音乐返回
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //设置音乐返回
        if (resultCode == RESULT_OK && requestCode == 1017) {
            Music music = (Music) data.getSerializableExtra("music");
            Log.e(TAG, "onActivityResult=================== music = " + music);
            mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(music.musicFromConfig.id);
            mSceneAlarmClock.setVolum(music.voloume);

            int musicId = music.musicFromConfig.id;

            mSIMusic.setSubTitle(getString(SelectMusic2Activity.musicNames[MusicUtil.getMusicName(musicId)]));
        }
    }


    /**
     * 预览结果
     *
     * @param isSuccess
     */
    private void previewResult(boolean isSuccess, int status) {
        hideLoading();
        // The button label follows the device's answer: on success it becomes the stop action.
        mIsInPreviewing = isSuccess;
        if (isSuccess) {
            //预览成功
            mClcokPreView.setText(getString(R.string.alarm_preview_stop));
        } else {
            mClcokPreView.setText(getString(R.string.alarm_preview));

            // Error 12 shows the same warning as a rejected save. Any other failure shows the
            // device's connection-failure dialog.
            if (12 == status) {
                showConfigModeTips(getString(R.string.alarm_invalid_reminder));
            } else {
                DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, this);
            }
        }
    }

    private void showConfigModeTips(String content) {
        if (ActivityUtil.isActivityAlive(this)) {
            // The warning has only an OK action, and its listener does nothing.
            DialogUtil.showWarningType(this, content, getString(R.string.ok), false, new SuccessListner() {
                @Override
                public void optSuccess() {

                }
            });
        }
    }

    /**
     * 停止预览结果
     *
     * @param isSuccess
     */
    private void stopPreviewResult(boolean isSuccess) {
        // A failed stop leaves the preview treated as running, so the button keeps its stop label
        // and the next tap tries to stop again.
        if (isSuccess) {
            hideLoading();
            mIsInPreviewing = false;
            mClcokPreView.setText(getString(R.string.alarm_preview));
        } else {
            hideLoading();
            mIsInPreviewing = true;
            mClcokPreView.setText(getString(R.string.alarm_preview_stop));
            DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, this);
        }
    }

    /**
     * goBack true asks whether to save; false saves straight away. In both cases moveToTarget
     * first pushes each wheel's current position into the alarm.
     */
    private void checkBeforeExit(boolean goBack) {
        moveToTarget();
        // In 12-hour mode, startHour becomes a 24-hour value: PM adds 12, then 24 becomes 12 and
        // 12 becomes 0. For example, PM with 12 gives 24 and then 12, AM with 12 gives 0, and PM
        // with 7 gives 19.
        if (TimeUtill.HourIs24() == false) {
            if (newItem == item) {
                if (newItem == 1) {
                    mSceneAlarmClock.startHour = mSceneAlarmClock.startHour + 12;
                }
            } else {
                if (newItem == 1) {
                    mSceneAlarmClock.startHour = mSceneAlarmClock.startHour + 12;
                }
            }
            if (mSceneAlarmClock.startHour == 24) {
                mSceneAlarmClock.startHour = 12;
            } else if (mSceneAlarmClock.startHour == 12) {
                mSceneAlarmClock.startHour = 0;
            }
            // The half of the final hour is stored under TAG, and initWheelView reads it next time
            // as the AM/PM wheel's start position.
            if (mSceneAlarmClock.startHour < 12) {
                mSp.edit().putInt(TAG, 0).commit();
            } else if (mSceneAlarmClock.startHour >= 12) {
                mSp.edit().putInt(TAG, 1).commit();
            }
            if (mSceneAlarmClock.startHour > 24) {
                mSceneAlarmClock.startHour = mSceneAlarmClock.startHour - 12;
            }
        }
        LogUtil.eThrowable(TAG, "checkBeforeSave============ mInitSceneAlarmClock:" + mInitSceneAlarmClock + "   mSceneAlarmClock:" + mSceneAlarmClock);

        // The alarm's equals decides whether anything changed. If nothing did, the screen closes
        // without prompting or saving.
        if (mInitSceneAlarmClock.equals(mSceneAlarmClock)) {
            super.finish();
        } else {
            // A changed alarm is switched on before it is saved.
            mSceneAlarmClock.setIsOpen(1);
            if (goBack) {
                mHandler.sendEmptyMessage(MSG_SEND_SAVE_DIALOG);
            } else {
                // The loading view stays until mCallback gets the update reply, which closes the
                // screen on success.
                showLoading();
                LogUtil.eThrowable(TAG, "saveConfig=============== mSceneAlarmClock:" + mSceneAlarmClock);
                if (mWakeLightManager != null) {
                    // The device id is copied in as a string just before the update is sent.
                    mSceneAlarmClock.setDeviceId(String.valueOf(mAlarmDevice.deviceId));
                    mWakeLightManager.alarmUpdate(mSceneAlarmClock);
                }
            }

        }
    }

    /**
     * 显示保存失败的对话框
     */
    private void showDialogSaveFail() {
        // The left button gives up and closes the screen. The right button retries by running
        // checkBeforeExit(false), which sends the update again.
        DialogUtil.showSaveAndNetDialog(this, getString(R.string.save_data_fail),
                getString(R.string.device_w_ble_connect_failed_tip, SleepUtil.getDeviceTypeName(mAlarmDevice.deviceType)),
                getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                    @Override
                    public void leftButton(CommonDialog commonDialog) {
                        super.leftButton(commonDialog);
                        commonDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void rightButton(CommonDialog commonDialog) {
                        super.rightButton(commonDialog);
                        commonDialog.dismiss();
                        checkBeforeExit(false);
                    }
                });
    }

    /**
     * 弹出询问是否保存的提示
     */
    private void showCheckDialog() {
        // Declining closes the screen without saving. Accepting sends the update and waits for the
        // reply in mCallback.
        DialogUtil.showSaveAndNetDialog(this, getString(R.string.save_change), getString(R.string.btn_no),
                getString(R.string.save), new DialogUtil.AlertDialogListener() {
                    @Override
                    public void leftButton(CommonDialog commonDialog) {
                        super.leftButton(commonDialog);
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void rightButton(CommonDialog commonDialog) {
                        super.rightButton(commonDialog);
                        mSceneAlarmClock.setDeviceId(String.valueOf(mAlarmDevice.deviceId));
                        mWakeLightManager.alarmUpdate(mSceneAlarmClock);
                        showLoading();
                    }
                });
    }

    @Override
    public void onCheckChanged(SlipButton slipButton, boolean isChecked) {
        // Only the light switch is handled here; it sets the intensity to 100 or 0.
        switch (slipButton.getId()) {
            case R.id.sb_wake_up_later:
                if (isChecked) {
                    mSceneAlarmClock.setLightIntensity(100);
                } else {
                    mSceneAlarmClock.setLightIntensity(0);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This matches the registration done in initManager on each resume.
        if (mWakeLightManager != null) {
            mWakeLightManager.unRegistCallBack(mCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        // A preview still running on the device is stopped when the screen is destroyed.
        if (mWakeLightManager != null && mIsInPreviewing) {
            mWakeLightManager.alarmStopPreview(mSceneAlarmClock);
        }
    }

    /**
     * Feeds each wheel's current position through its listener, as if the user had just picked it,
     * so that mSceneAlarmClock matches what the wheels show.
     */
    private void moveToTarget() {
        if (mMin != null) {
            mMin.setCurrentItem(mMin.getCurrentItem());
            onMiniteItemSelectedListener.onItemSelected(mMin.getCurrentItem());
            mMin.clearAnimation();
        }
        if (mHour != null) {

            mHour.clearAnimation();
            if (is24 == true) {
                mHour.setCurrentItem(mHour.getCurrentItem());

            } else {
                mHour.setCurrentItem(mHour.getCurrentItem() - 1);
            }
            onHourItemSelectedListener.onItemSelected(mHour.getCurrentItem());
        }
        if (mAPM != null && is24 == false) {
            if (mAPM.getCurrentItem() == AM) {
                mAPM.setCurrentItem(0);
            } else {
                mAPM.setCurrentItem(1);
            }
            onAmPmItemSelectedListener.onItemSelected(mAPM.getCurrentItem());
            mAPM.clearAnimation();
        }
    }
}
