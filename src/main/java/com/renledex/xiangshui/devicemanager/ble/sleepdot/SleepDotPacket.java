/*
 * Encodes and decodes the binary frames exchanged with a SleepDot device. Each frame is a 7-byte
 * big-endian head, then a body made of a one-byte message type and a typed payload, then a CRC32
 * over head and body, then a fixed 4-byte tail. To send, assign a body to msg and call fill: it
 * writes head and body through fillBuffer, appends the CRC and tail, and sets the limit to the
 * frame length. To receive, call parse: it reads the head from offset 0, and the body picks a
 * payload class from the head type and body type. check verifies the stored CRC separately, and
 * most response classes read their fields only after a zero response code.
 */
package com.renledex.xiangshui.devicemanager.ble.sleepdot;

import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Holds one frame in buffer, which fill writes and parse reads; the head, msg and crc32 fields
 * these calls set are inherited, as they are not declared here.
 */
public class SleepDotPacket extends DataPacket
{
    /**
     * Model codes for the 2-byte deviceType field of the head; init puts MD_MODEL_BLE_B100 (10)
     * into every head it builds, so outgoing frames carry 00 0A in head bytes 5 and 6.
     */
    public static class ModelType
    {
        public static final short MD_MODEL_BLE_RESTON = 1;
        public static final short MD_MODEL_NOX = 2;
        public static final short MD_MODEL_BLE_SP = 3;
        public static final short MD_MODEL_BLE_MAT_ONE = 5;
        public static final short MD_MODEL_WIFI_MAT_ONE = 6;
        public static final short MD_MODEL_BLE_MAT_TWO = 7;
        public static final short MD_MODEL_WIFI_MAT_TWO = 8;
        public static final short MD_MODEL_BLE_RESTON2 = 9;
        public static final short MD_MODEL_BLE_B100 = 10;
    }

    /**
     * Values of the body's first byte. For head types 1 and 3, SleepDotPacketBody.parseBuffer
     * switches on them to choose the response class, and any value not listed in that switch, such
     * as 0x10 or 0x23, falls back to BaseRspPack.
     */
    public static class PacketMsgType
    {
        public static final byte SLEEPDOT_MSG_TYPE_HEARTBEAT = 0x00;
        public static final byte SLEEPDOT_MSG_TYPE_TIME_SYNC = 0x10;
        public static final byte SLEEPDOT_MSG_TYPE_DEVICE_INFO = 0x11; //获取设备信息
        public static final byte SLEEPDOT_MSG_TYPE_DEVICE_VER = 0x12; //获取设备版本
        public static final byte SLEEPDOT_MSG_TYPE_LOGIN = 0x20; //登陆请求
        public static final byte SLEEPDOT_MSG_TYPE_SLEEP_CFG = 0x21;
        public static final byte SLEEPDOT_MSG_TYPE_SET_ALARM_CFG = 0x23; //设置闹钟参数

        //状态信息
        public static final byte SLEEPDOT_MSG_TYPE_SLEEPSTATE_QUERY = 0x41; //0x41 SleepDot睡觉/未睡状态查询
        public static final byte SLEEPDOT_MSG_TYPE_BATTARY_QUERY = 0x40;
        public static final byte SLEEPDOT_MSG_TYPE_COLLECT_STATUS_CHANGE = 0x30;
        public static final byte SLEEPDOT_MSG_TYPE_COLLECTSTATE_QUERY = 0x42;
        public static final byte SLEEPDOT_MSG_TYPE_ENVIRONMENT_QUERY = 0x43;

        //历史数据获取
        public static final byte SLEEPDOT_MSG_TYPE_HISTORY_SUMM_DATA = 0x50;
        public static final byte SLEEPDOT_MSG_TYPE_HISTORY_DETAIL_DATA = 0x51;

        //固件升级
        public static final byte SLEEPDOT_MSG_TYPE_UPDATE_SUMM_DATA = 0x52;
        public static final byte SLEEPDOT_MSG_TYPE_UPDATE_DETAIL_DATA = 0x53;
    }

    /**
     * Response codes as they appear in the rspCode byte; the parsers below test rspCode against
     * the literal 0, which equals SLEEPDOT_ERR_CODE_OK, and skip their payload for any other code.
     */
    public static class ErrType {
        public static final byte SLEEPDOT_ERR_CODE_OK = 0;
        public static final byte SLEEPDOT_ERR_UNKNOWN = -1;

