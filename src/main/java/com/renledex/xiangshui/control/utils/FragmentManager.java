package com.renledex.xiangshui.control.utils;

import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.fragment.aroma.SleepAromaLightFragment;
import com.renledex.xiangshui.control.fragment.aroma.WakeUpLightFragment;

/**
 * Picks the control panel for a device type.
 */
public class FragmentManager {

    /**
     * This shares its simple name with the platform's FragmentManager, so a file using both must
     * write one of them in full.
     */
    private static FragmentManager instance;

    private FragmentManager() {
    }

    /**
     * synchronized so that two first calls cannot create two instances.
     */
    public static synchronized FragmentManager getInstance() {
        if (instance == null) {
            instance = new FragmentManager();
        }
        return instance;
    }

    /**
     * A new panel for the device type: 23 and 24 (aroma lamp) and 29 (wake-up light); null for any
     * other type.
     */
    public ControlSettingBaseFragment getFragmentByDeviceType(short deviceType) {
        // Each call returns a new panel, so the device is set on the one that is added. Callers
        // must check for null first.
        switch (deviceType) {
            case 23:
            case 24:
                return new SleepAromaLightFragment();
            case 29:
                return new WakeUpLightFragment();
            default:
                return null;
        }
    }
}
