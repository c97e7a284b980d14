package com.renledex.xiangshui.devicemanager;

/**
 * Device families by device type, as DeviceManager.getDeviceTypeById assigns them.
 */
public class DeviceType {

    /** Device types 2, 11 and 12. */
    public static boolean isNox(short deviceType) {
        // The three families are disjoint, and the panel types 23, 24 and 29 belong to none of
        // them.
        return deviceType == 2 || deviceType == 11 || deviceType == 12;
    }

    /** Device types 1, 9 and 22. */
    public static boolean isReston(short deviceType) {
        return deviceType == 1 || deviceType == 9 || deviceType == 22;
    }

    /** Device types 10, 16 and 17. */
    public static boolean isSleepDot(short deviceType) {
        return deviceType == 10 || deviceType == 16 || deviceType == 17;
    }
}
