package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.fragment.aroma.WakeUpLightFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IWakelightManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

/**
 * Clock sleep window of the wake-up light: while it is on, the clock display is off between the
 * start and the end time. The times show only while the switch is on; tapping the start or end
 * row puts that time on the wheels. The header's
 * right button sends the window to the device; once the device accepts it, the screen returns
 * RESULT_OK with the ClockDormancyBean under WakeUpLightFragment.EXTRA_CLOCK_SLEEP.
 */
public class ClockSleepActivity extends BaseActivity {

    private SlipButton mSbSwitch;
    private View mLayoutTime;
    private TextView mTvEditing;
    private View mLayoutStartTime;
    private View mLayoutEndTime;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private WheelView mHour;
    private WheelView mMinute;
    private WheelView mAPM;

    private Device mDevice;
    private IWakelightManager mWakeLightManager;
    /** The window being edited; it is sent to the device only on save. */
    private ClockDormancyBean mClockDormancy;
    /** Whether the wheels show the start time (true) or the end time. */
    private boolean mEditStart = true;
    /**
     * Read once in init, so the wheels and labels follow the 12/24-hour setting as it was when the
     * screen opened.
     */
    private boolean is24;
    /** Hour value shown before the last hour change, for SleepUtil.ScrollAPM. */
    private int mLastHour;
    /** Set while a save waits for the device's answer. */
    private boolean mSaving;

