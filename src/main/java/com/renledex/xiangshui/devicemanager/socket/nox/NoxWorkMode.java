package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;

import java.nio.ByteBuffer;

/**
 * Full state of an SA-family device, the reply content of message 65:
 * [rspCode] then, when it is 0, [lightFlag][brightness] + NoxLight.fillLightMode (6 bytes)
 * + [aromatherapy speed value], 9 bytes.
 */
public class NoxWorkMode extends DataPacket.BaseRspPack {
    public NoxLight light;
    public INoxManager.AromatherapySpeed aromatherapySpeed;

    @Override
    public ByteBuffer parseBuffer(ByteBuffer buffer) {
        super.parseBuffer(buffer);
        // For a non-zero response code nothing more is read, and light and aromatherapySpeed stay
        // null.
        if (rspCode == 0) {
            light = new NoxLight();
            // The read order must match the device layout: flag, brightness, six light-mode bytes,
            // then the speed.
            light.lightFlag = buffer.get();
            light.brightness = buffer.get();
            light.parseLightMode(buffer);
            aromatherapySpeed = INoxManager.AromatherapySpeed.fromValue(buffer.get());
        }
        return buffer;
    }

    @Override
    public String toString() {
        return "NoxWorkMode{rspCode=" + rspCode + ", light=" + light + ", aromatherapySpeed=" + aromatherapySpeed + "}";
    }
}
