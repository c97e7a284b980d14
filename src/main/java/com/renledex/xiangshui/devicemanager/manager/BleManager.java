package com.renledex.xiangshui.devicemanager.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.interfs.IBleCallBack;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manager of a device reached over BLE through BleHelper: scanning, connecting by the device's
 * address, logging in once connected, and request/reply exchanges. A request is framed by
 * buildDataPacket as head type 2, written in pieces of at most 20 bytes, and answered by the
 * reply (head type 3) that the subclass's handleLeData puts into mReceiveDataPack with the same
 * head sequence number. One request is in flight at a time.
 */
public abstract class BleManager extends DeviceManager implements IBleCallBack {
    /**
     * Replies come back as head type 3 and are matched to requests by sequence number.
     */
    protected static final byte PACKET_TYPE_REQUEST = 2;
    /**
     * A 45-byte frame goes out as writes of 20, 20 and 5 bytes.
     */
    private static final int MAX_WRITE_SIZE = 20;
    /**
     * Only empty polls add to the wait, so a timeout of 250 ends after three empty polls, i.e. 300
     * ms.
     */
    private static final int POLL_STEP = 100;

    protected BleHelper mBleHelper;
    protected volatile boolean mIsLogin;
    /** Replies (head type 3) waiting to be matched with the request in flight. */
    protected final LinkedBlockingQueue<DataPacket> mReceiveDataPack = new LinkedBlockingQueue<>();
    /** Pause after each written piece, in ms. */
    protected int mSendDuration = 30;
    /**
     * Held for a whole send-and-wait, so only one request is in flight and no other frame's pieces
     * interleave with it.
     */
    private final Object mRequestLock = new Object();
    /**
     * True while login runs; sendPacket lets requests through during that time so login's own
     * requests are not refused.
     */
    private final AtomicBoolean mLoginRunning = new AtomicBoolean();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DeviceFoundListener mDeviceListener;

    public interface DeviceFoundListener {
        void onDeviceFound(BleDevice device);
    }

    protected BleManager(Context context) {
        mContext = context;
        mBleHelper = BleHelper.getInstance(context.getApplicationContext());
        mBleHelper.registListener(this);
    }

    public abstract String getDeviceMDIDSync();

    public abstract DataPacket buildDataPacket(byte packetType, byte msgType, DataPacket.BasePacket basePack);