    private OnItemSelectedListener mHourListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int value) {
            if (!is24) {
                // crossing 11 <-> 12 turns the AM/PM wheel as well
                SleepUtil.ScrollAPM(value, mLastHour, mAPM.getCurrentItem() == AM ? 0 : 1, mAPM, new SleepUtil.changeTime() {
                    @Override
                    public void changeTime(boolean isAm) {
                        // readWheels reads the half from the AM/PM wheel itself
                    }
                });
                // Updated after ScrollAPM, which compares the new hour with the one shown before.
                mLastHour = value;
            }
            // Runs after ScrollAPM, so it reads the AM/PM wheel as ScrollAPM may have turned it.
            readWheels();
        }
    };

    /** Minute and AM/PM wheels. */
    private OnItemSelectedListener mReadListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int value) {
            readWheels();
        }
    };

    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            LogUtil.eThrowable(TAG, "onStateChange============ state:" + state);
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            // The setting answers with its own type; a result that is a WakeupLightWorkModeRsp is a
            // work mode report and not the answer.
            if (cd.getType() != IWakelightManager.TYPE_METHOD_CLOCK_DORMANCY_SET || cd.getResult() instanceof Nox2Packet.WakeupLightWorkModeRsp) {
                return;
            }
            // Views and finish() are touched below, so the rest runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An answer that arrives with no save waiting, or a second answer to the same
                    // save, is ignored.
                    if (!mSaving) {
                        return;
                    }
                    mSaving = false;
                    hideLoading();
                    LogUtil.eThrowable(TAG, "clock sleep set============ cd:" + cd);
                    if (cd.isSuccess()) {
                        // The window is kept locally only after the device has accepted it.
                        SleepUtil.localClockDormancyTime(mClockDormancy);
                        Intent data = new Intent();
                        data.putExtra(WakeUpLightFragment.EXTRA_CLOCK_SLEEP, mClockDormancy);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        DialogUtil.showConnectFailDialg(mDevice.deviceType, ClockSleepActivity.this);
                    }
                }
            });
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clock_sleep);
        ButterKnife.inject(this);
        mSbSwitch = (SlipButton) findViewById(R.id.clock_sleep_switch);
        mLayoutTime = findViewById(R.id.layout_time);
        mTvEditing = (TextView) findViewById(R.id.tv_tips_set_sleep_time);
        mLayoutStartTime = findViewById(R.id.layout_start_time);
        mLayoutEndTime = findViewById(R.id.layout_end_time);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mHour = (WheelView) findViewById(R.id.hour);
        mMinute = (WheelView) findViewById(R.id.minute);
        mAPM = (WheelView) findViewById(R.id.apm);

        // The caller must pass the device under the key "extra_device".
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        mClockDormancy = SleepUtil.getClockDormancyTime();
        is24 = TimeUtill.HourIs24();

        initWheels();
        // Only flag 1 shows the switch on; any other value shows it off.
        mSbSwitch.setChecked(mClockDormancy.getFlag() == 1);
        mLayoutTime.setVisibility(mClockDormancy.getFlag() == 1 ? View.VISIBLE : View.GONE);
        showTimes();
        // The wheels start on the start time.
        editTime(true);
        initEvent();
    }

    private void initWheels() {
        if (is24) {
            mHour.setAdapter(new NumericWheelAdapter(0, 23));
            // Hour text to the right of the middle and minute text to the left, so the two wheels
            // read as one time.
            mHour.setRate(1.25f);
            mMinute.setRate(0.5f);
            mAPM.setVisibility(View.GONE);
        } else {
            mHour.setAdapter(new NumericWheelAdapter(1, 12));
            // A minDigits of 0 means no padding; WheelView shows the AM and PM values as the am
            // and pm strings.
            mAPM.setAdapter(new NumericWheelAdapter(getAPM(), 0));
            mHour.setRate(1.5f);
            mMinute.setRate(1.0f);
            mAPM.setRate(0.5f);
            // Two items, so the AM/PM wheel does not wrap around.
            mAPM.setCyclic(false);
            mAPM.setTextSize(20);
            mAPM.setOnItemSelectedListener(mReadListener);
            mAPM.setVisibility(View.VISIBLE);
        }
        mMinute.setAdapter(new NumericWheelAdapter(0, 59));
        mHour.setCyclic(true);
        mMinute.setCyclic(true);
        mHour.setTextSize(20);
        mMinute.setTextSize(20);
        mHour.setOnItemSelectedListener(mHourListener);
        mMinute.setOnItemSelectedListener(mReadListener);
    }

    private void initEvent() {
        mSbSwitch.setOnChangedListener(new SlipButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(SlipButton v, boolean checkState) {
                // Changing the switch only edits mClockDormancy; nothing reaches the device until
                // save.
                mClockDormancy.setFlag(checkState ? 1 : 0);
                // the times are edited only while the window is on
                mLayoutTime.setVisibility(checkState ? View.VISIBLE : View.GONE);
            }
        });
        mLayoutStartTime.setOnClickListener(this);
        mLayoutEndTime.setOnClickListener(this);
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_start_time:
                editTime(true);
                break;
            case R.id.layout_end_time:
                editTime(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered only between onResume and onPause.
        mWakeLightManager = (IWakelightManager) DeviceManager.getManager(this, mDevice);
        if (mWakeLightManager != null) {
            mWakeLightManager.registCallBack(mCallback, TAG);
            if (!mWakeLightManager.isConnected()) {
                mWakeLightManager.connectDevice();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLightManager != null) {
            mWakeLightManager.unRegistCallBack(mCallback);
        }
    }

    /**
     * Puts the start (true) or end time on the wheels, marks its row and names it above the
     * wheels.
     */
    private void editTime(boolean start) {
        mEditStart = start;
        mTvEditing.setText(start ? R.string.start_time : R.string.end_time);
        mLayoutStartTime.setSelected(start);
        mLayoutEndTime.setSelected(!start);
        int hour = start ? mClockDormancy.getStartHour() : mClockDormancy.getEndHour();
        int min = start ? mClockDormancy.getStartMin() : mClockDormancy.getEndMin();
        if (is24) {
            mHour.setCurrentItem(hour);
        } else {
            // position n of the 1..12 wheel shows n + 1
            mLastHour = TimeUtill.getHour12(hour);
            mHour.setCurrentItem(mLastHour - 1);
            mAPM.setCurrentItem(TimeUtill.isAM(hour, 0) ? 0 : 1);
        }
        mMinute.setCurrentItem(min);
    }

    /**
     * Copies the wheels into the time being edited.
     */
    private void readWheels() {
        int hour = mHour.getCurrentItem();
        if (!is24) {
            // Wheel value 12 gives hour 0 with AM and 12 with PM; 7 with PM gives 19.
            hour = hour % 12 + (mAPM.getCurrentItem() == AM ? 0 : 12);
        }
        int min = mMinute.getCurrentItem();
        // The wheels write to whichever time editTime selected last.
        if (mEditStart) {
            mClockDormancy.setStartHour(hour);
            mClockDormancy.setStartMin(min);
        } else {
            mClockDormancy.setEndHour(hour);
            mClockDormancy.setEndMin(min);
        }
        showTimes();
    }

    private void showTimes() {
        mTvStartTime.setText(formatTime(mClockDormancy.getStartHour(), mClockDormancy.getStartMin()));
        mTvEndTime.setText(formatTime(mClockDormancy.getEndHour(), mClockDormancy.getEndMin()));
    }

    private String formatTime(int hour, int min) {
        if (is24) {
            return TimeUtill.formatMinute(hour, min);
        }
        String unit = getString(TimeUtill.isAM(hour, min) ? R.string.am : R.string.pm);
        return TimeUtill.getHour12(hour) + ":" + StringUtil.DF_2.format(min) + unit;
    }

    /**
     * Sends the window to the device; without Bluetooth this asks to turn it on, and without a
     * connection it connects and tells the user the device is not reachable.
     */
    private void save() {
        // A true answer means the operation has been stopped and the user has already been told
        // why.
        if (DialogUtil.jugetBeforeDeviceOpt(this, mDevice.deviceType, null, null)) {
            return;
        }
        if (mWakeLightManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            // mSaving is set before sending, so an answer that arrives at once is still handled.
            mSaving = true;
            showLoading();
            mWakeLightManager.clockDormancySet(mClockDormancy);
        } else {
            // The window is not sent again by itself; the user has to save once more after the
            // reconnect.
            mWakeLightManager.connectDevice();
            DialogUtil.showConnectFailDialg(mDevice.deviceType, this);
        }
    }
}
