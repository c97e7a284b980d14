package com.renledex.xiangshui.devicemanager.interfs;

import android.bluetooth.BluetoothDevice;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.manager.BleManager;

/**
 * 蓝牙回调
 */
public interface IBleCallBack {

    //    设备状态改变
    void onBleStateChanged(  CONNECTION_STATE state);

    //    获取到le设备发过来的数据
    void handleLeData(byte[] data);

    //    扫描到设备
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    //    获取设备管理器
    BleManager getMaster();
}
