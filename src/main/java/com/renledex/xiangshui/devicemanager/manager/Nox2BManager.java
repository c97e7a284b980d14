/*
 * Drives a Nox2-family device over BLE as a shared instance. The command methods wrap their
 * arguments in a request body and build a Nox2Packet through buildDataPacket. They then either
 * wait for the answer (requestDevice, sendPacket) or send in the background (requestAsycDevice).
 * Incoming bytes go through handleLeData, which assembles frames in mReceivePack: replies go to
 * mReceiveDataPack for the waiting request, and pushes go straight to the listeners. release drops
 * the shared instance, so the next getInstance builds a new one.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.ble.noxsa.NoxSAWPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.List;

/**
 * Manager of the Nox2 family over BLE (device type 11) and base of the Nox2 W and SA managers.
 * Frames are Nox2Packet frames (see there for the messages); results are reported with the
 * message type as callback type unless a method names another.
 */
public class Nox2BManager extends BleManager implements INoxManager {
    /**
     * Later calls to getInstance ignore their context until release clears this.
     */
    private static Nox2BManager sManager;
    /**
     * This is the frame being assembled from incoming bytes. handleLeData replaces it after every
     * complete frame rather than clearing it, because a reply object may already have been handed
     * to mReceiveDataPack.
     */
    private Nox2Packet mReceivePack = new Nox2Packet();

    protected Nox2BManager(Context context) {
        super(context);
    }

