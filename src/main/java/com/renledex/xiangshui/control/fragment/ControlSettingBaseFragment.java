package com.renledex.xiangshui.control.fragment;

import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.fragments.NoxSettingBaseFragment;

/**
 * Base of the device control panels shown on the main screen.
 */
public class ControlSettingBaseFragment extends NoxSettingBaseFragment {

    /**
     * The host activity and the device the panel controls, given before the panel is added.
     */
    public void setDevice(BaseActivity activity, Device device) {
        mActivity = activity;
        setDevice(device);
    }
}
