package com.renledex.xiangshui.common.views.replaceWheelView;

/**
 * Called when a WheelView settles on another item; receives that item's value, not its position.
 */
public interface OnItemSelectedListener {
    /**
     * For an AM/PM wheel the value is BaseActivity.AM or BaseActivity.PM.
     */
    void onItemSelected(int value);
}
