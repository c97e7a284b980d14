package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.devicemanager.Device;

/**
 * Holds the managers of the user's sleep aid, monitor and alarm devices together.
 */
public class CentralManager {
    private static CentralManager sInstance;
    public DeviceManager sleepAidManager;
    public DeviceManager monitorManager;
    public DeviceManager alarmManager;

    private CentralManager() {
    }

    /**
     * The single instance, set to the managers of the given devices (null for a null device).
     */
    public static synchronized CentralManager getsInstance(Context context, Device sleepAidDevice, Device monitorDevice, Device alarmDevice) {
        // The instance is created only once, but every call replaces all three managers, so a
        // later call with other devices also changes what earlier callers hold.
        if (sInstance == null) {
            sInstance = new CentralManager();
        }
        sInstance.sleepAidManager = DeviceManager.getManager(context, sleepAidDevice);
        sInstance.monitorManager = DeviceManager.getManager(context, monitorDevice);
        sInstance.alarmManager = DeviceManager.getManager(context, alarmDevice);
        return sInstance;
    }
}