        public static final byte SLEEPDOT_ERR_TYPE = 1; //类型错误
        public static final byte SLEEPDOT_ERR_PARAM = 2; //参数错误
        public static final byte SLEEPDOT_ERR_NOTLOGIN = 3; //未登陆
        public static final byte SLEEPDOT_ERR_NODATA = 4; //没有数据
        public static final byte SLEEPDOT_ERR_MODEL = 5; //型号不对
        public static final byte SLEEPDOT_ERR_UPDATE_CHECK = 6; //校验不对
        public static final byte SLEEPDOT_ERR_DEV_INFO = 7; //设备信息错误

    }

    public static class ParamType {
        public static final byte SLEEPDOT_PARAM_COLLECT_START = 1;
        public static final byte SLEEPDOT_PARAM_COLLECT_STOP = 0;
    }

    /**
     * Default frame buffer of 1024 bytes; a frame larger than the capacity makes fill throw
     * BufferOverflowException from ByteBuffer.put. Big-endian order means a short of 10 is written
     * as 00 0A and read back the same way.
     */
    public SleepDotPacket()
    {
        buffer = ByteBuffer.allocate(1024);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Same as the default constructor with a chosen capacity, which must hold the 7-byte head, the
     * body type byte, the payload, the 4-byte CRC and the 4-byte tail: at least 16 bytes plus the
     * payload.
     */
    public SleepDotPacket(int capacity)
    {
        buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    @Override
    public boolean parse(ByteBuffer buf)
    {
        if (null != buf)
        {
            // A body that could not be parsed, or an unknown head type, fails the parse.
            return null != parseBuffer(buf);
        }
        return false;
    }

    /**
     * Verifies the CRC of this object's own buffer, using its current limit as the frame end.
     */
    public boolean check()
    {
        return check(buffer);
    }

    /**
     * Treats the 8 bytes before the limit as CRC plus tail: CRC32 runs over bytes 0 to limit-8 and
     * is compared with the big-endian int at limit-8. For a 20-byte frame, the CRC covers bytes
     * 0..11 and is read from 12..15, and the tail at 16..19 is not examined. The limit must be at
     * least 8, buf must be array-backed because array() is used, and null gives false.
     */
    @Override
    public boolean check(ByteBuffer buf)
    {
        if (buf != null)
        {
            CRC32 crcChecksum = new CRC32();
            crcChecksum.update(buf.array(), 0, buf.limit() - 8);

            // getValue returns the unsigned 32-bit checksum in a long; masking and casting keep
            // its low 32 bits so it compares with the signed int from getInt, e.g. 0xFFFFFFFF
            // becomes -1 on both sides.
            if ((int) (crcChecksum.getValue() & 0xFFFFFFFFL) == buf.getInt(buf.limit() - 8))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds an outgoing frame. msg must already be set, because only the head is created here and
     * fillBuffer writes msg right after it. btSeq goes into head byte 4 unchanged.
     */
    @Override
    public boolean fill(byte btType, byte btSeq)
    {
        head = new SleepDotPacketHead(btType, btSeq);

        // Writing starts at offset 0, so any earlier frame in buffer is overwritten.
        buffer.position(0);
        fillBuffer(buffer);

        CRC32 crcChecksum = new CRC32();
        // The CRC covers exactly the bytes just written, head plus body, which is the range check
        // recomputes as 0 to limit-8.
        crcChecksum.update(buffer.array(), 0, buffer.position());
        crc32 = (int) (crcChecksum.getValue() & 0xFFFFFFFFL);
        buffer.putInt(crc32);

        byte[] tail = { 0x24, 0x5F, 0x40, 0x2D };
        buffer.put(tail);

        // The limit is set last to mark the frame end for check and for whoever reads buffer; e.g.
        // a 2-byte payload gives 7 + 1 + 2 + 4 + 4 = 18 bytes and a limit of 18.
        buffer.limit(buffer.position());

        return true;
    }

    /**
     * Reads a received frame: the head from offset 0, then the body from offset 7. Returns null
     * when the head type is not 0, 1 or 3, or when the payload parser throws. A buffer shorter
     * than the 7-byte head throws BufferUnderflowException from head.parseBuffer, which is not
     * caught here. The CRC is only stored, not compared.
     */
    @Override
    public ByteBuffer parseBuffer(ByteBuffer buf)
    {
        // New head and body objects on each call, so nothing from an earlier parse carries into
        // the result.
        head = new SleepDotPacketHead();
        msg = new SleepDotPacketBody();

        head.parseBuffer(buf);

        if (null == msg.parseBuffer(head, buf))
        {
            buf = null;
        }
        else
        {
            // The CRC sits before the 4-byte tail, where check() compares it.
            crc32 = buf.getInt(buf.limit() - 8);
        }

        return buf;
    }

    /**
     * 组包
     * 上面的内容已经准备好了，需要打包到buffer里面
     */
    @Override
    public ByteBuffer fillBuffer(ByteBuffer buf)
    {
        // Head first, then body, each continuing at the position the previous call left; the CRC
        // and tail are added by fill, not here.
        buf.position(0);
        head.fillBuffer(buf);
        msg.fillBuffer(head, buf);
        return buf;
    }

    //头部消息
    public static class SleepDotPacketHead extends PacketHead
    {
        public SleepDotPacketHead()
        {
            super();
        }

        public SleepDotPacketHead(byte btType, byte btSeq)
        {
            super();
            init(btType, btSeq);
        }

        /**
         * Sets the defaults of every outgoing head: version 0, count 1, index 0 and model
         * MD_MODEL_BLE_B100, so only the type and sequence vary per frame.
         */
        public void init(byte type, byte senquence)
        {
            this.version = 0;
            this.type = type;
            this.btCount = 1;
            this.btIndex = 0;
            this.senquence = senquence;
            this.deviceType = ModelType.MD_MODEL_BLE_B100;
        }

        /**
         * Reads seven bytes from offset 0, whatever the buffer's current position: version, type,
         * count, index, sequence, then a 2-byte big-endian device type. The position is left at 7,
         * where SleepDotPacketBody.parseBuffer starts.
         */
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            buffer.position(0);
            this.version = buffer.get();
            this.type = buffer.get();
            this.btCount = buffer.get();
            this.btIndex = buffer.get();
            this.senquence = buffer.get();
            this.deviceType = buffer.getShort();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // Mirrors parseBuffer's 7-byte layout, with the literal 0 written as the first byte
            // instead of the version field.
            buffer.position(0);
            buffer.put((byte) 0);
            buffer.put(type);
            buffer.put(btCount);
            buffer.put(btIndex);
            buffer.put(senquence);
            buffer.putShort(deviceType);
            return buffer;
        }
    }

    /**
     * A body is one message-type byte followed by content's own encoding.
     */
    public static class SleepDotPacketBody extends PacketBody
    {
        public SleepDotPacketBody()
        {
            super();
        }

        public SleepDotPacketBody(byte type, BasePacket msg)
        {
            super(type, msg);
        }

        @Override
        public ByteBuffer parseBuffer(PacketHead head, ByteBuffer buffer)
        {
            // The body type byte sits at offset 7, right after the head.
            type = buffer.get();

            // Head type 0 always yields a BaseRspPack, whatever the body type; head types 1 and 3
            // choose the class by body type; every other head type returns null before any payload
            // is read.
            if (0 == head.type)
            {
                content = new BaseRspPack();
            }
            else if ((3 == head.type) || (1 == head.type))
            {
                switch (type)
                {
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_DEVICE_INFO:
                        content = new SleepDotDeviceInfoRsp();
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_DEVICE_VER:
                        content = new SleepDotGetDevVerInfoRsp();
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_LOGIN:
                        content = new SleepDotUserCfgRsp();
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_SLEEP_CFG:
                        content = new SleepDotSleepCfgRsp();
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_COLLECTSTATE_QUERY:
                        content = new SleepDotCollectStatusRsp();
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_BATTARY_QUERY:
                        content = new SleepDotStatusRsp();
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_SLEEPSTATE_QUERY:
                        // The head type is passed on because SleepDotSleepStatusRsp reads a
                        // response code only for types other than 1.
                        content = new SleepDotSleepStatusRsp(head.type);
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_ENVIRONMENT_QUERY:
                        content = new SleepDotEnvironmentDataRsp();
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_HISTORY_SUMM_DATA:
                        content = new SleepDotHistoryQueryRsp();
                        break;
                    case PacketMsgType.SLEEPDOT_MSG_TYPE_HISTORY_DETAIL_DATA:
                        //此处需要根据不同的设备制定不同的解析对象
                        content = new SleepDotHistoryDetailQueryRsp(head.deviceType);
                        break;
                    default:
                        content = new BaseRspPack();
                        break;
                }
            }
            else
            {
                return null;
            }

            // Any exception from the payload parser, such as BufferUnderflowException on a
            // truncated payload, becomes a null return instead of propagating.
            try
            {
                content.parseBuffer(buffer);
            }
            catch (Exception ex)
            {
                buffer = null;
            }
            return buffer;
        }

        /**
         * 往buffer里面打包数据
         */
        @Override
        public ByteBuffer fillBuffer(PacketHead head, ByteBuffer buffer)
        {
            // content must be set, as by the two-argument constructor; the head argument is not
            // used here.
            buffer.put(type);
            content.fillBuffer(buffer);

            return buffer;
        }
    }

    public static class SleepDotGetDevVerInfoRsp extends BaseRspPack
    {
        public short usVerCode;
        public String deviceVersion;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            rspCode = buffer.get();
            if(rspCode == 0)
            {
                usVerCode = buffer.getShort();
                // Splits the code into hundreds and remainder, e.g. 123 gives "1.23" and 205 gives
                // "2.05"; %02d keeps the minor part two digits wide.
                deviceVersion = String.format("%d.%02d", usVerCode/100, usVerCode % 100);
            }
            return buffer;
        }

        @Override
        public String toString()
        {
            // deviceVersion is not set when rspCode was not 0, so it prints as "null" on a fresh
            // object.
            return super.toString() +",ver:" +deviceVersion;
        }
    }

    /**
     * Fixed 42-byte record: two 14-byte arrays, three shorts, an int and two shorts, all
     * big-endian. parseBuffer reads as many bytes as each array holds, so the arrays decide the
     * layout on both read and write.
     */
    public static class DeviceInfo extends BasePacket
    {
        public byte[] xDeviceName = new byte[14];
        public byte[] xDeviceId = new byte[14];
        public short  usModel;
        public short  usVerCode;
        public short  usFactoryVerCode;
        public int    ulFactoryTime;
        public short  usFactoryID;
        public short  usCoopId;

        public DeviceInfo()
        {}

        /**
         * The arrays are stored as given and fillBuffer writes their full lengths, so arrays other
         * than 14 bytes change the record size.
         */
        public DeviceInfo(byte[] xDeviceName, byte[] xDeviceId, short usModel, short usVerCode,
                          short usFactoryVerCode, int ulFactoryTime, short usFactoryID, short usCoopId)
        {
            this.xDeviceName = xDeviceName;
            this.xDeviceId = xDeviceId;
            this.usModel = usModel;
            this.usVerCode = usVerCode;
            this.usFactoryVerCode = usFactoryVerCode;
            this.ulFactoryTime = ulFactoryTime;
            this.usFactoryID = usFactoryID;
            this.usCoopId = usCoopId;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            buffer.get(xDeviceName);
            buffer.get(xDeviceId);
            this.usModel = buffer.getShort();
            this.usVerCode = buffer.getShort();
            this.usFactoryVerCode = buffer.getShort();
            this.ulFactoryTime = buffer.getInt();
            this.usFactoryID = buffer.getShort();
            this.usCoopId = buffer.getShort();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.put(xDeviceName);
            buffer.put(xDeviceId);
            buffer.putShort(usModel);
            buffer.putShort(usVerCode);
            buffer.putShort(usFactoryVerCode);
            buffer.putInt(ulFactoryTime);
            buffer.putShort(usFactoryID);
            buffer.putShort(usCoopId);
            return buffer;
        }
    }

    public static class SleepDotDeviceInfoRsp extends BaseRspPack
    {
        public DeviceInfo xDeviceInfo;

        public String deviceId;
        
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            rspCode = buffer.get();
            if(rspCode == 0)
            {
                xDeviceInfo = new DeviceInfo();
                xDeviceInfo.parseBuffer(buffer);
                // trim removes leading and trailing characters at or below U+0020, which includes
                // zero padding, so "ABC" followed by eleven zero bytes becomes "ABC"; the bytes
                // are decoded with the platform default charset.
                deviceId = new String(xDeviceInfo.xDeviceId).trim();
            }
            return buffer;
        }
    }

    public static class SleepDotStatusRsp extends BaseRspPack
    {
        //电量
        public byte status;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            // One status byte follows a zero response code; with any other code, status is not
            // read.
            rspCode = buffer.get();
            if(rspCode == 0)
            {
                status = buffer.get();
            }
            return buffer;
        }
    }

