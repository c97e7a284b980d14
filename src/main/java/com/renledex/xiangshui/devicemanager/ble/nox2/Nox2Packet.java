package com.renledex.xiangshui.devicemanager.ble.nox2;

import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Frame of the Nox2 protocol, spoken by the SA1001-4 (device type 24) and the wake-up light (29)
 * over BLE, and by the Nox2 W family over TCP.
 *
 * <p><b>Frame.</b> All numbers are big-endian; a frame is at least 12 bytes.
 * <pre>
 * offset  size  field
 * 0       1     version, always 1
 * 1       1     head type: 1 = push (device to app, unasked), 2 = request (app to device),
 *               3 = reply (device to app); the app's TCP heartbeat is type 1, message 0, no content
 * 2       1     sequence number
 * 3       1     message type
 * 4       n     content (layouts below)
 * 4+n     4     CRC32 (java.util.zip.CRC32, the standard CRC-32) of bytes [0, 4+n)
 * 8+n     4     tail 24 5F 40 2D ("$_@-", the int 0x245F402D)
 * </pre>
 * The receiver ends a frame where the last 4 bytes read are the tail, so the tail must not occur
 * earlier in the frame. Over BLE the app writes a frame in pieces of at most 20 bytes to the
 * characteristic BleHelper.BLE_WRITE_UUID and the device answers by notifications on
 * BleHelper.BLE_NOTIFY_CHARACTERISTIC_UUID (both in service BLE_WRITE_SERVER_UUID =
 * BLE_NOTIFY_SERVER_UUID); a notification may carry a piece of a frame or several frames.
 *
 * <p><b>Sequence and matching.</b> Each request takes the next value of
 * PacketHead.getSenquence() (1, 2, ... 127, -128, ... wrapping). The reply carries the request's
 * sequence number and message type in its head and body; the app matches a reply to its request
 * by the sequence number alone and drops replies that match no waiting request. Pushes carry a
 * sequence number of the device's choosing, which the app ignores.
 *
 * <p><b>Replies and pushes.</b> The content of every reply, and of every push from the device,
 * starts with a result byte rspCode; the rest of the content follows only when rspCode is 0. A
 * push always has rspCode 0.
 * A reply with rspCode 0 makes the request succeed (CallbackData status 0); a non-zero rspCode
 * refuses it (status 3) and becomes the CallbackData errorCode (12 = the device is in setting
 * mode). A plain acknowledgement is just [rspCode].
 *
 * <p><b>Strings</b> are [length, 1 byte, 0..255][UTF-8 bytes].
 *
 * <p><b>Messages.</b> "alarm" is the SceneAlarmClock.fillBuffer layout, 26 bytes:
 * [seqid long][isOpen][smartFlag][smartOffset][startHour][startMinute][weekday][cycle][lazy]
 * [volume][lightIntensity][music id int][update time int, seconds] (a reader skips the last int).
 * "light" is [brightness] + NoxLight.fillLightMode: [lightMode (1 colour, 2 colourful)]
 * [colour number 0..9: 0 warm white, 1 cool white, 2 red, 3 orange, 4 yellow, 5 green,
 * 6 light blue, 7 blue, 8 purple, 9 colourful][r][g][b][w].
 * <pre>
 * msg        request content                                  reply content after rspCode 0
 * 17 (0x11)  -                                                device info: [deviceId str]
 *                                                             [versionName str, e.g. "1.05"]
 *                                                             [btAddress str]
 * 19 (0x13)  [recovery mode]                                  -
 * 21 (0x15)  [operation][value 0/1]; operation 0 alarm        -
 *            switch, 1 Bluetooth, 2 clock (1 = 24 h),
 *            3 volume, 4 PIN
 * 22 (0x16)  [utc seconds int][zone offset seconds int]       -
 *            [special byte][special offset int]
 * 23 (0x17)  -                                                alarm
 * 24 (0x18)  alarm                                            -
 * 25 (0x19)  [flag][startHour][startMin][endHour][endMin]     -
 * 32 (0x20)  [1][aroma timer minutes]                         -
 * 33 (0x21)  -                                                [flag][startHour][startMin]
 *                                                             [endHour][endMin]
 * 37 (0x25)  [ssid str][password str]                         -
 * 38 (0x26)  [1][brightness][r][g][b][w][minutes short]       -
 * 44 (0x2C)  [light][music][aroma], each 1 = on               -
 * 45 (0x2D)  aroma timers, see NoxSAWPacket                   -
 * 46 (0x2E)  network, see NoxSAWPacket                        -
 * 48 (0x30)  [operation: 0 off, 1 on, 2 brightness] light    -
 * 49 (0x31)  [operation: 0 stop, 1 start, 2 pause][volume]    -
 *            [repeat count][music id int]
 * 50 (0x32)  [operation: 0 stop, 1 preview] alarm             -
 * 51 (0x33)  [operation][light][music](speed)                 -
 * 55 (0x37)  [1 start / 0 stop][aroma speed]                  -
 * 56 (0x38)  one-key start/stop, see NoxSAWPacket             -
 * 57 (0x39)  [0][value 0/1] = system Bluetooth off/on, or     -
 *            [4][operation][control] = PIN off (0 0) / on (1 1)
 * 58 (0x3A)  -                                                [system Bluetooth 0/1]
 * 59 (0x3B)  -                                                [PIN 0/1]
 * 65 (0x41)  -                                                SA state: [lightFlag 1 = on] light
 *                                                             [aroma speed]
 * 67 (0x43)  -                                                [wifi status, 2 = connected]
 * 78 (0x4E)  -                                                [ip:port str]
 * 81 (0x51)  - (wake-up light)                                wake-up light state: [lightSwitch]
 *            or Nox2 W firmware update: [current version     [lightBrightness][colorNumber]
 *            short][new version short][type][url str]        [musicStatus][alarmSwitch]
 *            (versions x100)                                  [alarmSeqid long][timeSys 1 = 24 h]
 *                                                             [bluetoothSwitch][bluePinSwitch]
 * 82 (0x52)  firmware summary [length int][crc int][crc int]  -
 * 83 (0x53)  firmware piece                                   -
 * </pre>
 * Aroma speed: 0 off, 1 slow, 2 common, 3 fast (0xFF in a request: keep the current speed).
 * The wake-up light (29) is sent 17, 22 and 81 at each login, then 21, 23, 24, 25, 33, 48, 49, 50;
 * the SA1001-4 (24) is sent 65 at each connection, then 32, 48, 55, 57 (and 58).
 * Pushes from the wake-up light: 81, 23 and 33 with the reply layouts above, 69 (light went off
 * or on) and 65 as a bare [rspCode]; any other push is read as [rspCode].
 */
