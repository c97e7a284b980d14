/*
 * Lets the user pick a Bluetooth LE device of the type passed in the intent, then connects to it
 * and saves it. A scan fills a deduplicated list through the found-device listener, and the
 * connection callback restores the refresh button when the scan stops. Tapping a row stops the
 * scan, picks the matching manager and starts BindTask. BindTask connects on a background thread
 * and waits on the shared lock until the callback reports a login result or a disconnect, or until
 * 18 seconds pass. On success the device is stored as JSON in shared preferences and the user
 * moves to the next screen; on failure the manager gets its previous device back and a failure
 * dialog is shown.
 */
package com.renledex.xiangshui.devices.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.renledex.xiangshui.MainActivity2;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.SuccessListner;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;

import java.util.ArrayList;
import java.util.List;

public class SearchBleDeviceActivity extends BaseActivity {
    private LayoutInflater inflater;
    private ImageView ivPic, ivRefresh;
    private ListView listView;
    private BleAdapter bleAdapter;
    private TextView tvSelectTips, tvRefresh;
    private LoadingDialog loadingDialog;
    /**
     * Read from the "deviceType" intent extra, -1 when absent; it chooses the manager, the title
     * text and the sample picture.
     */
    private short deviceType;// 设备类型
    private BleManager mManager;
    /**
     * Starts as a placeholder that only carries the type used to pick the manager; after a tap it
     * holds the chosen scan result.
     */
    private BleDevice bleDevice;
    private RotateAnimation animation;
    private View vRefresh;
    /**
     * Set true by the first scan result after a scan starts, and logged on each tap.
     */
    private boolean scaned = false;
    private Handler mHandler = new Handler();

    /**
     * The manager's device before the tap, restored by BindTask if the connection fails.
     */
    private Device tempDevice;

