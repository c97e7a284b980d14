package com.renledex.xiangshui.common.views;

/**
 * General Button interface enter event corresponding.
 */
public interface UnifiedButtonListender {

	/**
	 * Each callback receives the dialog so the handler can close or query it.
	 */
	void leftButton (CommonDialog dialog);
	void rightButton (CommonDialog dialog);
}
