package com.renledex.xiangshui.devicemanager;

/**
 * Connection and scan states reported by BleHelper, SocketHelper and the device managers.
 */
public enum CONNECTION_STATE {
    /**
     * Scan states share this enum, so code switching on a state must handle SCANNING and STOP_SCAN
     * too.
     */
    DISCONNECT, CONNECTING, CONNECTED, SCANNING, STOP_SCAN
}
