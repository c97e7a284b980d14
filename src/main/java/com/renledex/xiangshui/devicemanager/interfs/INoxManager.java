package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.noxsa.AromathrapyTimer;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

import java.util.List;

/**
 * Commands of the Nox sleep aids (light, aromatherapy, sleep aid, Bluetooth and network settings).
 * Results arrive through the registered callbacks.
 */
public interface INoxManager extends IDeviceManager {

    /** Aromatherapy speed; value is the byte sent to the device. */
    enum AromatherapySpeed {
        CLOSE((byte) 0), SLOW((byte) 1), COMMON((byte) 2), FAST((byte) 3),
        /** leave the speed as it is */
        STAY((byte) 0xFF);

        public final byte value;

        AromatherapySpeed(byte value) {
            this.value = value;
        }

        /** The speed with this value, or null if there is none. */
        public static AromatherapySpeed fromValue(byte value) {
            // Compares signed bytes, so a byte read from the device matches without masking.
            for (AromatherapySpeed speed : values()) {
                if (speed.value == value) {
                    return speed;
                }
            }
            // Callers must handle null for an unknown speed byte.
            return null;
        }
    }

    /** What an aromatherapy timer command does with the timers it carries. */
    enum AromatherapyTimeCmd {
        ADD_LIST((byte) 0), UPDATE_LIST((byte) 1), DELETE_ONE((byte) 2), ENABLE_ONE((byte) 3), DISABLE_ONE((byte) 4);

        public final byte value;

        AromatherapyTimeCmd(byte value) {
            this.value = value;
        }
    }

    /** Which part of the sleep aid a command controls (0..15, sent in the high nibble). */
    enum SleepAidCtrlMode {
        /**
         * Values must stay within 0..15 to fit the high nibble.
         */
        LIGHT((byte) 1);

        public final byte value;

        SleepAidCtrlMode(byte value) {
            this.value = value;
        }
    }

    /** How the device reaches the server. */
    enum ServerNetType {
        WAN_LAN((byte) 0);

        public final byte value;

        ServerNetType(byte value) {
            this.value = value;
        }
    }

    void workModeGet();

    void lightOpen(NoxLight light);

    void lightClose(NoxLight light);

    void lightBrightness(NoxLight light);

    /**
     * Returns its result directly instead of reporting it through the callbacks.
     */
    CallbackData lightNightSetSync(NoxLight light);

    void aromatherapyStart(SleepAidCtrlMode mode, AromatherapySpeed speed);

    void aromatherapyStop(SleepAidCtrlMode mode);

    void aromatherapyTimerSet(AromatherapyTimeCmd cmd, List<AromathrapyTimer> timers);

    void pinOpen();

    void pinClose();

    void systemBluetoothOpen();

    void systemBluetoothClose();

    void systemBluethoothSwitchGet();

    void bluetoothPinSwitchGet();

    void sleepAidStart(SleepSceneConfig config);

    void sleepAidControl(byte operation, byte light, byte music, int type);

    void buttonFuctionSet(boolean light, boolean music, boolean aromatheray);

    /**
     * Starts light and aromatherapy together; speed STAY leaves the aromatherapy speed unchanged.
     */
    void onekeyOpen(SleepAidCtrlMode mode, AromatherapySpeed speed, NoxLight light);

    void onekeyClose(SleepAidCtrlMode mode);

    void netSet();

    void netSet(ServerNetType type, String ip, int port, String httphost);

    void configDeviceAfterBindSync();

    void recoveryMode(RecoveryMode mode);
}