    public static synchronized Nox2BManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new Nox2BManager(context);
        }
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        sManager = null;
    }

    /**
     * Reads the device information (message 17); the login succeeds if the device answers.
     */
    @Override
    public boolean login() {
        // Message 17 has no body, and its answer is passed to listeners under type 32 in place of
        // 17.
        CallbackData data = requestDevice((byte) 17, false);
        data.setType(32);
        // mIsLogin is set before the callback, so a listener that reads it already sees the new
        // state.
        mIsLogin = data.isSuccess();
        dataCallback(data);
        return mIsLogin;
    }

    @Override
    public String getDeviceMDIDSync() {
        // The answer comes from the stored device record, and nothing is sent.
        return getDevice().deviceId;
    }

    @Override
    public DataPacket buildDataPacket(byte packetType, byte msgType, DataPacket.BasePacket basePack) {
        Nox2Packet packet = new Nox2Packet();
        packet.msg = new Nox2Packet.Nox2PacketBody(msgType, basePack);
        packet.fill(packetType, DataPacket.PacketHead.getSenquence());
        return packet;
    }

    /**
     * Collects bytes until a frame tail; a checked reply is queued for the waiting request, a
     * push is reported to the listeners with status 0.
     */
    @Override
    public void handleLeData(byte[] data) {
        // A frame can span several calls because mReceivePack persists between them. Bytes are
        // therefore added one at a time, and a frame ends wherever the last four bytes equal
        // FRAME_TAIL.
        for (byte b : data) {
            mReceivePack.buffer.put(b);
            int position = mReceivePack.buffer.position();
            // The absolute getInt does not move the position, and the limit then marks the frame
            // end. For example, with 12 bytes put, bytes 8 to 11 are compared with the tail.
            if (position >= 4 && mReceivePack.buffer.getInt(position - 4) == Nox2Packet.FRAME_TAIL) {
                mReceivePack.buffer.limit(position);
                if (mReceivePack.check() && mReceivePack.parse(mReceivePack.buffer)) {
                    // Head type 3 is a reply to a request and type 1 is a push. A frame of any
                    // other type is discarded without a log.
                    if (mReceivePack.head.type == 3) {
                        mReceiveDataPack.offer(mReceivePack);
                    } else if (mReceivePack.head.type == 1) {
                        CallbackData callbackData = new CallbackData();
                        callbackData.setSender(sender);
                        callbackData.setType(mReceivePack.msg.type);
                        callbackData.setResult(mReceivePack.msg.content);
                        callbackData.setStatus(CallbackData.STATUS_SUCCESS);
                        dataCallback(callbackData);
                    }
                } else {
                    // A failed check or parse drops only this frame, and the fresh packet below
                    // lets the next frame start from an empty buffer.
                    LogUtil.logE(TAG + " bad frame dropped");
                }
                mReceivePack = new Nox2Packet();
            }
        }
    }

    /**
     * Sends the firmware summary (message 0x52), trying again up to retry times.
     */
    @Override
    public boolean sendUpdateSummary(DataPacket.UpdateSummary summary, int retry) {
        // retry counts extra tries, so retry 2 sends at most 3 times. A negative retry sends
        // nothing and returns false.
        for (int i = 0; i <= retry; i++) {
            if (requestDevice((byte) 0x52, summary).isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a firmware piece (message 0x53), waiting timeout ms for each answer and trying again up
     * to retry times.
     */
    @Override
    public boolean sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout, int retry) {
        for (int i = 0; i <= retry; i++) {
            // Each piece goes through sendPacket so its own timeout applies, and a new packet is
            // built for every try.
            if (sendPacket(buildDataPacket(PACKET_TYPE_REQUEST, (byte) 0x53, detail), timeout, true).isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the full state (message 65); the result is a NoxWorkMode.
     */
    @Override
    public void workModeGet() {
        requestAsycDevice((byte) 65, new DataPacket.BasePacket());
    }

    @Override
    public void lightOpen(NoxLight light) {
        // Message 48 carries all light operations. The first byte picks close 0, open 1 or
        // brightness 2, and each is reported under its own callback type.
        requestAsycDevice((byte) 48, new Nox2Packet.LightOperationReq((byte) 1, light), 7001);
    }

    @Override
    public void lightClose(NoxLight light) {
        requestAsycDevice((byte) 48, new Nox2Packet.LightOperationReq((byte) 0, light), 7002);
    }

    @Override
    public void lightBrightness(NoxLight light) {
        requestAsycDevice((byte) 48, new Nox2Packet.LightOperationReq((byte) 2, light), 10008);
    }

    @Override
    public CallbackData lightNightSetSync(NoxLight light) {
        CallbackData data = requestDevice((byte) 0x26, new NoxSAWPacket.LightNightReq(light));
        // The type is set after the answer returns, so the caller sees 7006.
        data.setType(7006);
        return data;
    }

    @Override
    public void aromatherapyStart(SleepAidCtrlMode mode, AromatherapySpeed speed) {
        requestAsycDevice((byte) 0x37, new Nox2Packet.SA_4_AromatherapyReq(true, speed));
    }

    @Override
    public void aromatherapyStop(SleepAidCtrlMode mode) {
        requestAsycDevice((byte) 0x37, new Nox2Packet.SA_4_AromatherapyReq(false, AromatherapySpeed.CLOSE));
    }

    @Override
    public void aromatherapyTimerSet(AromatherapyTimeCmd cmd, List<AromathrapyTimer> timers) {
        requestAsycDevice((byte) 0x2D, new NoxSAWPacket.AromatherapyTimerReq(cmd, timers), 7014);
    }

    @Override
    public void pinOpen() {
        // Message 0x39 serves both the pin switch and the system Bluetooth switch. The request
        // class sent picks which one, and the outcomes use 10004/10005 for the pin and 10003/10002
        // for Bluetooth.
        requestAsycDevice((byte) 0x39, new Nox2Packet.SystemBlePinSettingReq((byte) 1, (byte) 1), 10004);
    }

    @Override
    public void pinClose() {
        requestAsycDevice((byte) 0x39, new Nox2Packet.SystemBlePinSettingReq((byte) 0, (byte) 0), 10005);
    }

    @Override
    public void systemBluetoothOpen() {
        requestAsycDevice((byte) 0x39, new Nox2Packet.SystemSettingReq((byte) 0, (byte) 1), 10003);
    }

    @Override
    public void systemBluetoothClose() {
        requestAsycDevice((byte) 0x39, new Nox2Packet.SystemSettingReq((byte) 0, (byte) 0), 10002);
    }

    @Override
    public void systemBluethoothSwitchGet() {
        requestAsycDevice((byte) 0x3A, new DataPacket.BasePacket());
    }

    @Override
    public void bluetoothPinSwitchGet() {
        requestAsycDevice((byte) 0x3B, new DataPacket.BasePacket(), 10006);
    }

    /**
     * Starts the sleep aid with light and music on (message 0x33, operation 1).
     */
    @Override
    public void sleepAidStart(SleepSceneConfig config) {
        // Both sleep aid calls pass AromatherapySpeed.STAY as the aromatherapy setting.
        requestAsycDevice((byte) 0x33, new NoxSAWPacket.SleepAidOperationReq((byte) 1, (byte) 1, (byte) 1, AromatherapySpeed.STAY));
    }

    @Override
    public void sleepAidControl(byte operation, byte light, byte music, int type) {
        requestAsycDevice((byte) 0x33, new NoxSAWPacket.SleepAidOperationReq(operation, light, music, AromatherapySpeed.STAY), type);
    }

    @Override
    public void buttonFuctionSet(boolean light, boolean music, boolean aromatheray) {
        requestAsycDevice((byte) 0x2C, new Nox2Packet.ButtonFunctionReq(light, music, aromatheray), 7013);
    }

    @Override
    public void onekeyOpen(SleepAidCtrlMode mode, AromatherapySpeed speed, NoxLight light) {
        requestAsycDevice((byte) 0x38, new NoxSAWPacket.OneKeyPerationReq(true, mode, speed, light), 7015);
    }

    @Override
    public void onekeyClose(SleepAidCtrlMode mode) {
        requestAsycDevice((byte) 0x38, new NoxSAWPacket.OneKeyPerationReq(false, mode, null, null), 7016);
    }

    @Override
    public void netSet() {
        // This uses the default server target from WebUrlConfig with WAN_LAN.
        netSet(ServerNetType.WAN_LAN, WebUrlConfig.SOCKET_ADRESS, WebUrlConfig.SOCKET_PORT, WebUrlConfig.SERVER_HOST);
    }

    @Override
    public void netSet(ServerNetType type, String ip, int port, String httphost) {
        // The port travels as a 16-bit short, so ports above 32767 turn negative but keep their
        // two bytes. For example, 40000 becomes -25536.
        requestAsycDevice((byte) 0x2E, new NoxSAWPacket.NetSetReq(type, ip, (short) port, httphost), 7017);
    }

    /**
     * Sets the device clock to the phone's time and zone (message 22) and waits for the answer.
     */
    @Override
    public void configDeviceAfterBindSync() {
        // The zone value is multiplied by 3600 before the cast, so 8 gives 28800.
        int zone = (int) (TimeUtill.getTimeZone() * 60 * 60);
        requestDevice((byte) 22, new Nox2Packet.TimeSyncReq(TimeUtill.getCurrentTimeInt(), zone, (byte) 0, 0));
    }

    @Override
    public void recoveryMode(RecoveryMode mode) {
        requestAsycDevice((byte) 19, new Nox2Packet.RecoveryModeReq(mode));
    }
}