    public static class SleepDotCollectStatusRsp extends BaseRspPack
    {
        //采集状态
        public byte status;
        //开始采集时间
        public int startTime;
        //统计数量
        public int countTime;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            rspCode = buffer.get();
            if(rspCode == 0)
            {
                status = buffer.get();
                startTime = buffer.getInt();
                // Masking reads the 2-byte count as unsigned, so 0xFFFF gives 65535 instead of -1.
                // After the response code, the payload is 7 bytes: status, a 4-byte start time and
                // this count.
                countTime = buffer.getShort() & 0xffff;
            }
            return buffer;
        }
    }

    /**
     * One day per bit, from bMON in bit 0 to bSUN in bit 6; bit 7 is ignored.
     */
    public static class WeekBase
    {
        public boolean   bMON;
        public boolean   bTUE;
        public boolean   bWED;
        public boolean   bTHU;
        public boolean   bFRI;
        public boolean   bSTA;
        public boolean   bSUN;

        /**
         * Example: 0x41 sets bMON and bSUN and clears the rest, and toString then gives
         * "1,0,0,0,0,0,1". Returns this, so a new instance can be parsed in one expression.
         */
        public WeekBase parse(byte btWeek)
        {
            bMON = (btWeek & 0x01) != 0;
            bTUE = (btWeek & 0x02) != 0;
            bWED = (btWeek & 0x04) != 0;
            bTHU = (btWeek & 0x08) != 0;
            bFRI = (btWeek & 0x10) != 0;
            bSTA = (btWeek & 0x20) != 0;
            bSUN = (btWeek & 0x40) != 0;

            return this;
        }

        /**
         * Inverse of parse for bits 0..6, so parse(0xFF) followed by getByte returns 0x7F; with
         * all flags false, the result is 0.
         */
        public byte getByte()
        {
            byte btVal = 0;

            btVal |= (byte) (bMON ? 0x01 : 0);
            btVal |= (byte) (bTUE ? 0x02 : 0);
            btVal |= (byte) (bWED ? 0x04 : 0);
            btVal |= (byte) (bTHU ? 0x08 : 0);
            btVal |= (byte) (bFRI ? 0x10 : 0);
            btVal |= (byte) (bSTA ? 0x20 : 0);
            btVal |= (byte) (bSUN ? 0x40 : 0);

            return btVal;
        }

        @Override
        public String toString()
        {
            return (bMON ? "1" : "0") + "," + (bTUE ? "1" : "0") + "," + (bWED ? "1" : "0") +
                    "," + (bTHU ? "1" : "0") + "," + (bFRI ? "1" : "0") + "," + (bSTA ? "1" : "0") +
                    "," + (bSUN ? "1" : "0");
        }
    }

    //设置闹钟
    public static class SleepDotSetAlarmCfgReq extends BasePacket
    {
        public static class CMD{
            public static final byte INVALIDATE = 0x00; //无效
            public static final byte CLEAR = 0x01; //清除闹钟
            public static final byte ENABLE = 0x02; //同步闹钟启动or关闭
            public static final byte STOP = 0x03; //停止当前闹钟
            public static final byte DELETE  = 0x04; //删除指定闹钟
            public static final byte ADD  = 0x05; //添加云端闹钟到设备
            public static final byte UPDATE  = 0x06; //更新指定闹钟
            public static final byte RESET  = 0x07; //传入的闹钟全部加入设备
        }

        //操作码
        public byte cmd;

        //0x00 设置， 0x01 为修改， != 都是非法值
        public byte btCfgMode = 1;

        //待传入的闹钟
        public List<SceneAlarmClock> alarms;

        /**
         * alarms must be non-null for every command, including those that send no records, because
         * fillBuffer calls size() on it; an empty list yields only the two leading bytes.
         */
        public SleepDotSetAlarmCfgReq(byte cmd, List<SceneAlarmClock> alarms) {
            this.cmd = cmd;
            this.alarms = alarms;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // The layout is mode byte, command byte, then each alarm in SceneAlarmClock.fillBuffer's
            // layout, and only for ADD, UPDATE and RESET. Other commands send just the 2 header bytes.
            buffer.put(btCfgMode);

            //命令码
            buffer.put(cmd);

            // The command is tested inside the loop, so for commands without records the loop
            // still visits every alarm but writes nothing; an unlisted command byte also writes
            // nothing.
            for (int i = 0; i < alarms.size(); i++) {
                SceneAlarmClock clock = alarms.get(i);
                switch (cmd) {
                    case CMD.INVALIDATE:
                        break;
                    case CMD.CLEAR:
                        break;
                    case CMD.ENABLE:
                        break;
                    case CMD.STOP:
                        break;
                    case CMD.DELETE:
                        break;
                    case CMD.ADD:
                    case CMD.UPDATE:
                    case CMD.RESET:
                        clock.fillBuffer(buffer);
                        break;
                }
            }


            return buffer;
        }
    }

    //登陆配置
    public static class SleepDotSetUserCfgReq extends BasePacket
    {
        //0x00 设置， 0x01 为修改， != 都是非法值
        public byte btCfgMode = 1;
        public int  ulUserId;

        public SleepDotSetUserCfgReq()
        {}

        public SleepDotSetUserCfgReq(int userId)
        {
            this.ulUserId = userId;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // Five bytes: the mode byte, default 1, then the user id as a big-endian int.
            buffer.put(btCfgMode);
            buffer.putInt(ulUserId);

            return buffer;
        }
    }

    public static class SleepDotSleepStatusRsp extends BaseRspPack
    {
        public byte sleepStatus;
        public byte wakeupStatus;
        private byte packType;

        public SleepDotSleepStatusRsp(byte type){
            super();
            packType = type;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            // packets of head type 1 carry no response code
            if(packType != 1){
                rspCode = buffer.get();
            }

            // For head type 1, this test uses whatever rspCode already holds, since no code byte
            // was read, and the two status bytes then come right after the body type byte.
            if(rspCode == 0)
            {
                sleepStatus = buffer.get();
                wakeupStatus = buffer.get();
            }
            return buffer;
        }

        @Override
        public String toString()
        {
            return "SleepDotSleepStatusRsp{" +
                    "sleepStatus=" + sleepStatus +
                    ", wakeupStatus=" + wakeupStatus +
                    '}';
        }
    }

    public static class SleepDotEnvironmentDataRsp extends EnvironmentDataRsp
    {
        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            rspCode = buffer.get();
            // The temperature and humidity fields follow only when rspCode is 0.
            if(rspCode == 0)
            {
                eTemperature = buffer.getShort();
                // Integer division drops the fraction before assignment, e.g. a raw 4567 gives 45;
                // the temperature is kept as the raw short.
                eHumidity = buffer.getShort()/100;
            }

            return buffer;
        }
    }

    public static class SleepDotUpdateSummary extends UpdateSummary{

        public short usVerCode;

        public SleepDotUpdateSummary()
        {}

        public SleepDotUpdateSummary(short usVerCode, int length, int desCrc32, int binCrc32)
        {
            super(length, desCrc32, binCrc32);
            this.usVerCode = usVerCode;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            // 14 bytes: a 2-byte version code, then the length and two CRC values as big-endian
            // ints, in the same order fillBuffer writes them.
            usVerCode = buffer.getShort();
            length = buffer.getInt();
            desCrc32 = buffer.getInt();
            binCrc32 = buffer.getInt();

            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putShort(usVerCode);
            buffer.putInt(length);
            buffer.putInt(desCrc32);
            buffer.putInt(binCrc32);

            return buffer;
        }
    }

    public static class SleepDotUserCfgRsp extends BaseRspPack
    {
        public byte btCfgMode;
        public int ulUserId;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            rspCode = buffer.get();
            if(rspCode == 0)
            {
                btCfgMode = buffer.get();
                // The user id follows only in mode 0; for mode 1 or any other value, parsing stops
                // after the mode byte and ulUserId is not read.
                if(btCfgMode == 0)
                {
                    ulUserId = buffer.getInt();
                }
            }
            return buffer;
        }
    }

    public static class SleepCfg extends BasePacket
    {
        public byte  btHour;
        public byte  btMin;
        //采集分钟数
        public short usCount;
        public WeekBase xWeek;

        public SleepCfg()
        {}

        /**
         * 5-byte record: hour, minute, a 2-byte count and a WeekBase bit byte.
         */
        public SleepCfg(byte btHour, byte btMin, short usCount, WeekBase rule)
        {
            this.btHour=btHour;
            this.btMin=btMin;
            this.usCount=usCount;
            this.xWeek=rule;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            btHour = buffer.get();
            btMin = buffer.get();
            usCount = buffer.getShort();
            // A new WeekBase is created on each parse, so a rule passed to the constructor is
            // replaced, not updated.
            xWeek = new WeekBase();
            xWeek.parse(buffer.get());

            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // xWeek must be non-null, and the no-argument constructor leaves it null.
            buffer.put(btHour);
            buffer.put(btMin);
            buffer.putShort(usCount);
            buffer.put(xWeek.getByte());
            return buffer;
        }
    }

    public static class SleepDotSleepCfgRsp extends BaseRspPack
    {
        public byte     btCfgMode;
        public SleepCfg xCfg;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            rspCode = buffer.get();
            if(rspCode == 0)
            {
                btCfgMode = buffer.get();
                // The settings record follows only in mode 0; otherwise xCfg is not created.
                if(btCfgMode == 0)
                {
                    xCfg = new SleepCfg();
                    xCfg.parseBuffer(buffer);
                }
            }
            return buffer;
        }
    }

    public static class SleepDotSetSleepCfgReq extends BasePacket
    {
        //0x00 设置， 0x01 为修改， != 都是非法值
        public byte     btCfgMode = 1;
        public SleepCfg xCfg;

        public SleepDotSetSleepCfgReq()
        {}

        public SleepDotSetSleepCfgReq(SleepCfg xCfg)
        {
            this.xCfg = xCfg;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // Six bytes: the mode byte, then the 5-byte SleepCfg record; xCfg must be set, and the
            // no-argument constructor leaves it null.
            buffer.put(btCfgMode);
            xCfg.fillBuffer(buffer);
            return buffer;
        }
    }

    public static class SleepDotSetTimeSyncReq extends BasePacket
    {
        public int  ulTimestamp;
        public int  nTimezone;
        public byte btSpecial;
        public int  nSpecialOfs;

        public SleepDotSetTimeSyncReq()
        {}

        public SleepDotSetTimeSyncReq(int ulTimestamp, int nTimezone, byte btSpecial, int nSpecialOfs)
        {
            this.ulTimestamp = ulTimestamp;
            this.nTimezone = nTimezone;
            this.btSpecial = btSpecial;
            this.nSpecialOfs = nSpecialOfs;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // 13 bytes in a fixed order: timestamp, time zone, one special byte and a 4-byte
            // offset.
            buffer.putInt(ulTimestamp);
            buffer.putInt(nTimezone);
            buffer.put(btSpecial);
            buffer.putInt(nSpecialOfs);

            return buffer;
        }
    }

    public static class SleepDotCollectStatusChangeReq extends BasePacket
    {
        /**
         * SIZE matches the single status byte that both methods read and write.
         */
        public static final int SIZE = 1;
        /**
         * Package-private with no setting constructor, so unless parseBuffer or code in this
         * package assigns it, it is sent as 0.
         */
        byte status;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            status = buffer.get();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.put(status);
            return buffer;
        }
    }

    //请求历史记录
    public static class SleepDotHistoryQueryReq extends BasePacket
    {
        /**
         * SIZE counts the two 4-byte times that fillBuffer writes.
         */
        public static final int SIZE = 8;

        //开始时间
        public int startTime;
        //结束时间
        public int endTime;

        public SleepDotHistoryQueryReq()
        {}

        public SleepDotHistoryQueryReq(int startTime, int endTime)
        {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            startTime = buffer.getInt();
            endTime = buffer.getInt();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(startTime);
            buffer.putInt(endTime);
            return buffer;
        }
    }

    //单条历史记录的信息
    public static class SleepDotHistorySummary extends BasePacket
    {
        //开始时间
        public int startTime;
        //步长
        public byte  timeStep;
        //记录数量
        public short recordCount;
        //停止原因
        public byte  stopMode;

        @Override
        public String toString()
        {
            return "SleepDotHistorySummary [startTime=" + startTime + ", timeStep=" + timeStep + ", recordCount="
                    + recordCount + ", stopMode=" + stopMode + "]";
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            // 8 bytes per summary: a 4-byte start time, a 1-byte step, a 2-byte record count and a
            // 1-byte stop mode. SleepDotHistoryQueryRsp reads entries back to back, so n entries
            // take 8n bytes.
            startTime = buffer.getInt();
            timeStep = buffer.get();
            recordCount = buffer.getShort();
            stopMode = buffer.get();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(startTime);
            buffer.put(timeStep);
            buffer.putShort(recordCount);
            buffer.put(stopMode);
            return buffer;
        }
    }

    //历史记录的查询请求响应，返回所有的历史记录信息
    public static class SleepDotHistoryQueryRsp extends BaseRspPack
    {
        // 历史记录总条数
        public short count;
        public BasePacket[] responseMsg;

        @Override
        public String toString()
        {
            return "SleepDotHistoryQueryRsp [rspCode=" + rspCode + ", count=" + count + ", responseMsg="
                    + Arrays.toString(responseMsg) + "]";
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            rspCode = buffer.get();

            if (rspCode == 0)
            {
                // The count byte is read unsigned, so 0xC8 gives 200 rather than -56; the range is
                // 0 to 255, and count <= 0 holds only for 0.
                count = (short) (buffer.get() & 0xff);
                if (count <= 0)
                {
                    responseMsg = null;
                }
                else
                {
                    // On a first parse, the array is sized from count. If responseMsg was already
                    // filled, its existing entries are parsed again, and the new count does not
                    // change how many are read.
                    if (null == responseMsg)
                    {
                        responseMsg = new SleepDotHistorySummary[count & 0xFFFF];
                        for (int i = 0; i < responseMsg.length; i++)
                        {
                            responseMsg[i] = new SleepDotHistorySummary();
                            responseMsg[i].parseBuffer(buffer);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < responseMsg.length; i++)
                        {
                            if (null != responseMsg[i])
                            {
                                responseMsg[i].parseBuffer(buffer);
                            }
                        }
                    }
                }
            }

            return buffer;
        }
    }

    //查询历史详情请求
    public static class SleepDotHistoryDetailQueryReq extends BasePacket
    {
        /**
         * SIZE counts the 4-byte start time, the 2-byte offset and the 1-byte count.
         */
        public static final int SIZE = 7;

        //要请求的条目的开始时间
        public int startTime;
        //要请求的条目的开始时间对应的偏移
        public short offset;
        //要请求的条目个数
        public byte count;

        public SleepDotHistoryDetailQueryReq()
        {}

        public SleepDotHistoryDetailQueryReq(int startTime, short offset, byte count)
        {
            this.startTime = startTime;
            this.offset = offset;
            this.count = count;
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            startTime = buffer.getInt();
            offset = buffer.getShort();
            count = buffer.get();

            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(startTime);
            buffer.putShort(offset);
            buffer.put(count);
            return buffer;
        }
    }

    //历史记录单个详情信息
    public static class SleepDotHistoryDetail extends BasePacket
    {
        public char  feature1;
        public char  feature2;
        public byte  statusFlag;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            // getChar reads two bytes as an unsigned 16-bit value, so 0xFFFF is 65535 when
            // widened; these three fields take 5 bytes before the inherited parseBuffer runs on
            // the same buffer.
            feature1 = buffer.getChar();
            feature2 = buffer.getChar();
            statusFlag = buffer.get();

            return super.parseBuffer(buffer);
        }
    }

    //历史记录单个详情信息
    public static class SleepDot502THistoryDetail extends SleepDotHistoryDetail
    {
        public byte  eTem;
        public byte  eHumidity;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            // The base fields are read first, then eTem and eHumidity, one byte each, so every
            // entry of this kind is two bytes longer than a SleepDotHistoryDetail.
            super.parseBuffer(buffer);
            eTem = buffer.get();
            eHumidity = buffer.get();

            return buffer;
        }
    }

    //历史记录详情查询响应
    public static class SleepDotHistoryDetailQueryRsp extends BaseRspPack
    {
        // 历史记录总条数
        public short count;
        public BasePacket[] responseMsg;
        /**
         * Set to the buffer last passed to parseBuffer, the same object, so its position is where
         * the entries ended.
         */
        public ByteBuffer buffer;
        private short deviceType;

        public SleepDotHistoryDetailQueryRsp(short deviceType)
        {
            super();
            this.deviceType = deviceType;
        }

        @Override
        public String toString() {
            return "SleepDotHistoryDetailQueryRsp{" +
                    "count=" + count +
                    ", deviceType=" + deviceType +
                    '}';
        }

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer)
        {
            this.buffer = buffer;
            rspCode = buffer.get();

            if (rspCode == 0)
            {
                // Read unsigned as in SleepDotHistoryQueryRsp, giving 0 to 255 entries; zero
                // leaves responseMsg null.
                count = (short) (buffer.get() & 0xff);
                if (count <= 0)
                {
                    responseMsg = null;
                }
                else
                {
                    if (null == responseMsg)
                    {
                        // Device type 17, taken from the head, selects the longer
                        // SleepDot502THistoryDetail entries, and every other type uses
                        // SleepDotHistoryDetail; the array and each element apply the same test.
                        if(deviceType == 17){
                            responseMsg = new SleepDot502THistoryDetail[count & 0xFFFF];
                        }else{
                            responseMsg = new SleepDotHistoryDetail[count & 0xFFFF];
                        }
                        for (int i = 0; i < responseMsg.length; i++)
                        {
                            if(deviceType == 17){
                                responseMsg[i] = new SleepDot502THistoryDetail();
                            }else{
                                responseMsg[i] = new SleepDotHistoryDetail();
                            }
                            responseMsg[i].parseBuffer(buffer);
                        }
                    }
                    else
                    {
                        // A reused array is parsed again with its existing length and element
                        // classes, whatever the new count or device type.
                        for (int i = 0; i < responseMsg.length; i++)
                        {
                            if (null != responseMsg[i])
                            {
                                responseMsg[i].parseBuffer(buffer);
                            }
                        }
                    }
                }
            }

            return buffer;
        }
    }

}