public class Nox2Packet extends DataPacket {
    /**
     * Compared as a whole int against the last 4 bytes of a frame, and written by fill after the
     * CRC.
     */
    public static final int FRAME_TAIL = 0x245F402D;
    private static final byte VERSION = 1;
    /** version, type, sequence and message type */
    private static final int HEAD_AND_TYPE_SIZE = 4;
    /** CRC32 and tail */
    private static final int TRAILER_SIZE = 8;

    public Nox2Packet() {
        // Every frame built by fill must fit in these 1024 bytes. The buffer keeps the default
        // big-endian order the protocol uses.
        buffer = ByteBuffer.allocate(1024);
    }

    @Override
    public boolean parse(ByteBuffer buf) {
        return parseBuffer(buf) != null;
    }

    /**
     * Reads the frame in [0, limit) of buf, whatever its position. Returns null if the content
     * does not match its message.
     */
    @Override
    public ByteBuffer parseBuffer(ByteBuffer buf) {
        // The checksum is not verified here. Call check(buf) for that; parseBuffer only copies the
        // stored CRC into crc32.
        head = new Nox2PacketHead();
        msg = new Nox2PacketBody();
        // Reading runs from index 0 to the limit, so buf must hold exactly one frame, with the
        // limit just after its tail.
        buf.position(0);
        head.parseBuffer(buf);
        // The content is read from a view that ends before the CRC, so a short content fails
        // instead of reading the trailer.
        ByteBuffer body = buf.duplicate();
        // Example: for a 15-byte frame the view ends at 7, so the message type at 3 and a content
        // of at most 3 bytes (4..6) can be read.
        body.limit(buf.limit() - TRAILER_SIZE);
        // Content bytes the class does not read are ignored, so a content longer than expected
        // still parses.
        if (msg.parseBuffer(head, body) == null) {
            return null;
        }
        // This is an absolute read, so buf keeps its position just after the head; only the
        // duplicate moved through the content.
        crc32 = buf.getInt(buf.limit() - TRAILER_SIZE);
        return buf;
    }

