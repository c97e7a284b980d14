package com.renledex.xiangshui.control.fragment;

import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.fragments.NoxSettingBaseFragment;

/**
 * Base of the device control panels shown on the main screen.
 */
public class ControlSettingBaseFragment extends NoxSettingBaseFragment {

    /**
     * The device the panel controls, given before the panel is added (BaseFragment.onCreate takes
     * the host activity).
     */
    public void setDevice(BaseActivity activity, Device device) {
        // The activity is not kept; only the device is passed on.
        setDevice(device);
    }
}
