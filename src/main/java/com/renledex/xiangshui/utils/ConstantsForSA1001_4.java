/*
 * Shared string keys for aroma settings, the terms entry, device connection-failure messages and
 * Bluetooth switch entries, grouped under the SA1001_4 name.
 */
package com.renledex.xiangshui.utils;

public class ConstantsForSA1001_4 {
    public final static String AROMA_H5_DES_KEY = "aroma_h5_des_key";
    public final static String AROMA_LOCAL_H5_DES_KEY = "aroma_h5_local_des_key";
    public final static String AROMA_NOX_LIGHT_KEY = "arom_nox_light";

    public final static String AROMA_SPEED_KEY="aroma_speed";
    public final static String AROMA_LAST_TIME_KEY="aroma_last_time";

    public final static String KEY_LISCENC = "terms";

    /**
     * The two failure keys are per device: one names sa1001_4, the other wakeup_ew1b.
     */
    public final static String KEY_SAB_ERROR="sa1001_4_connect_fail";
    public final static String KEY_WAKE_UP_LIGHT_ERROR="wakeup_ew1b_connect_fail";
    public final static String BLUETOOTH_SWITCH ="bluetooth_switch";
    public static final String SYSTEM_BLUETOOTH_PIN_SWITCH = "system_bluetooth_pin_switch" ;
}
