/*
 * Shows a settings screen for the saved device and the app. It decodes the last device from shared
 * preferences as JSON, fills rows with the device name, the app version and the upgrade state, and
 * sends taps to device switching, license viewing or app upgrade. init must set the content view
 * before ButterKnife.inject binds views. initData must run before initUI because initUI reads the
 * device field to decide whether the device rows are shown. The injected fields are
 * package-visible so the generated injector can assign them, and onDestroy releases them.
 */
package com.renledex.xiangshui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

public class MoreActivity extends BaseActivity {

    /**
     * Device decoded in initData. When it is null, the device rows keep their layout visibility
     * and changeDevice does nothing.
     */
    private Device device;
    @InjectView(R.id.common_header)
    CommonHeadView mCommonHeadView;
    @InjectView(R.id.setting_item_device_id)
    SettingItem mSettingItemDeviceId;
    @InjectView(R.id.setting_item_change_device)
    SettingItem mSettingItemChangeDevice;
    @InjectView(R.id.setting_item_use_license)
    SettingItem mSettingItemUseLicense;
    @InjectView(R.id.setting_item_app_upgrade)
    TextView mSettingItemAppUpgrade;
    @InjectView(R.id.tv_app_version_info)
    TextView mTvAppVersion;
    @InjectView(R.id.rl_app_upgrade)
    RelativeLayout mRelativeLayout;
    @InjectView(R.id.bt_app_upgrad_info)
    TextView mTVUpgrade;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_more);
        ButterKnife.inject(this);
        initData();
        initUI();
    }

    private void initData() {
        // mSp comes from BaseActivity; a null or empty stored string both leave device null, and
        // any other text is mapped by Gson onto Device.
        String deviceInfo = mSp.getString("key_device_infos", null);
        if (!TextUtils.isEmpty(deviceInfo)) {
            Gson gson = new Gson();
            device = gson.fromJson(deviceInfo, Device.class);
        } else {
            device = null;
        }
    }

    private void initUI() {
        mCommonHeadView.setRightIconVisiable(false);
        mCommonHeadView.setLeftListener(new CommonHeadView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        mSettingItemDeviceId.setTitleColor(getResources().getColor(R.color.COLOR_3));
        mSettingItemChangeDevice.setTitleColor(getResources().getColor(R.color.COLOR_3));
        mSettingItemUseLicense.setTitleColor(getResources().getColor(R.color.COLOR_3));
        mSettingItemAppUpgrade.setTextColor(getResources().getColor(R.color.COLOR_3));
        mSettingItemDeviceId.setAccessory(0);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            mTvAppVersion.setText(getString(
                    R.string.cur_app_version, pi.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTvAppVersion.setText(getString(
                R.string.cur_app_version, GlobalInfo.appVerInfo.curVerName));
        // Only the text set by this branch stays visible: GlobalInfo's curVerName when the
        // application has filled it, otherwise the installed package's versionName. Both setText
        // calls above are overwritten.
        if (GlobalInfo.appVerInfo.curVerName == null){
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                mTvAppVersion.setText(getString(
                        R.string.cur_app_version, pi.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            mTvAppVersion.setText(getString(
                    R.string.cur_app_version, GlobalInfo.appVerInfo.curVerName));
        }

        // With a newer version, the button shows the target version name and accepts taps.
        // Otherwise it shows the newest-version text and is disabled, so onClick does not receive
        // its id in that state.
        if (GlobalInfo.appVerInfo.hasNewVersion()) {
            mTVUpgrade.setText(getString(R.string.update_to,
                    GlobalInfo.appVerInfo.newVerName));
            mTVUpgrade.setClickable(true);
            mTVUpgrade.setEnabled(true);
            mTVUpgrade.setClickable(true);
        } else {
            mTVUpgrade.setText(
                    R.string.newest_version);
            mTVUpgrade.setClickable(false);
            mTVUpgrade.setEnabled(false);
            mTVUpgrade.setClickable(false);
        }
        // The device rows are only made visible when a device was restored, and the subtitle shows
        // its stored deviceName.
        if (device != null) {
            mSettingItemDeviceId.setVisibility(View.VISIBLE);
            mSettingItemChangeDevice.setVisibility(View.VISIBLE);
            mSettingItemDeviceId.setSubTitle(device.deviceName);
        }
    }

    /**
     * Handles the three ids wired in the injector; any other id matches no case and does nothing.
     * The upgrade goes through DialogUtil.showLiuLiangDialogIfNeed, whose onConfirm opens
     * UpgradeActivity and whose onCancel only logs.
     */
    @Override
    @OnClick({R.id.setting_item_change_device, R.id.setting_item_use_license, R.id.bt_app_upgrad_info})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_item_change_device://change device
                changeDevice();
                break;
            case R.id.setting_item_use_license:
                showUseLicense();
                break;
            case R.id.bt_app_upgrad_info: //app Upgrade
                DialogUtil.showLiuLiangDialogIfNeed(this, new DialogUtil.LiuliangOperation() {
                    @Override
                    public void onConfirm() {
                        LogUtil.logTemp(TAG + "开始下载升级APP");
                        Intent i = new Intent(mContext, UpgradeActivity.class);
                        startActivity4I(i);
                    }
                    @Override
                    public void onCancel() {
                        LogUtil.logTemp(TAG + "APP 升级 onCancel");
                    }
                });
                break;
        }
    }

    /**
     * Without a saved device, nothing happens. Otherwise the device's manager is disconnected only
     * when it reports CONNECTED, then SelectDeviceActivity opens with the current deviceType under
     * "deviceType".
     */
    private void changeDevice() {
        if (device != null) {
            IDeviceManager deviceManager = DeviceManager.getManager(this, device);
            CONNECTION_STATE connectionState = deviceManager.getConnectionState();
            if (connectionState == CONNECTION_STATE.CONNECTED) {
                deviceManager.disconnect();
            }
            Intent intent = new Intent(this, SelectDeviceActivity.class);
            intent.putExtra("deviceType", device.deviceType);
            startActivity4I(intent);
        }
    }

    private void showUseLicense() {
        // Opens WebViewActivity on the URL SleepUtil builds for "terms", with the license string
        // as the title, this activity's TAG as the origin, and false for both extra_need_host and
        // extra_show.
        Intent intent = new Intent(this, WebViewActivity.class);
        String url = SleepUtil.getDescribUrl("terms");
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_need_host",false);
        intent.putExtra("extra_show", false);
        intent.putExtra("extra_from", TAG);
        intent.putExtra("extra_title", getString(R.string.license));
        startActivity4I(intent);
    }

    @Override
    protected void onDestroy() {
        // ButterKnife.reset runs the generated reset, which nulls every injected view field once
        // the activity is destroyed.
        super.onDestroy();
        ButterKnife.reset(this);
    }


}