    public boolean check() {
        return check(buffer);
    }

    @Override
    public boolean check(ByteBuffer buf) {
        int end = buf.limit();
        // Under 12 bytes there is no room for head, message type, CRC and tail. The tail is
        // compared as one int, so buf must be big-endian, the default order.
        if (end < HEAD_AND_TYPE_SIZE + TRAILER_SIZE || buf.getInt(end - 4) != FRAME_TAIL) {
            return false;
        }
        // The CRC covers [0, length) of the backing array, not [position, limit), so the frame
        // must start at index 0 of the array.
        return crcOf(buf, end - TRAILER_SIZE) == buf.getInt(end - TRAILER_SIZE);
    }

    /**
     * Builds the frame at index 0 of buffer and sets the limit at its end.
     */
    @Override
    public boolean fill(byte type, byte senquence) {
        // msg must be set before the call; fill makes only the head. For a request the sequence
        // comes from PacketHead.getSenquence().
        head = new Nox2PacketHead(type, senquence);
        // clear() puts the limit back at the 1024-byte capacity. A frame that does not fit makes a
        // put throw BufferOverflowException.
        buffer.clear();
        fillBuffer(buffer);
        // The position is now the length of head, message type and content. Example: a request
        // with no content gives a 4-byte CRC input and a 12-byte frame.
        crc32 = crcOf(buffer, buffer.position());
        buffer.putInt(crc32);
        buffer.putInt(FRAME_TAIL);
        // Senders write [0, limit), so the limit has to be set after the tail.
        buffer.limit(buffer.position());
        return true;
    }

    @Override
    public ByteBuffer fillBuffer(ByteBuffer buf) {
        // The frame always starts at index 0, which crcOf relies on.
        buf.position(0);
        head.fillBuffer(buf);
        msg.fillBuffer(head, buf);
        return buf;
    }

    /**
     * Needs an accessible backing array, since array() throws for a direct or read-only buffer.
     * The int cast keeps the low 32 bits of the unsigned CRC value; fill writes those same bits
     * and check compares them.
     */
    private static int crcOf(ByteBuffer buf, int length) {
        CRC32 crc = new CRC32();
        crc.update(buf.array(), 0, length);
        return (int) crc.getValue();
    }

    static void putString(ByteBuffer buffer, String value) {
        byte[] bytes = ByteUtils.str2Byte(value);
        // The length byte holds 0..255, so the encoded value must not exceed 255 bytes. The byte
        // cast keeps only the low 8 bits of the length.
        buffer.put((byte) bytes.length);
        buffer.put(bytes);
    }

