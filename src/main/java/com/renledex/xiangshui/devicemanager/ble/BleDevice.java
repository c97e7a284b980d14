/*
 * Holds what is known about one BLE device on top of the common Device fields: its Bluetooth
 * address, model name and collection timing, and it reads the inherited versionName as a number.
 */
package com.renledex.xiangshui.devicemanager.ble;

import android.text.TextUtils;

import com.renledex.xiangshui.devicemanager.Device;

public class BleDevice extends Device {

    public String btAddress;
    public String modelName;
    public int startCollectTime; //采集开始时间
    public int collectCountTime = 0;    //采集总时长

    @Override
    public String toString() {
        return super.toString() +
                "BleDevice{" +
                "btAddress='" + btAddress + '\'' +
                ", modelName='" + modelName + '\'' +
                '}';
    }

    public float getVersionCode() {

        float verCode = 0;
        if (!TextUtils.isEmpty(this.versionName)){
            // A null or empty versionName gives 0 and "1.2" gives 1.2f, while a non-numeric string
            // makes Float.valueOf throw NumberFormatException.
            verCode = Float.valueOf(this.versionName);
        }

        return verCode;
    }


}
