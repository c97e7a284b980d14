/*
 * Home screen that shows controls for one saved Bluetooth device, or two rows for adding a device.
 * On creation it binds the views and starts an update check, and the check's callback may show an
 * upgrade dialog. Each onResume reloads the device saved as JSON in preferences and copies it into
 * a BleDevice. It then sets the header title and right icon and puts in the control fragment for
 * that device type. With nothing saved, only the add-device rows are available, and back has to be
 * pressed twice within three seconds to close all activities.
 */
package com.renledex.xiangshui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.utils.FragmentManager;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devices.activitys.Nox2IntroduceActivity;
import com.renledex.xiangshui.devices.activitys.SearchBleDeviceActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity2 extends BaseActivity {

    @InjectView(R.id.main_fl_content)
    FrameLayout mMainFlContent;
    @InjectView(R.id.common_header)
    CommonHeadView mCommonHeadView;

    @InjectView(R.id.rl_sa_4)
    RelativeLayout mRelayoutSa;

    @InjectView(R.id.rl_wake_up_light)
    RelativeLayout mRelayoutWakeUpLight;

    private FragmentManager fragmentManager;

    private CheckUpdateCallback checkUpdateCallback;

    //业务相关
    // 记录当前选中的设备
    private BleDevice device;

    /**
     * Holds the activity weakly and returns early once that activity is gone or no longer alive.
     */
    private class CheckUpdateCallback implements SleepCallBack {

        // 使用弱引用的变量引用Activity
        WeakReference<BaseActivity> mActivityReference;

        CheckUpdateCallback(BaseActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void sleepCallBack(int result, Object obj) {
            final BaseActivity activity = mActivityReference.get();
            if (activity == null) {
                return;
            }
            // Only result 0 continues. Any other result leaves the screen without a dialog.
            if (0 != result) {
                return;
            }
            if (!ActivityUtil.isActivityAlive(activity)) return;
            // An ignored version is stored as a float that reads 0 when never set. The dialog
            // shows only when a newer version exists and its code differs from that value: after
            // the user ignores 12, a check that finds 12 stays silent, while one that finds 13
            // shows the dialog again.
            float ignorVer = mSp.getFloat("old_ignor_app_version", 0);
            if (GlobalInfo.appVerInfo.hasNewVersion() && GlobalInfo.appVerInfo.newVerCode != ignorVer) {
                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        // app升级
                        DialogUtil.showLiuLiangDialogIfNeed(activity, new DialogUtil.LiuliangOperation() {
                            @Override
                            public void onConfirm() {
                                LogUtil.logTemp(TAG + "开始下载升级APP");
                                Intent intent = new Intent(mContext, UpgradeActivity.class);
                                startActivity4I(intent);
                            }

                            @Override
                            public void onCancel() {
                                LogUtil.logTemp(TAG + "APP 升级 onCancel");
                            }
                        });

                    }

                    @Override
                    public void onIgnor() {
                        // commit writes synchronously, so the ignored version is stored before the
                        // next check reads it.
                        mSp.edit().putFloat("old_ignor_app_version",
                                GlobalInfo.appVerInfo.newVerCode).commit();
                        LogUtil.logTemp(TAG + "APP 升级 onIgnor");
                    }

                    @Override
                    public void onClose() {
                        LogUtil.logTemp(TAG + "APP 升级 onClose");
                    }

                };
                UpgradeDialog upgradeDialog = new UpgradeDialog(mContext, (short) -1);
                upgradeDialog.setOperationListener(listener);
                upgradeDialog.show();
                GlobalInfo.mClickedCloseUpdate = true;
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main2);
        ButterKnife.inject(this);
        fragmentManager = FragmentManager.getInstance();
        checkUpdateCallback = new CheckUpdateCallback(this);
        // Runs once per creation, not on each resume.
        CheckUpdateUtil.checkUpdate(checkUpdateCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from device search picks up a newly saved device
        // and rebuilds the fragment. The listeners set again each time replace the earlier ones.
        initData();
        initUI();
        initEvent();
    }

    private void initEvent() {
        mRelayoutSa.setOnClickListener(this);
        mRelayoutWakeUpLight.setOnClickListener(this);
    }

    private void initUI() {
        mCommonHeadView.setLeftListener(new CommonHeadView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                showMore();
            }
        });
        mCommonHeadView.setRightListener(new CommonHeadView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                go2UserIntroduce();
            }
        });
    }

    private void initData() {
        String devicesJson = mSp.getString("key_device_infos", null);
        Device tempDevice = null;
        if (!TextUtils.isEmpty(devicesJson)) {
            Gson gson = new Gson();
            // Gson maps JSON keys onto Device fields by name. A missing or empty string skips
            // parsing and is treated as a first install.
            tempDevice = gson.fromJson(devicesJson, Device.class);
        }
        LogUtil.eThrowable(TAG, "initData============== tempDevice:" + tempDevice);
        if (tempDevice == null) {
            // 首次安装
            mCommonHeadView.setRightIconVisiable(false);
        } else {
            mCommonHeadView.setRightIconVisiable(true);
            configDevice(tempDevice);
            initDeviceTitle();
            fillFragment();
        }
    }

    private void initDeviceTitle() {
        // Types 23 and 24 share one title and 29 gets the wake-up title. Any other type leaves the
        // header title unchanged.
        if (device.deviceType == 23 || device.deviceType == 24) {
            mCommonHeadView.setTitle(getString(R.string.sa1001_4_name));
        } else if (device.deviceType == 29) {
            mCommonHeadView.setTitle(getString(R.string.device_name_wakeup));
        }
    }

    /**
     * 配置当前要操作的设备
     *
     * @param tempDevice
     */
    private void configDevice(Device tempDevice) {
        // The JSON is parsed as a plain Device, so each field is copied into a new BleDevice,
        // which the fragment and the intro screen then use.
        device = new BleDevice();
        device.address = tempDevice.address;
        device.autoStart = tempDevice.autoStart;
        device.collectStatus = tempDevice.collectStatus;
        device.deviceId = tempDevice.deviceId;
        device.deviceName = tempDevice.deviceName;
        device.deviceSupportType = tempDevice.deviceSupportType;
        device.deviceType = tempDevice.deviceType;
        device.isHelper = tempDevice.isHelper;
        device.isMonitor = tempDevice.isMonitor;
        device.isWakupor = tempDevice.isWakupor;
        device.material = tempDevice.material;
        device.versionCode = tempDevice.versionCode;
        device.deviceChannel = tempDevice.deviceChannel;
        device.versionName = tempDevice.versionName;
    }

    private void fillFragment() {
        if (device != null) {
            // setDevice runs before the replace, so the fragment already has its device when it is
            // attached.
            ControlSettingBaseFragment fragment = fragmentManager.getFragmentByDeviceType(device.deviceType);
            fragment.setDevice(this, device);
            fillFragment(fragment);
        }
    }

    public void fillFragment(ControlSettingBaseFragment fragment) {
        android.app.FragmentManager manager = getFragmentManager();
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, but that change is then not restored.
        manager.beginTransaction().replace(R.id.main_fl_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Each row starts device search with a fixed type: 24 from the SA row and 29 from the
        // wake-up light row.
        switch (v.getId()) {
            case R.id.rl_sa_4:
                // 点了控制SA1001-4
                go2AddDevice((short) 24);
                break;
            case R.id.rl_wake_up_light:
                // 点了控制智能唤醒灯
                go2AddDevice((short) 29);
            default:
                break;
        }
    }

    /**
     * 进去用户集成页面
     */
    private void go2UserIntroduce() {
        Intent intent = new Intent(this, Nox2IntroduceActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("deviceType", device.deviceType);
        startActivity(intent);
    }

    /**
     * 更多
     */
    private void showMore() {
        startActivity(MoreActivity.class);
    }


    /**
     * 添加设备
     */
    private void go2AddDevice(short deviceType) {
        Intent intent = new Intent(MainActivity2.this, SearchBleDeviceActivity.class);
        // Put as a short, so the receiving screen has to read it as a short extra.
        intent.putExtra("deviceType", deviceType);
        startActivity4I(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is always consumed here. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 双击退出函数
     */
    private static Boolean isExit = false;

    private void exitBy2Click() {
        Timer tExit;
        // The first press sets the flag and shows a hint, and a Timer thread clears the flag 3000
        // ms later. A second press inside that window closes every activity: presses at 0 s and 2
        // s exit, while presses at 0 s and 4 s only show the hint again.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, getString(R.string.once_more_exit_app), Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 3000); // 3秒后重置退出标记
        } else {
            mApp.popAllActivity();
            overridePendingTransition(R.anim.mydialog_anim_in, R.anim.mydialog_anim_out);
        }
    }

}