    static String getString(ByteBuffer buffer) {
        // & 0xFF reads lengths 128..255 as positive. Without it they would be negative and the
        // array creation would throw.
        byte[] bytes = new byte[buffer.get() & 0xFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static class Nox2PacketHead extends PacketHead {

        public Nox2PacketHead() {
        }

        public Nox2PacketHead(byte type, byte senquence) {
            this.version = VERSION;
            this.type = type;
            this.senquence = senquence;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            version = buffer.get();
            type = buffer.get();
            senquence = buffer.get();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(version);
            buffer.put(type);
            buffer.put(senquence);
            return buffer;
        }
    }

    public static class Nox2PacketBody extends PacketBody {

        public Nox2PacketBody() {
        }

        public Nox2PacketBody(byte type, BasePacket content) {
            super(type, content);
        }

        /**
         * Reads the message type and, for replies and pushes, the content class of that message.
         * Requests and other head types get the empty content. Returns null if the content does
         * not fit.
         */
        @Override
        public ByteBuffer parseBuffer(PacketHead head, ByteBuffer buffer) {
            type = buffer.get();
            // Only pushes (1) and replies (3) carry a result byte. Any other head type gets
            // content that reads nothing, so its bytes are skipped.
            if (head.type == 1 || head.type == 3) {
                content = replyContent(head.type, type);
            } else {
                content = new BasePacket();
            }
            // A content shorter than its class expects throws BufferUnderflowException at the body
            // view's limit. This turns it into a null result for the caller.
            try {
                content.parseBuffer(buffer);
            } catch (RuntimeException e) {
                return null;
            }
            return buffer;
        }

        private static BasePacket replyContent(byte headType, byte msgType) {
            // Chosen by message type alone, so a reply and a push of the same type share one
            // class; 65 is the only exception.
            switch (msgType) {
                case 17:
                    return new DeviceInfoRsp();
                case 23:
                    return new AlarmGetRsp();
                case 33:
                    return new ClockDormancyRsp();
                // 0x3A and 0x3B share one layout; the two classes exist only to tell the answers
                // apart.
                case 0x3A:
                    return new BluetoothSwitchGetRsp();
                case 0x3B:
                    return new bluetoothPinGetRsp();
                case 65:
                    // the wake-up light pushes 65 without a state
                    return headType == 3 ? new NoxWorkMode() : new BaseRspPack();
                case 67:
                    return new WifiStatusGetRsp();
                case 78:
                    return new WifiIpGetRsp();
                case 81:
                    return new WakeupLightWorkModeRsp();
                default:
                    return new BaseRspPack();
            }
        }

        @Override
        public ByteBuffer fillBuffer(PacketHead head, ByteBuffer buffer) {
            // The head was already written by Nox2Packet.fillBuffer; only the message type and
            // content follow it here.
            buffer.put(type);
            content.fillBuffer(buffer);
            return buffer;
        }
    }

    // ============================ requests ============================

    public static class TimeSyncReq extends BasePacket {
        public int ulTimestamp;
        public int nTimezone;
        public byte btSpecial;
        public int nSpecialOfs;

        public TimeSyncReq(int ulTimestamp, int nTimezone, byte btSpecial, int nSpecialOfs) {
            this.ulTimestamp = ulTimestamp;
            this.nTimezone = nTimezone;
            this.btSpecial = btSpecial;
            this.nSpecialOfs = nSpecialOfs;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // The content is 13 bytes: two ints, a byte and an int, all big-endian.
            buffer.putInt(ulTimestamp);
            buffer.putInt(nTimezone);
            buffer.put(btSpecial);
            buffer.putInt(nSpecialOfs);
            return buffer;
        }
    }

    public static class LightOperationReq extends BasePacket {
        public byte operation;
        public NoxLight light;

        public LightOperationReq(byte operation, NoxLight light) {
            this.operation = operation;
            this.light = light;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(operation);
            // Brightness sits between the operation and the light mode, as in the "light" layout.
            buffer.put(light.brightness);
            light.fillLightMode(buffer);
            return buffer;
        }
    }

    public static class MusicOperationReq extends BasePacket {
        public byte operation;
        public Music music;

        public MusicOperationReq(byte operation, Music music) {
            this.operation = operation;
            this.music = music;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // 7 bytes: operation, volume, repeat count and the 4-byte music id. musicFromConfig
            // must be set.
            buffer.put(operation);
            buffer.put(music.voloume);
            buffer.put(music.circle);
            music.musicFromConfig.fillBuffer(buffer);
            return buffer;
        }
    }

    public static class AlarmConfigReq extends BasePacket {
        public SceneAlarmClock alarm;

        public AlarmConfigReq(SceneAlarmClock alarm) {
            this.alarm = alarm;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return alarm.fillBuffer(buffer);
        }
    }

    public static class AlarmOperationReq extends BasePacket {
        public byte operation;
        public SceneAlarmClock alarm;

        public AlarmOperationReq(byte operation, SceneAlarmClock alarm) {
            this.operation = operation;
            this.alarm = alarm;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // 1 + 26 = 27 bytes: the operation byte, then the full alarm layout.
            buffer.put(operation);
            return alarm.fillBuffer(buffer);
        }
    }

    public static class SystemSettingReq extends BasePacket {
        public byte operation;
        public byte value;

        public SystemSettingReq(byte operation, byte value) {
            this.operation = operation;
            this.value = value;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(operation);
            buffer.put(value);
            return buffer;
        }
    }

    /**
     * PIN setting of message 0x39, led by the PIN selector 4 (as in message 21) so that the device
     * can tell it from the system Bluetooth setting of the same message.
     */
    public static class SystemBlePinSettingReq extends BasePacket {
        public static final byte SETTING_PIN = 4;
        public byte operation;
        public byte cntrl;

        public SystemBlePinSettingReq(byte operation, byte cntrl) {
            this.operation = operation;
            this.cntrl = cntrl;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Always 3 bytes. Example: PIN on is 04 01 01 and PIN off is 04 00 00.
            buffer.put(SETTING_PIN);
            buffer.put(operation);
            buffer.put(cntrl);
            return buffer;
        }
    }

    public static class ClockDormancyReq extends BasePacket {
        public ClockDormancyBean clockDormancyBean;

        public ClockDormancyReq(ClockDormancyBean clockDormancyBean) {
            this.clockDormancyBean = clockDormancyBean;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Each field is cast to one byte, so only values 0..255 come through unchanged.
            buffer.put((byte) clockDormancyBean.getFlag());
            buffer.put((byte) clockDormancyBean.getStartHour());
            buffer.put((byte) clockDormancyBean.getStartMin());
            buffer.put((byte) clockDormancyBean.getEndHour());
            buffer.put((byte) clockDormancyBean.getEndMin());
            return buffer;
        }
    }

    public static class SA_4_AromatherapyReq extends BasePacket {
        public boolean start;
        public INoxManager.AromatherapySpeed speed;

        public SA_4_AromatherapyReq(boolean start, INoxManager.AromatherapySpeed speed) {
            this.start = start;
            this.speed = speed;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Stopping still sends the speed byte, so the content is always 2 bytes.
            buffer.put((byte) (start ? 1 : 0));
            buffer.put(speed.value);
            return buffer;
        }
    }

    public static class ButtonFunctionReq extends BasePacket {
        public boolean light;
        public boolean music;
        public boolean aromatherapy;

        public ButtonFunctionReq(boolean light, boolean music, boolean aromatherapy) {
            this.light = light;
            this.music = music;
            this.aromatherapy = aromatherapy;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Always 3 bytes, in the order light, music, aroma.
            buffer.put((byte) (light ? 1 : 0));
            buffer.put((byte) (music ? 1 : 0));
            buffer.put((byte) (aromatherapy ? 1 : 0));
            return buffer;
        }
    }

    public static class WifiInfo extends BasePacket {
        public String ssid;
        public String psw;

        public WifiInfo(String ssid, String psw) {
            this.ssid = ssid;
            this.psw = psw;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // The SSID comes first, then the password, each with its own length byte. Each must
            // encode to at most 255 bytes.
            putString(buffer, ssid);
            putString(buffer, psw);
            return buffer;
        }
    }

    public static class RecoveryModeReq extends BasePacket {
        public RecoveryMode mode;

        public RecoveryModeReq(RecoveryMode mode) {
            this.mode = mode;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(mode.value);
            return buffer;
        }
    }

    public static class Nox2WUpdateFirewareReq extends BasePacket {
        public short curVerCode;
        public short newVerCode;
        public byte updateType;
        public String url;

        public Nox2WUpdateFirewareReq(short curVerCode, short newVerCode, byte updateType, String url) {
            this.curVerCode = curVerCode;
            this.newVerCode = newVerCode;
            this.updateType = updateType;
            this.url = url;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // Versions travel x100 as shorts. Example: "1.05" is sent as 105.
            buffer.putShort(curVerCode);
            buffer.putShort(newVerCode);
            buffer.put(updateType);
            putString(buffer, url);
            return buffer;
        }
    }

    // ============================ replies ============================

    public static class DeviceInfo {
        public String deviceId;
        public String versionName;
        public String btAddress;

        @Override
        public String toString() {
            return "DeviceInfo{deviceId=" + deviceId + ", versionName=" + versionName + ", btAddress=" + btAddress + "}";
        }
    }

    public static class DeviceInfoRsp extends BaseRspPack {
        public DeviceInfo xDeviceInfo;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            // The strings are read only on rspCode 0, so a refused reply leaves xDeviceInfo null.
            if (rspCode == 0) {
                xDeviceInfo = new DeviceInfo();
                xDeviceInfo.deviceId = getString(buffer);
                xDeviceInfo.versionName = getString(buffer);
                xDeviceInfo.btAddress = getString(buffer);
            }
            return buffer;
        }

        @Override
        public String toString() {
            return "DeviceInfoRsp{rspCode=" + rspCode + ", " + xDeviceInfo + "}";
        }
    }

    public static class AlarmGetRsp extends BaseRspPack {
        public SceneAlarmClock sceneAlarmClock;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            // A refused reply leaves sceneAlarmClock null.
            if (rspCode == 0) {
                sceneAlarmClock = new SceneAlarmClock();
                sceneAlarmClock.parseBuffer(buffer);
            }
            return buffer;
        }

        @Override
        public String toString() {
            return "AlarmGetRsp{rspCode=" + rspCode + ", " + sceneAlarmClock + "}";
        }
    }

