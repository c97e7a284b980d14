/*
 * Extends Nox2WManager with aromatherapy, night light, sleep-aid, button, timer, one-key and
 * network commands. Each getInstance call sets the shared instance back to TCP. Most commands
 * queue a task on sTheadExecutor that builds a packet, sends it with requestDevice under a command
 * byte, sets a result type and passes the result to dataCallback. lightNightSetSync is the
 * exception: it runs on the caller's thread and returns its result. NoxSABManager overrides
 * several of these tasks and reuses the rest.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.ble.noxsa.NoxSAWPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.List;

public class NoxSAWManager extends Nox2WManager {

    private static NoxSAWManager sManager = null;

    protected NoxSAWManager(Context context) {
        super(context);
    }

    public static synchronized NoxSAWManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new NoxSAWManager(context);
        }
        // This is set on every call, so a changed connect type on the existing instance goes back
        // to TCP.
        sManager.mConnectType = DeviceManager.ConnectType.TCP;
        return sManager;
    }

    @Override public void release() {
        super.release();
        sManager = null;
    }

    @Override public boolean login() {
        // start() runs before the connect-type check, so it happens for both BLE and TCP.
        start();
        if (mConnectType == DeviceManager.ConnectType.BLE) {
            // Over BLE, login returns true at once, with no callback and without updating
            // mIsLogin.
            return true;
        } else {
            LogUtil.log(TAG + " login device:" + device);
            // The TCP path reports a new CallbackData with no status or type set. mIsLogin takes
            // whatever isSuccess gives for those defaults.
            CallbackData data = new CallbackData();
            dataCallback(data);
            mIsLogin = data.isSuccess();
            return data.isSuccess();
        }
    }

    @Override public void aromatherapyStart(final INoxManager.SleepAidCtrlMode mode, final INoxManager.AromatherapySpeed speed) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                // mode is not used and only speed reaches the packet. No type is set, so the
                // result keeps the type requestDevice gives it.
                Nox2Packet.SA_4_AromatherapyReq req = new Nox2Packet.SA_4_AromatherapyReq(true, speed);
                CallbackData data = requestDevice((byte) 0x37, req);
                LogUtil.logTemp(TAG + "  发送开始香薰指令结果:" + data);
                dataCallback(data);
            }
        });
    }

    @Override public void aromatherapyStop(final INoxManager.SleepAidCtrlMode mode) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                // Stopping reuses the start packet with false and speed CLOSE under the same
                // command, 0x37.
                Nox2Packet.SA_4_AromatherapyReq req = new Nox2Packet.SA_4_AromatherapyReq(false, INoxManager.AromatherapySpeed.CLOSE);
                CallbackData data = requestDevice((byte) 0x37, req);
                LogUtil.logTemp(TAG + "  发送关闭香薰指令结果:" + data);
                dataCallback(data);
            }
        });
    }

    /**
     * Blocks the caller until requestDevice returns. The result, typed 7006, is returned instead
     * of being passed to dataCallback.
     */
    @Override public CallbackData lightNightSetSync(NoxLight light) {
        NoxSAWPacket.LightNightReq req = new NoxSAWPacket.LightNightReq(light);
        CallbackData data = requestDevice((byte) 0x26, req);
        data.setType(7006);
        return data;
    }

    /**
     * No request is sent, so no callback follows.
     */
    @Override public void sleepAidStart(SleepSceneConfig config) {
        //unable to support
    }

    //提供底层方法，供外部直接使用.能够设置速度
    public void sleepAidControl(final byte operation, final byte light, final byte music, final INoxManager.AromatherapySpeed speed, final int type) {
        // The caller picks the type that is written onto the result, so this one method can report
        // several sleep-aid operations under command 0x33.
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                NoxSAWPacket.SleepAidOperationReq req = new NoxSAWPacket.SleepAidOperationReq(operation, light, music, speed);
                CallbackData data = requestDevice((byte) 0x33, req);
                LogUtil.logTemp(TAG + "  Nox2发送助眠操作指令：" + operation + "   结果：" + data);
                data.setType(type);
                dataCallback(data);
            }
        });
    }


    @Override public void sleepAidControl(final byte operation, final byte light, final byte music, final int type) {
        // Fills in AromatherapySpeed.STAY so the interface signature can reuse the speed-aware
        // version.
        sleepAidControl(operation, light, music, INoxManager.AromatherapySpeed.STAY, type);
    }


    @Override public void buttonFuctionSet(final boolean light, final boolean music, final boolean aromatheray) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                Nox2Packet.ButtonFunctionReq req = new Nox2Packet.ButtonFunctionReq(light, music, aromatheray);
                CallbackData data = requestDevice((byte) 0x2C, req);
                data.setType(7013);
                dataCallback(data);
            }
        });
    }

    @Override public void aromatherapyTimerSet(final INoxManager.AromatherapyTimeCmd cmd, final List<AromathrapyTimer> timers) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                // The whole list and cmd go into one packet under 0x2D.
                NoxSAWPacket.AromatherapyTimerReq req = new NoxSAWPacket.AromatherapyTimerReq(cmd, timers);
                CallbackData data = requestDevice((byte) 0x2D, req);
                data.setType(7014);
                dataCallback(data);
            }
        });
    }

    @Override public void onekeyOpen(final INoxManager.SleepAidCtrlMode mode, final INoxManager.AromatherapySpeed speed, final NoxLight light) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                NoxSAWPacket.OneKeyPerationReq req = new NoxSAWPacket.OneKeyPerationReq(true, mode, speed, light);
                CallbackData data = requestDevice((byte) 0x38, req);
                data.setType(7015);
                dataCallback(data);
            }
        });
    }

    @Override public void onekeyClose(final INoxManager.SleepAidCtrlMode mode) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                // Closing passes null speed and light. Open and close share command 0x38 and
                // differ only in type, 7015 and 7016.
                NoxSAWPacket.OneKeyPerationReq req = new NoxSAWPacket.OneKeyPerationReq(false, mode, null, null);
                CallbackData data = requestDevice((byte) 0x38, req);
                data.setType(7016);
                dataCallback(data);
            }
        });
    }

    /**
     * Empty, so nothing is sent after binding.
     */
    @Override public void configDeviceAfterBindSync() {
    }

    @Override public void netSet() {
        // Uses WAN_LAN mode with the socket address, port and host from WebUrlConfig.
        netSet(INoxManager.ServerNetType.WAN_LAN, WebUrlConfig.SOCKET_ADRESS, WebUrlConfig.SOCKET_PORT, WebUrlConfig.SERVER_HOST);
    }

    @Override public void netSet(final INoxManager.ServerNetType type, final String ip, final int port, final String httphost) {
        sTheadExecutor.execute(new Runnable() {
            @Override public void run() {
                LogUtil.logTemp(TAG + " 设置网络控制方式：" + type + "   ip:" + ip + "   port:" + port);
                // The port is narrowed to a short, which keeps its low 16 bits; a port above 32767
                // reads as negative, for example 40000 becomes -25536.
                NoxSAWPacket.NetSetReq req = new NoxSAWPacket.NetSetReq(type, ip, (short) port, httphost);
                CallbackData data = requestDevice((byte) 0x2E, req);
                data.setType(7017);
                dataCallback(data);
            }
        });
    }


}
