/*
 * Drives a device over Bluetooth on top of the SAW manager. The shared instance is always set to
 * BLE, and login is answered locally. The timer, system Bluetooth switch and pin commands send
 * different packets from the parent's. Most commands queue a task on sTheadExecutor that builds a
 * packet, sends it with requestDevice under a command byte, sets a result type and passes the
 * result to dataCallback, so results arrive asynchronously.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.ble.noxsa.NoxSAWPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.List;

public class NoxSABManager extends NoxSAWManager {
    private static NoxSABManager sManager = null;

    protected NoxSABManager(Context context) {
        super(context);
    }

    public static synchronized NoxSABManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new NoxSABManager(context);
        }
        // This runs on every call, not only on creation, so a changed connect type on the existing
        // instance goes back to BLE.
        sManager.mConnectType = DeviceManager.ConnectType.BLE;
        return sManager;
    }

    @Override public void release() {
        super.release();
        // super.release() clears the parent's own singleton field and this clears this class's, so
        // the next getInstance builds a new instance.
        sManager = null;
    }

    @Override public synchronized void connectDevice() {
        connectDevice(DeviceManager.ConnectType.BLE);
    }

    @Override public boolean login() {
        LogUtil.log(TAG + " login device:" + device);
        CallbackData data = new CallbackData();
        data.setStatus(CallbackData.STATUS_SUCCESS);
        data.setType(32);
        data.setSender(sender);
        // login's result does not depend on this query, because the success data is built apart
        // from it.
        workModeGet();
        // The result is a status 0 login of type 32, which counts as success without any real
        // login; it is reported once.
        //非实际登录也视为成功
        dataCallback(data);
        mIsLogin = data.isSuccess();
        return data.isSuccess();
    }

    /**
     * Unlike the parent, this sends only the first timer under 0x20 and ignores cmd. A null or
     * empty list sends nothing and fires no callback, and the result keeps the parent's type 7014.
     */
    @Override public void aromatherapyTimerSet(final INoxManager.AromatherapyTimeCmd cmd, final List<AromathrapyTimer> timers) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                if (timers != null && timers.size() > 0) {
                    AromathrapyTimer timer = timers.get(0);
                    NoxSAWPacket.SA_4_AromatherapyLastTimeReq req = new NoxSAWPacket.SA_4_AromatherapyLastTimeReq(timer);
                    CallbackData data = requestDevice((byte) 0x20, req, false);
                    data.setType(7014);
                    dataCallback(data);
                }
            }
        });
    }

    @Override public void systemBluetoothOpen() {
        systemBluetoothSetting((byte) 0, (byte) 1/*1:打开*/, 10003);
    }

    @Override public void systemBluetoothClose() {
        systemBluetoothSetting((byte) 0, (byte) 0/*0:关闭*/, 10002);
    }

    @Override public void systemBluethoothSwitchGet() {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                // No type is set, so the callback carries whatever type requestDevice gives the
                // result.
                CallbackData data = requestDevice((byte) 0x3A);
                dataCallback(data);
            }
        });
    }

    /**
     * No request is sent, so callers get no callback.
     */
    @Override public void bluetoothPinSwitchGet() {
        //unable to support
    }

    private void systemBluetoothSetting(final byte operation, final byte val, final int type) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                Nox2Packet.SystemSettingReq req = new Nox2Packet.SystemSettingReq(operation, val);
                // Shares command 0x39 with systemBlePinSetting; only the packet class and the
                // caller's type (10003 open, 10002 close) tell them apart.
                CallbackData cbData = requestDevice((byte) 0x39, req);
                cbData.setType(type);
                dataCallback(cbData);
            }
        });
    }

    @Override public void pinOpen() {
        byte val = (byte) 1/*1/Open  0/Close*/;
        // The same value goes in as both operation and control byte: opening sends (1,1) with type
        // 10004 and closing sends (0,0) with type 10005.
        systemBlePinSetting(val, val, 10004);
    }

    @Override public void pinClose() {
        byte val = (byte) 0/*1/Open  0/Close*/;
        systemBlePinSetting(val, val, 10005);
    }

    private void systemBlePinSetting(final byte operation, final byte cntrl, final int type) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                Nox2Packet.SystemBlePinSettingReq req = new Nox2Packet.SystemBlePinSettingReq(operation, cntrl);
                CallbackData cbData = requestDevice((byte) 0x39, req);
                cbData.setType(type);
                dataCallback(cbData);
            }
        });
    }

}
