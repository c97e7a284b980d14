package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;

/**
 * Listener of a device manager. The sender is the tag the listener was registered with; the
 * manager uses it to pick which listeners receive a result.
 */
public abstract class BaseCallback {
    private String sender;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * The state change carries its own sender argument; onDataCallback finds the sender in
     * CallbackData.getSender().
     */
    public abstract void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state);

    public abstract void onDataCallback(CallbackData callbackData);
}
