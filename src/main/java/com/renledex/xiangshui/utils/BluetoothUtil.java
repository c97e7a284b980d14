package com.renledex.xiangshui.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

    /**
     * Whether the phone has a Bluetooth adapter and it is switched on.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a phone without Bluetooth.
        return adapter != null && adapter.isEnabled();
    }
}
