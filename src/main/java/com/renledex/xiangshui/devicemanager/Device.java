package com.renledex.xiangshui.devicemanager;

import java.io.Serializable;

/**
 * A bound device as the app stores it (Gson) and passes it between screens (Serializable).
 * address is the Bluetooth address the app connects to.
 */
public class Device implements Serializable {
    /**
     * The field names are the Gson keys and the serialized form, so renaming a field loses its
     * value in data stored earlier. With no serialVersionUID, adding or removing a field also
     * changes the default one, and objects serialized before can no longer be read.
     */
    public short deviceType;
    public String deviceId;
    public String deviceName;
    public String address;
    public String versionName;
    public float versionCode;
    public boolean autoStart;
    public int collectStatus;
    public int deviceSupportType;
    public boolean isHelper;
    public boolean isMonitor;
    public boolean isWakupor;
    public String material;
    public int deviceChannel;

    @Override
    public String toString() {
        return "Device{deviceType=" + deviceType + ", deviceId='" + deviceId + "', deviceName='" + deviceName
                + "', address='" + address + "', versionName='" + versionName + "'}";
    }
}
