package com.renledex.xiangshui.devicemanager.ble.nox2;

/**
 * Answer to a UDPRequest multicast, read with Gson; ret 0 means the device answered the scan.
 */
public class UDPRespone {
    /**
     * Stays 0 when the JSON has no ret field, which reads as an answer.
     */
    private int ret;

    public int getRet() {
        return ret;
    }
}
