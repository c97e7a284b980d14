package com.renledex.xiangshui.devicemanager.ble.nox2;

/**
 * What a recovery (message 19) resets on the device; value is the byte sent.
 */
public enum RecoveryMode {
    FACTORY((byte) 1);

    /**
     * The byte sent in message 19; FACTORY, the only mode, sends 1.
     */
    public final byte value;

    RecoveryMode(byte value) {
        this.value = value;
    }
}
