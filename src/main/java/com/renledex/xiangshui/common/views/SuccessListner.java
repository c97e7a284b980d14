package com.renledex.xiangshui.common.views;

/**
 * Called when the user confirms a dialog.
 */
public interface SuccessListner {
    /**
     * Nothing is passed; the listener must capture what it acts on.
     */
    void optSuccess();
}
