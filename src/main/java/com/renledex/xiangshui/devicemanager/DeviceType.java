package com.renledex.xiangshui.devicemanager;

/**
 * Device families by device type, as DeviceManager.getDeviceTypeById assigns them.
 */
public class DeviceType {

    /** Nox 1 (2), Nox 2 (11) and Nox 2 W (12). */
    public static boolean isNox(short deviceType) {
        return deviceType == 2 || deviceType == 11 || deviceType == 12;
    }

    /** RestOn Z1 (1), Z2 (9) and Z400T (22). */
    public static boolean isReston(short deviceType) {
        return deviceType == 1 || deviceType == 9 || deviceType == 22;
    }

    /** SleepDot (10), SleepDot 502 (16) and 502T (17). */
    public static boolean isSleepDot(short deviceType) {
        return deviceType == 10 || deviceType == 16 || deviceType == 17;
    }
}