    public static class ClockDormancyRsp extends BaseRspPack {
        public ClockDormancyBean clockDormancyBean;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                // A refused reply leaves clockDormancyBean null.
                clockDormancyBean = new ClockDormancyBean();
                clockDormancyBean.setFlag(buffer.get());
                clockDormancyBean.setStartHour(buffer.get());
                clockDormancyBean.setStartMin(buffer.get());
                clockDormancyBean.setEndHour(buffer.get());
                clockDormancyBean.setEndMin(buffer.get());
            }
            return buffer;
        }

        @Override
        public String toString() {
            return "ClockDormancyRsp{rspCode=" + rspCode + ", " + clockDormancyBean + "}";
        }
    }

    /**
     * State of the wake-up light; also kept by the app with Gson.
     */
    public static class WakeupLightWorkModeRsp extends BaseRspPack {
        public byte lightSwitch;
        public byte lightBrightness;
        public byte colorNumber;
        public byte musicStatus;
        public byte alarmSwitch;
        public long alarmSeqid;
        public byte timeSys;
        public byte bluetoothSwitch;
        public byte bluePinSwitch;

        /**
         * State assumed before the device has reported one: light off at full brightness in warm
         * white, no music, no alarm, 24-hour clock, Bluetooth audio and PIN off.
         */
        public void defaultWakeupWorkmodeRsp() {
            // Sets every state field but leaves rspCode as it is.
            lightSwitch = 0;
            lightBrightness = 100;
            colorNumber = (byte) NoxLight.ColorCode.WARM_WHITE.ordinal();
            musicStatus = 0;
            alarmSwitch = 0;
            alarmSeqid = 0;
            timeSys = 1;
            bluetoothSwitch = 0;
            bluePinSwitch = 0;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                // After rspCode come 16 bytes: five single bytes, the 8-byte alarm seqid and three
                // more bytes. A full reply content is therefore 17 bytes.
                lightSwitch = buffer.get();
                lightBrightness = buffer.get();
                colorNumber = buffer.get();
                musicStatus = buffer.get();
                alarmSwitch = buffer.get();
                alarmSeqid = buffer.getLong();
                timeSys = buffer.get();
                bluetoothSwitch = buffer.get();
                bluePinSwitch = buffer.get();
            }
            return buffer;
        }

        @Override
        public String toString() {
            return "WakeupLightWorkModeRsp{rspCode=" + rspCode + ", lightSwitch=" + lightSwitch + ", lightBrightness="
                    + lightBrightness + ", colorNumber=" + colorNumber + ", musicStatus=" + musicStatus
                    + ", alarmSwitch=" + alarmSwitch + ", alarmSeqid=" + alarmSeqid + ", timeSys=" + timeSys
                    + ", bluetoothSwitch=" + bluetoothSwitch + ", bluePinSwitch=" + bluePinSwitch + "}";
        }
    }

    public static class WifiIpGetRsp extends BaseRspPack {
        public String ipPort;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                ipPort = getString(buffer);
            }
            return buffer;
        }
    }

    public static class WifiStatusGetRsp extends BaseRspPack {
        public byte status;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                status = buffer.get();
            }
            return buffer;
        }
    }

    /**
     * PIN switch of the device's Bluetooth audio (message 0x3B): value 1 = on.
     */
    public static class bluetoothPinGetRsp extends BaseRspPack {
        public byte value;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                value = buffer.get();
            }
            return buffer;
        }
    }

    /**
     * Switch of the device's Bluetooth audio (message 0x3A): value 1 = on. Same layout as the PIN
     * reply.
     */
    public static class BluetoothSwitchGetRsp extends bluetoothPinGetRsp {
    }
}
