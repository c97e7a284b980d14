/*
 * Runs one app-wide BLE link: it scans, connects over GATT, finds the write and notify
 * characteristics, forwards incoming notification bytes and writes outgoing bytes with retries.
 * One BleManager, the master, owns the helper at a time, and scan results, state changes and data
 * go only to listeners whose getMaster() is that master. The path is connectDevice or connect,
 * then onConnectionStateChange starts discovery, then onServicesDiscovered marks the link
 * connected and reports CONNECTED, and only then does send write. When the link drops,
 * tryReconnect retries while mNeedRetry is set, and disconnect clears that flag and cancels the
 * connect timeout.
 */
package com.renledex.xiangshui.devicemanager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.interfs.IBleCallBack;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class BleHelper {

    private static final String TAG = BleHelper.class.getSimpleName();
    public static final int REQCODE_OPEN_BT = 2457;

    public static final UUID BLE_NOTIFY_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BLE_NOTIFY_SERVER_UUID =
            UUID.fromString("e0cfd949-bf56-48b3-a645-91f57dd721e9");
    public static final UUID BLE_NOTIFY_CHARACTERISTIC_UUID =
            UUID.fromString("7a0cac8d-0349-4abd-ae15-f6f9397f0f34");
    /**
     * Same UUID string as BLE_NOTIFY_SERVER_UUID, so both getService lookups in
     * onServicesDiscovered return the same service.
     */
    public static final UUID BLE_WRITE_SERVER_UUID =
            UUID.fromString("e0cfd949-bf56-48b3-a645-91f57dd721e9");

    public static final UUID BLE_WRITE_UUID =
            UUID.fromString("c12773b5-7dfd-43dc-aa5a-e22fc5aacf80");
    public static final UUID FILE_UUID =
            UUID.fromString("5d384f2e-314f-4cf7-9dd6-ae0ea8b02145");
    public static final String ACTION_FULL_POWER = "com.renledex.xiangshui.Device_FullPower";

    /**
     * Default scan length in milliseconds, so stopScanTask runs 8000 ms after the scan starts.
     */
    public static final int SCAN_PERIOD = 8*1000;
    /**
     * connectTimeoutTask fires 10000 ms after connect unless onServicesDiscovered or disconnect
     * removes it first.
     */
    public static final int CONNECT_TIMEOUT = 10*1000;

    /**
     * new Handler() binds to the Looper of the thread that builds the singleton, so the first
     * getInstance call must run on a thread that has a Looper, and every posted task runs there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Guards startLeScan and stopScan so each runs once per scan.
     */
    private boolean mScanning;
    private static final byte[] mLock = new byte[0];
    private static BleHelper instance;
    private Context mContext;

    BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set in onServicesDiscovered and never cleared, so send relies on mConnectionState rather
     * than on these being null after a disconnect.
     */
    private BluetoothGattCharacteristic gcNotify, gcWrite;
    /**
     * Last address given to connect; tryReconnect reconnects to it and connectDevice compares new
     * requests against it.
     */
    private String btAddress;
    /**
     * Holds BluetoothProfile STATE_* values: CONNECTING from connect, CONNECTED only once the
     * notify characteristic is found, and DISCONNECTED after a link drop or disconnect.
     */
    private int mConnectionState;
    boolean mNeedRetry;
    /**
     * Counts reconnect attempts made without the link coming back up; it returns to 0 on
     * STATE_CONNECTED, on discovery, on a new address, or when retrying stops.
     */
    int mRetryTime;
    /**
     * Written on the GATT callback thread in onCharacteristicWrite and polled by send on the
     * caller's thread, hence volatile.
     */
    private volatile boolean mSendOk;
    private BleManager master;

    /**
     * Plain ArrayList that is read from scan and GATT callbacks and changed by the register
     * methods without locking.
     */
    private ArrayList<IBleCallBack> mListeners;

    private BleHelper(Context context) {
        this.mContext = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mListeners = new ArrayList<IBleCallBack>();
    }

    public void setMaster(BleManager master) {
        this.master = master;
    }

    public BleManager getMaster() {
        return master;
    }

    /**
     * Removing before adding keeps each listener in the list at most once and moves a
     * re-registered one to the end, which changes callback order.
     */
    public boolean registListener(IBleCallBack listener) {
        if (mListeners.contains(listener))
            mListeners.remove(listener);
        LogUtil.logE(TAG + "");
        return mListeners.add(listener);
    }

    public boolean unRegistListener(IBleCallBack listener) {
        LogUtil.logE(TAG + "");
        return mListeners.remove(listener);
    }

    //通过反射刷新GATT设备缓存
    public boolean refreshDeviceCache(){
        if(mBluetoothGatt != null) {
            try {
                BluetoothGatt gatt = mBluetoothGatt;
                Method refreshMethod = gatt.getClass().getMethod("refresh");
                if(refreshMethod != null) {
                    boolean refreshed = ((Boolean)refreshMethod.invoke(gatt)).booleanValue();
                    LogUtil.log(TAG + " refreshDeviceCache res:" + refreshed);
                    return refreshed;
                }
            }
            catch(Exception e) {
                LogUtil.log(TAG + " An exception occured while refreshing device");
            }
        }
        return false;
    }

    /**
     * Passes every scan result unchanged to the current master's listeners.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            for (IBleCallBack listener : mListeners) {
                if (listener.getMaster() == master) {
                    listener.onLeScan(device, rssi, scanRecord);
                }
            }
        }
    };

    private void callbackState(CONNECTION_STATE state) {

        Log.e(TAG, "callbackState==============" + " state:" + state);
        for (IBleCallBack listener : mListeners) {
            LogUtil.log(TAG + " callbackState" + " state:" + state + ",listener:" + listener);
            if (listener.getMaster() == master) {
                listener.onBleStateChanged(state);
            }
        }
    }

    /**
     * Retries only while fewer than 6 attempts have been made, mNeedRetry is set and the screen is
     * on. With mRetryTime at 0 through 5 it closes the old GATT, waits 100 ms and calls connect,
     * which posts a new timeout. On the seventh drop in a row without reaching STATE_CONNECTED it
     * returns false. A true return tells onConnectionStateChange not to tear the link down. It
     * sleeps on the GATT callback thread.
     */
    boolean tryReconnect() {

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        //屏幕关闭时不做重连
        boolean isScreenOff = !pm.isScreenOn();

        LogUtil.logTemp(TAG + "" + mRetryTime + "   是否需要重连：" + mNeedRetry + "   屏幕是否关闭：" + isScreenOff);

        LogUtil.log(TAG + " tryReconnect mNeedRetry:" + mNeedRetry + ",mRetryTime:" + mRetryTime);

        if(mRetryTime < 6 && mNeedRetry && !isScreenOff) {
            if(mBluetoothAdapter != null && mBluetoothGatt != null) {
                try {
                    // The old GATT is closed before connect makes a new one with connectGatt.
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SystemClock.sleep(100);
                connect(btAddress);
                mRetryTime++;
                return true;
            }
        }

        return false;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Events from a GATT object that a reconnect or connectDevice has already replaced are
            // ignored.
            if(gatt != mBluetoothGatt) {
                return;
            }
            String log = TAG + " onConnectionStateChange status:" + status + ",newState:" + newState;
            LogUtil.logTemp(log);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                // Usually there is a discover fail error while calling this
                // method immediately after connecting, so we sleep 200ms
                SystemClock.sleep(200);
                // The result arrives in onServicesDiscovered, and mConnectionState stays
                // CONNECTING until then.
                boolean result = mBluetoothGatt.discoverServices();
                mRetryTime = 0;
                LogUtil.log(TAG + " discoverServices--" + result);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Set before tryReconnect so that a failed retry leaves DISCONNECTED, while a
                // successful one is overwritten with CONNECTING by connect.
                mConnectionState = newState;
                if (!tryReconnect()) {
                    mRetryTime = 0;
                    // Goes through disconnect so the GATT is closed, mNeedRetry is cleared and
                    // DISCONNECT reaches the listeners.
                    disconnect(master);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if(gatt != mBluetoothGatt) {
                return;
            }
            // A failed discovery does nothing here, and the pending connectTimeoutTask later
            // disconnects and reports DISCONNECT.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //校验应用要访问的两个服务是否存在
                BluetoothGattService gattServiceRx = gatt.getService(BLE_WRITE_SERVER_UUID);
                BluetoothGattService gattServiceTx = gatt.getService(BLE_NOTIFY_SERVER_UUID);

                // A missing write characteristic does not fail the connection, and send then
                // returns false.
                if (gattServiceRx != null) {
                    gcWrite = gattServiceRx.getCharacteristic(BLE_WRITE_UUID);
                    LogUtil.log(TAG + " onServicesDiscovered write----------");
                }
                if (gattServiceTx != null) {
                    gcNotify = gattServiceTx.getCharacteristic(BLE_NOTIFY_CHARACTERISTIC_UUID);
                    if (gcNotify != null) {

                        // The timeout is cancelled only when the notify characteristic exists, so
                        // every other outcome ends in disconnect.
                        mHandler.removeCallbacks(connectTimeoutTask);
                        mConnectionState = BluetoothProfile.STATE_CONNECTED;
                        int charaRxProp = gcNotify.getProperties();
                        // Notifications are enabled only if the characteristic supports NOTIFY,
                        // and CONNECTED is reported either way.
                        if ((charaRxProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            setCharacteristicNotification(gcNotify, true);  //接收读取的值
                        }
                        // getConnectionState uses this device to check the link with
                        // BluetoothManager.
                        mBluetoothDevice = mBluetoothGatt.getDevice();
                        mRetryTime = 0;
                        LogUtil.logTemp(TAG + "");
                        LogUtil.log(TAG + " onServicesDiscovered connected----------");
                        callbackState(CONNECTION_STATE.CONNECTED);
                    } else {
                        LogUtil.log(TAG + " onServicesDiscovered notify set fail----------");
                        disconnect(master);
                    }
                } else {
                    LogUtil.logTemp(TAG + "");
                    LogUtil.log(TAG + " onServicesDiscovered notify fail----------");
                    disconnect(master);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            if(gatt != mBluetoothGatt) {
                return;
            }
            if (BLE_NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                byte[] data = characteristic.getValue();
                // Null or empty values are dropped, so listeners only get data with at least one
                // byte.
                final int dataLen = null == data ? 0 : data.length;
                if (dataLen > 0) {
                    for (IBleCallBack listener : mListeners) {
                        if (listener.getMaster() == master) {
                            listener.handleLeData(data);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Any write completion, whatever its status or characteristic, ends the retry loop in
            // send.
            mSendOk = true;
        }
    };

    /**
     * Tears the link down through disconnect if the connection is not ready in time.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.log(TAG + " connect timeout----------------");
            disconnect(master);
        }
    };

    /**
     * Posted by scanBleDevice to end the scan after scanTime.
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Only the context from the first call is kept, and later calls return the same object
     * whatever context they pass.
     */
    public static BleHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new BleHelper(context);
                }
            }
        }
        return instance;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null
                && mBluetoothAdapter.isEnabled();
    }

    public boolean isSupportBle() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void scanBleDevice(BleManager master) {
        scanBleDevice(SCAN_PERIOD, master);
    }

    /**
     * A different master first stops any running scan and disconnects the previous master's link,
     * and DISCONNECT goes to the old master's listeners because setMaster runs later. A scan
     * already running for the same master, or Bluetooth being off, makes the call do nothing, with
     * no callback.
     */
    public synchronized void scanBleDevice(int scanTime, BleManager master) {
        LogUtil.log(TAG + " scanBleDevice scanning:" + mScanning + ",eqsMaster:" + (master == getMaster())
                + "" + master + "" + getMaster());
        LogUtil.logTemp(TAG + "   开始扫描设备");

        if (master != getMaster()) {
            if (mScanning) {
                stopScan();
            }
            disconnect(getMaster());
        }

        if (!mScanning && isBluetoothOpen()) {
            mScanning = true;
            setMaster(master);
            callbackState(CONNECTION_STATE.SCANNING);
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(stopScanTask, scanTime);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * Removing stopScanTask stops a manual stop from being followed by a second, timed one, and
     * STOP_SCAN is reported once.
     */
    public void stopScan() {
        if (mScanning) {
            LogUtil.logTemp(TAG + "");
            mScanning = false;
            mHandler.removeCallbacks(stopScanTask);
            if (mBluetoothAdapter != null && mLeScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            callbackState(CONNECTION_STATE.STOP_SCAN);
        }
    }

    public String getBtAddress() {
        return btAddress;
    }

    /**
     * A cached CONNECTED is checked against BluetoothManager's GATT state, and if the system
     * disagrees DISCONNECTED is returned without changing mConnectionState.
     */
    public int getConnectionState() {
        if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
            if (mBluetoothDevice == null
                    || mBluetoothManager.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED)
                return BluetoothProfile.STATE_DISCONNECTED;
        }
        return mConnectionState;
    }

    /**
     * Takes ownership right away without telling the old master. A new address resets retries,
     * closes the current GATT and connects. For the same address it does nothing and returns true
     * while connecting, reports CONNECTED again if connected, and reconnects if disconnected. A
     * null address or no adapter returns false.
     */
    public boolean connectDevice(String address, BleManager manager) {
        boolean result = true;
        master = manager;
        if (address != null && mBluetoothAdapter != null) {
            LogUtil.log(TAG + " connectDevice addr1:" + address + ",cacheAddr:" + btAddress
                    + ",connS:" + mConnectionState + ",manager:" + manager);

            if (!address.equals(btAddress)) {
                mRetryTime = 0;
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                }
                result = connect(address);
            } else if (mConnectionState == BluetoothProfile.STATE_CONNECTING) {
                // 正在连接中，不重复发起
            }
            else if (mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                callbackState(CONNECTION_STATE.CONNECTED);
            } else if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                result = connect(address);
            } else
                result = false;

        } else
            result = false;

        return result;
    }

    private boolean connect(String address) {

        boolean result = false;
        LogUtil.logTemp(TAG + "" + address);
        LogUtil.log(TAG + " connect address:" + address);
        // Set before the address check, so even an invalid address enables retries until
        // disconnect clears them.
        mNeedRetry = true;
        if (BluetoothAdapter.checkBluetoothAddress(address)) {

            btAddress = address;
            // Stops the scan on the adapter directly, so mScanning stays true and the pending
            // stopScanTask still runs stopScan and reports STOP_SCAN later.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mConnectionState = BluetoothProfile.STATE_CONNECTING;
            // Each call posts another timeout, and removeCallbacks in onServicesDiscovered and
            // disconnect removes every pending copy.
            mHandler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

            if (device != null) {
                callbackState(CONNECTION_STATE.CONNECTING);
                // autoConnect is false, so this is a direct connect whose results come through
                // mGattCallback.
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                result = true;
            } else
                result = false;
        }
        return result;
    }

    public synchronized void disconnect(BleManager manager) {
        disconnect(manager, true);
    }

    /**
     * mNeedRetry is cleared and the timeout removed even when manager is not the master, but only
     * the master's link is closed and reported. needCallback false closes without telling
     * listeners.
     */
    public synchronized void disconnect(BleManager manager, boolean needCallback) {
        mNeedRetry = false;
        String log = TAG + "" + getMaster() + ",manager:" + manager
                + ",needCallback:" + needCallback
                + ",mBluetoothAdapter:" + mBluetoothAdapter + ",mBluetoothGatt:" + mBluetoothGatt;
        LogUtil.log(log);
        mHandler.removeCallbacks(connectTimeoutTask);
        if (getMaster() == manager) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

            if (mBluetoothAdapter != null && mBluetoothGatt != null) {
                try {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mBluetoothGatt = null;

                if (needCallback)
                    callbackState(CONNECTION_STATE.DISCONNECT);
            } else if (needCallback)
                callbackState(CONNECTION_STATE.DISCONNECT);
        }
    }

    /**
     * Turns on local notification delivery, then writes ENABLE_NOTIFICATION_VALUE to the
     * characteristic's descriptor so the device starts sending.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLE_NOTIFY_DESCRIPTOR_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Works only for the current master on a CONNECTED link, and returns the result of the last
     * writeCharacteristic call. It makes up to 10 attempts, sleeping sendDuration ms after each,
     * until onCharacteristicWrite sets mSendOk. With sendDuration 20 and the first write
     * completing within that sleep, it blocks about 20 ms. If no write completes it blocks 200 ms.
     * The same bytes can be written more than once if a completion comes later than sendDuration.
     */
    public boolean send(final byte[] send_buf, BleManager manager, int sendDuration) {

        boolean res = false;
        if (getMaster() == manager && mConnectionState == BluetoothProfile.STATE_CONNECTED) {
            if (mBluetoothGatt == null || gcWrite == null) {
                return false;
            }
            // The value is set once, so every retry sends the same bytes.
            gcWrite.setValue(send_buf);
            int nRetry = 10;
            mSendOk = false;
            while (nRetry-- > 0 && mBluetoothGatt != null && !mSendOk && mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                res = mBluetoothGatt.writeCharacteristic(gcWrite);
                LogUtil.logE("BLEHELPER:发送数据结果：" + res + "" + Arrays.toString(send_buf));
                SystemClock.sleep(sendDuration);
            }
        }
        return res;
    }

    //关闭蓝牙，等关闭完成后再重新打开
    public void restartBle() {
        if (mBluetoothAdapter != null) {
            LogUtil.logTemp(TAG + "");
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.enable();
                        } else {
                            mHandler.postDelayed(this, 2500);
                        }
                    }
                }, 2500);
            }
        }
    }

    /**
     * Uses the default adapter's non-public getConnectionState by reflection, and if that reports
     * connected, returns true for the first bonded device whose hidden isConnected is true. Any
     * reflection failure is caught and gives false.
     */
    public boolean isConnectSystemBluetooth() {

        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        Class<BluetoothAdapter> bluetoothAdapterClass = BluetoothAdapter.class;
        try {
            Method method = bluetoothAdapterClass.getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (int) method.invoke(blueadapter);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> devices = blueadapter.getBondedDevices();
                LogUtil.e(TAG, "" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device);
                    if (isConnected) {
                        LogUtil.e(TAG, "当前连接的系统蓝牙名:" + device.getName());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "");
            e.printStackTrace();
        }
        return false;
    }

}