    public abstract boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int retry);

    public abstract boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout, int retry);

    @Override
    public BleManager getMaster() {
        return this;
    }

    /**
     * The device as a BleDevice; a plain Device (as read back from storage) is turned into one.
     */
    @Override
    public BleDevice getDevice() {
        if (device != null && !(device instanceof BleDevice)) {
            Gson gson = new Gson();
            // Round trip through JSON keeps the fields by name; fields only BleDevice has start at
            // their defaults. The converted object replaces device, so this runs once.
            device = gson.fromJson(gson.toJson(device), BleDevice.class);
        }
        // Null when no device is set.
        return (BleDevice) device;
    }

    public void setDeviceListener(DeviceFoundListener listener) {
        mDeviceListener = listener;
    }

    public void setSendDuration(int sendDuration) {
        mSendDuration = sendDuration;
    }

    public boolean isBluetoothOpen() {
        return mBleHelper.isBluetoothOpen();
    }

    public void scan(int scanTime) {
        mBleHelper.scanBleDevice(scanTime, this);
    }

    public void stopScan() {
        mBleHelper.stopScan();
    }

    public void connectDevice(Device device) {
        setDevice(device);
        connectDevice();
    }

    @Override
    public void connectDevice() {
        // A missing device or a refused connect is reported as DISCONNECT at once.
        if (device == null || !mBleHelper.connectDevice(device.address, this)) {
            callbackState(CONNECTION_STATE.DISCONNECT);
        }
    }

    @Override
    public void disconnect() {
        mBleHelper.disconnect(this);
    }

    public void disconnect(boolean needCallback) {
        mBleHelper.disconnect(this, needCallback);
    }

    @Override
    public void release() {
        // Disconnects without a callback, then unregisters so no further BLE events reach this
        // manager.
        mBleHelper.disconnect(this, false);
        mBleHelper.unRegistListener(this);
        mIsLogin = false;
    }

    /**
     * Starts a session: replies left over from an earlier one are dropped.
     */
    public void start() {
        mReceiveDataPack.clear();
    }

    protected boolean isDeviceConnected() {
        // The helper can serve other managers, so CONNECTED only counts while this manager is its
        // master.
        return mConnectionState == CONNECTION_STATE.CONNECTED && mBleHelper.getMaster() == this;
    }

    protected void callbackState(CONNECTION_STATE state) {
        onStateChangeCallBack(state);
    }

    @Override
    public void onBleStateChanged(CONNECTION_STATE state) {
        LogUtil.log(TAG + " onBleStateChanged:" + state);
        if (state == CONNECTION_STATE.SCANNING || state == CONNECTION_STATE.STOP_SCAN) {
            // Scanning says nothing about the connection, so the connection state is kept.
            callbackScanState(state);
        } else if (state == CONNECTION_STATE.CONNECTED) {
            // BleHelper repeats CONNECTED when asked to connect to the device it is connected to;
            // a login already under way is not started again.
            boolean startLogin = mLoginRunning.compareAndSet(false, true);
            callbackState(state);
            if (startLogin) {
                sTheadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            login();
                        } finally {
                            mLoginRunning.set(false);
                        }
                    }
                });
            }
        } else {
            if (state == CONNECTION_STATE.DISCONNECT) {
                // Only DISCONNECT clears the login; other states keep it.
                mIsLogin = false;
            }
            callbackState(state);
        }
    }

    private synchronized void callbackScanState(CONNECTION_STATE state) {
        for (SoftReference<BaseCallback> ref : mCallbacks) {
            BaseCallback cb = ref.get();
            // Delivered to callbacks without a sender, to all callbacks when the manager has none,
            // and otherwise only to matching senders.
            if (cb != null && (TextUtils.isEmpty(cb.getSender()) || sender == null || cb.getSender().equals(sender))) {
                cb.onStateChange(this, sender, state);
            }
        }
    }

    /**
     * Reports a device of this manager's type, named by the Complete Local Name in its advertising
     * data (or else its Bluetooth name), to the DeviceFoundListener on the main thread.
     */
    @Override
    public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
        String id = getLocalName(scanRecord);
        if (id == null) {
            // Used when the advertising data has no Complete Local Name.
            id = btDevice.getName();
        }
        short type = getDeviceTypeById(id);
        // Zero or below means the id names no known type; other types belong to other managers.
        if (type <= 0 || type != getDeviceType()) {
            return;
        }
        final BleDevice found = new BleDevice();
        found.deviceType = type;
        found.deviceId = id;
        found.deviceName = id;
        found.modelName = SleepUtil.getDeviceTypeName(type);
        found.address = btDevice.getAddress();
        found.btAddress = btDevice.getAddress();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the post runs, so a listener removed before then gets nothing.
                if (mDeviceListener != null) {
                    mDeviceListener.onDeviceFound(found);
                }
            }
        });
    }

    /**
     * The Complete Local Name (AD type 0x09) in BLE advertising data, or null.
     */
    private static String getLocalName(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            // Each structure is a length byte, then the AD type and data. For 05 09 'N' 'o' 'x'
            // '2' the length is 5 and the name is the 4 bytes after the type.
            int length = scanRecord[i] & 0xFF;
            // A zero length ends the data; a structure running past the record stops the search.
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            if (scanRecord[i + 1] == 0x09) {
                return new String(scanRecord, i + 2, length - 1, StandardCharsets.UTF_8);
            }
            // Skips the length byte and the length bytes it counts.
            i += length + 1;
        }
        return null;
    }

    public CallbackData requestDevice(byte msgType) {
        return requestDevice(msgType, true);
    }

    public CallbackData requestDevice(byte msgType, boolean needCheckLogin) {
        return requestDevice(msgType, new DataPacket.BasePacket(), needCheckLogin);
    }

    public CallbackData requestDevice(byte msgType, DataPacket.BasePacket body) {
        return requestDevice(msgType, body, true);
    }

    /**
     * Sends a request and waits for its reply. With needCheckLogin the request is refused unless
     * the device is logged in or the login is running.
     */
    public CallbackData requestDevice(byte msgType, DataPacket.BasePacket body, boolean needCheckLogin) {
        return sendPacket(buildDataPacket(PACKET_TYPE_REQUEST, msgType, body), needCheckLogin);
    }

    /**
     * Sends a request without waiting for its reply.
     */
    public void requestPureDevice(byte msgType, DataPacket.BasePacket body) {
        DataPacket pack = buildDataPacket(PACKET_TYPE_REQUEST, msgType, body);
        synchronized (mRequestLock) {
            // No connection or login check; the lock only waits out a request already in flight.
            sendPurePack(pack);
        }
    }

    /**
     * Sends a request on a worker thread and hands its result to the listeners.
     */
    public void requestAsycDevice(byte msgType, DataPacket.BasePacket body) {
        requestAsycDevice(msgType, body, msgType);
    }

    /**
     * As requestAsycDevice, with the result reported under callbackType.
     */
    protected void requestAsycDevice(final byte msgType, final DataPacket.BasePacket body, final int callbackType) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData data = requestDevice(msgType, body);
                // Replaces the message type so listeners see the result under callbackType.
                data.setType(callbackType);
                dataCallback(data);
            }
        });
    }

    public CallbackData sendPacket(DataPacket pack, boolean needCheckLogin) {
        return sendPacket(pack, DEFAULT_WAIT_DEVICE_TIMEOUT, needCheckLogin);
    }

    /**
     * Sends pack and waits up to timeout ms for the reply with its sequence number. The result
     * has the manager's sender and the message type as type; on success status 0 and the reply
     * content as result; otherwise CallbackData's failure status, and the reply's rspCode as
     * error code if the device refused.
     */
    public CallbackData sendPacket(DataPacket pack, int timeout, boolean needCheckLogin) {
        CallbackData cd = new CallbackData();
        cd.setSender(sender);
        // Set before the checks so failed results also carry the message type.
        cd.setType(pack.msg.type);
        if (!isDeviceConnected()) {
            cd.setStatus(CallbackData.STATUS_DISCONNECT);
            return cd;
        }
        // While login runs, any request passes this check, not only login's own.
        if (needCheckLogin && !mIsLogin && !mLoginRunning.get()) {
            cd.setStatus(CallbackData.STATUS_NOT_LOGIN);
            return cd;
        }
        synchronized (mRequestLock) {
            // Drops replies left by earlier requests that timed out.
            mReceiveDataPack.clear();
            sendPurePack(pack);
            try {
                int waited = 0;
                while (waited < timeout) {
                    DataPacket reply = mReceiveDataPack.poll(POLL_STEP, TimeUnit.MILLISECONDS);
                    if (reply == null) {
                        waited += POLL_STEP;
                        // Checked only after an empty poll, so a disconnect ends the wait within
                        // about 100 ms.
                        if (!isDeviceConnected()) {
                            cd.setStatus(CallbackData.STATUS_DISCONNECT);
                            return cd;
                        }
                    } else if (reply.head.senquence == pack.head.senquence) {
                        DataPacket.BasePacket content = reply.msg.content;
                        cd.setResult(content);
                        // Content that is not a BaseRspPack counts as success.
                        byte rspCode = content instanceof DataPacket.BaseRspPack ? ((DataPacket.BaseRspPack) content).rspCode : 0;
                        if (rspCode == 0) {
                            cd.setStatus(CallbackData.STATUS_SUCCESS);
                        } else {
                            cd.setStatus(CallbackData.STATUS_FAILED);
                            cd.setErrorCode(rspCode);
                        }
                        return cd;
                    }
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the request is then reported as timed out.
                Thread.currentThread().interrupt();
            }
            cd.setStatus(CallbackData.STATUS_TIMEOUT);
            return cd;
        }
    }

    /**
     * Writes the frame in pieces of at most 20 bytes, pausing mSendDuration ms after each.
     */
    protected void sendPurePack(DataPacket pack) {
        // Takes bytes 0 to limit of the backing array, so the frame must start at index 0.
        byte[] frame = Arrays.copyOf(pack.buffer.array(), pack.buffer.limit());
        LogUtil.logE(TAG + " send:" + Arrays.toString(frame));
        for (int offset = 0; offset < frame.length; offset += MAX_WRITE_SIZE) {
            byte[] piece = Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + MAX_WRITE_SIZE));
            // A failed write drops the rest of the frame; sendPacket still waits for a reply until
            // the timeout.
            if (!mBleHelper.send(piece, this, mSendDuration)) {
                LogUtil.logE(TAG + " write failed at " + offset);
                return;
            }
        }
    }
}