    /**
     * Cleared before loading is shown or a bind starts; set back to true on a disconnect for
     * device type 12.
     */
    private boolean isShowDisconnectTip = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the views that ButterKnife injected, then clears the listener field.
        ButterKnife.reset(this);
        deviceFoundListener = null;
    }

    Runnable mConnectTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            mManager.disconnect();
        }
    };

    @Override
    public void showLoading() {
        // Each loading display clears the flag first.
        isShowDisconnectTip = false;
        super.showLoading();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.log(TAG + " onItemClick pos:" + position + ",scaned:" + scaned);
            connRes = false;
            loginComplete = false;
            // The scan stops before connecting, so no more results are added to the list.
            mManager.stopScan();
            bleDevice = bleAdapter.getItem(position);
            // The manager was chosen from the intent's type; when the tapped device has another
            // type, the callback moves to a manager obtained for that device, so connection events
            // keep arriving.
            if (bleDevice.deviceType != deviceType) {
                mManager.unRegistCallBack(mCallback);
                mManager = (BleManager) DeviceManager.getManager(mContext, bleDevice);
                mManager.registCallBack(mCallback, TAG);
            }
            tempDevice = mManager.getDevice();
            mManager.setDevice(bleDevice);
            loginComplete = false;
            // Both flags were cleared above, so BindTask always calls connectDevice for this tap.
            isShowDisconnectTip = false;
            new BindTask(mContext).execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_ble);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        tvSelectTips = (TextView) findViewById(R.id.tips);
        vRefresh = findViewById(R.id.layout_refresh);
        tvRefresh = (TextView) findViewById(R.id.tv_refresh);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        listView = (ListView) findViewById(R.id.list);
        listView.setDivider(null);
    }

    public void initListener() {
        vRefresh.setOnClickListener(this);
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void initUI() {
        deviceType = getIntent().getShortExtra("deviceType", (short) -1);
        inflater = getLayoutInflater();
        LogUtil.log(TAG + " initUI dtype:" + deviceType);
        bleDevice = new BleDevice();
        bleDevice.deviceType = deviceType;
        mManager = (BleManager) DeviceManager.getManager(mContext, bleDevice);
        mManager.setDeviceListener(deviceFoundListener);
        // A full turn around the icon's centre every 2000 ms, repeated without end at constant
        // speed, used as the searching spinner.
        animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        mHeaderView.setTitle(getString(R.string.device_search, SleepUtil.getDeviceTypeName(deviceType)));
        tvSelectTips.setText(getString(R.string.tips_select_device_id, SleepUtil.getDeviceTypeName(deviceType)));
        // Only types 24 and 29 get a sample picture here; other types keep whatever the layout
        // shows.
        if (deviceType == 24) {
            ivPic.setImageResource(R.drawable.sa1001_4_pic_id);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.sa1001_4_pic_id);
        } else if (deviceType == 29) {
            ivPic.setImageResource(R.drawable.ew201b_pic_id);
            SleepUtil.MeasureIv(this, ivPic, R.drawable.ew201b_pic_id);
        }
        bleAdapter = new BleAdapter();
        listView.setAdapter(bleAdapter);
        // The first scan starts 300 ms after the screen is set up instead of at once.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scanBleDevice();
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered only while the screen is in the foreground and removed again
        // in onPause, on whichever manager is current.
        mManager.registCallBack(mCallback, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mManager.unRegistCallBack(mCallback);
    }

    private void scanBleDevice() {
        // With Bluetooth off, the system prompt to turn it on is shown instead, and
        // onActivityResult starts the scan again if the user agrees.
        if (mManager.isBluetoothOpen()) {
            scaned = false;
            // Each scan empties the list first, so only devices found by this scan are shown.
            bleAdapter.clearData();
            bleAdapter.notifyDataSetChanged();
            initSearchView();
            mManager.setDeviceListener(deviceFoundListener);
            // Starts a scan with 8000 as its limit; results arrive through deviceFoundListener,
            // and the end of the scan arrives as STOP_SCAN in mCallback.
            mManager.scan(8000);
        } else {
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logE(TAG + "  onActivityResult  requestCode:" + requestCode + "   resultCode:" + resultCode + "    data:" + data);
        if (requestCode == BleHelper.REQCODE_OPEN_BT) {// 判断是不是该activity启动的
            // RESULT_OK starts the scan; where SleepUtil.isSamsungNote3 is true, a result code of
            // 0 also counts as yes.
            if ((SleepUtil.isSamsungNote3() && resultCode == 0) || resultCode == RESULT_OK) {
                scanBleDevice();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Puts the refresh button back in its idle state once a scan has ended.
     */
    private void initRefreshView() {
        tvRefresh.setText(R.string.tips_seach_device);
        ivRefresh.clearAnimation();
        ivRefresh.setImageResource(R.drawable.bg_refresh);
    }

    private void initSearchView() {
        tvRefresh.setText(R.string.searching);
        ivRefresh.setImageResource(R.drawable.device_loading);
        ivRefresh.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (v == vRefresh) {
            scanBleDevice();
        }
    }

    private void goBack() {
        DialogUtil.showWarningType(SearchBleDeviceActivity.this, getString(R.string.device_connection_successful),
                getString(R.string.bind_success_msg, getString(R.string.app_name), getString(R.string.app_name))
                , getString(R.string.start_taste),
                true, new SuccessListner() {

                    @Override
                    public void optSuccess() {
                        // Before the new device is written, the stored value tells whether a
                        // device was saved earlier: if one was, the user goes to MainActivity2; if
                        // not, to Nox2IntroduceActivity with from set to 1 and the device type,
                        // and this screen finishes.
                        String deviceInfo = mSp.getString("key_device_infos", null);
                        LogUtil.e(TAG, "===deviceInfo==:" + deviceInfo);
                        if(!TextUtils.isEmpty(deviceInfo)){
                            mSp.edit().putString("key_device_infos",new Gson().toJson(bleDevice)).commit();
                            SearchBleDeviceActivity.this.startActivity(MainActivity2.class);
                        }else{
                            mSp.edit().putString("key_device_infos",new Gson().toJson(bleDevice)).commit();
                            Intent intent = new Intent(SearchBleDeviceActivity.this,Nox2IntroduceActivity.class);
                            intent.putExtra("from",1);
                            intent.putExtra("deviceType",bleDevice.deviceType);
                            SearchBleDeviceActivity.this.startActivity(intent);
                            SearchBleDeviceActivity.this.finish();
                        }

                    }
                }
        );
    }

    private BleManager.DeviceFoundListener deviceFoundListener = new BleManager.DeviceFoundListener() {

        @Override
        public void onDeviceFound(final BleDevice device) {
            // Scan results may arrive off the main thread, so the list is changed and redrawn on
            // the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    scaned = true;
                    bleAdapter.addBleDevice(device);
                    bleAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    class BleAdapter extends BaseAdapter {
        private List<BleDevice> list = new ArrayList<BleDevice>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public BleDevice getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are looked up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a new view is inflated only when there is none to reuse, and its
            // text views are kept in a ViewHolder tag so they are looked up once.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_reston_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvDeviceId = (TextView) convertView.findViewById(R.id.tv_deviceid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BleDevice item = getItem(position);
            holder.tvName.setText(item.modelName);
            holder.tvDeviceId.setText(item.deviceName);
            return convertView;
        }

        /**
         * Ignores a device whose address matches one already listed, so a device reported three
         * times during a scan still fills one row. The check calls equals on each listed device's
         * address.
         */
        public void addBleDevice(BleDevice bleDevice) {
            boolean exists = false;
            for (BleDevice temp : list) {
                if (temp.address.equals(bleDevice.address)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                list.add(bleDevice);
            }
        }

        public void removeTips(BleDevice tips) {
            list.remove(tips);
        }

        public List<BleDevice> getData() {
            return list;
        }

        public void clearData() {
            list.clear();
        }

        class ViewHolder {
            TextView tvName;
            TextView tvDeviceId;
        }
    }

    /**
     * The monitor BindTask waits on and the connection callbacks notify.
     */
    private final Object lock = 0;

    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, final CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChangeCallBack state:" + state);
            // Connection events are handled on the UI thread because they change views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        // For type 12 a disconnect hides the loading view, sets the tip flag and
                        // removes the timeout runnable from the handler; for any other type it
                        // wakes BindTask so it checks the state at once instead of waiting out the
                        // full 18 seconds.
                        if (bleDevice != null && bleDevice.deviceType == 12) {
                            hideLoading();
                            if(!isShowDisconnectTip){
                                isShowDisconnectTip = true;
                            }
                            mHandler.removeCallbacks(mConnectTimeoutRunnable);
                        } else {
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    } else if (state == CONNECTION_STATE.STOP_SCAN) {
                        // The scan has ended, so the spinner stops and the list is redrawn.
                        initRefreshView();
                        bleAdapter.notifyDataSetChanged();
                    } else if (state == CONNECTION_STATE.CONNECTED) {

                    }
                }
            });
        }

        @Override
        public void onDataCallback(CallbackData callbackData) {

            LogUtil.eThrowable(TAG, " cd:" + callbackData);
            switch (callbackData.getType()) {
                case 0:// 登录连接
                case 32:// 设备连接状态
                    // Both flags are set only when the manager accepts the status in the data, and
                    // the lock is notified either way, so a failed login also ends BindTask's wait
                    // early.
                    if (mManager.checkCallbackDataStatus(callbackData)) {
                        connRes = true;
                        loginComplete = true;
                    }
                    synchronized (lock) {
                        lock.notify();

                    }
            }
        }
    };
    /**
     * Both flags are written by the callback and read by BindTask's background thread; they are
     * cleared on every tap.
     */
    private boolean connRes = false;
    private boolean loginComplete = false;

    class BindTask extends BaseTask<Void, Integer, Boolean> {
        private String errMsg;
        private boolean showErrMsg = true;

        BindTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExe() {
            // The loading dialog cannot be dismissed with the back key or by touching outside it,
            // so the user waits until BindTask ends.
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setMessage("");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = false;
            try {
                LogUtil.log(TAG + "  manager" + mManager + " connect d:" + bleDevice+",loginC:"+loginComplete);
                // The wait is skipped when loginComplete is already true, so a login result that
                // arrived before this point is not missed. Without any notify the thread sleeps up
                // to 18000 ms, that is 18 seconds.
                if (!connRes) {
                    mManager.connectDevice(bleDevice);
                }
                synchronized (lock) {
                    if (!loginComplete) {
                        lock.wait(18000);
                    }
                }
                LogUtil.log(TAG + " connect res:" + mManager.getConnectionState() + ",connRes:" + connRes);
                // The manager's own state can still mark the bind as a success when the flag
                // stayed false, for example when the wait timed out but the link is up.
                if(mManager.getConnectionState()==CONNECTION_STATE.CONNECTED){
                    connRes = true;
                }
                if (!connRes) { // 如果登录超时失败，则进行取消绑定的操作
                    // On failure the manager goes back to the device it had before the tap, the
                    // progress value -1 shows the failure dialog on the UI thread, and a
                    // failed-bind statistics entry is logged with the device type.
                    mManager.setDevice(tempDevice);
                    showErrMsg = false;
                    publishProgress(-1);
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 5, bleDevice.deviceType, getString(R.string.bind_device_fail3));
                    return false;
                }
                res = true;

            } catch (Exception e) {
                // Any exception, such as the wait being interrupted, ends with false and no
                // failure dialog.
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only a negative value means failure, and the dialog is only touched while the
            // activity is still alive.
            if (ActivityUtil.isActivityAlive(SearchBleDeviceActivity.this)) {
                if (values[0] < 0) {
                    loadingDialog.dismiss();
                    DialogUtil.showConnectFailDialg(deviceType, SearchBleDeviceActivity.this);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.e(TAG, "onPostExecute================ result = " + result);
            super.onPostExecute(result);
            if (ActivityUtil.isActivityAlive(SearchBleDeviceActivity.this)) {
                // A success closes the loading dialog and shows the bound dialog, whose button
                // saves the device and moves on.
                if (result) {
                    loadingDialog.dismiss();
                    goBack();
                } else {
                    loadingDialog.dismiss();
                    if (showErrMsg) {
                    }
                }
            }
        }
    }
}
