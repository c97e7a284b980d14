/*
 * Base for device setting fragments: it holds the Device given through setDevice, and subclasses
 * read it as mDevice.
 */
package com.renledex.xiangshui.devices.fragments;

import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.devicemanager.Device;

public class NoxSettingBaseFragment extends BaseFragment {
	/**
	 * Null until setDevice is called.
	 */
	protected Device mDevice;

	public NoxSettingBaseFragment() {
		super();
	}

	public Device getDevice() {
		return mDevice;
	}

	public void setDevice(Device mDevice) {
		this.mDevice = mDevice;
	}
}
