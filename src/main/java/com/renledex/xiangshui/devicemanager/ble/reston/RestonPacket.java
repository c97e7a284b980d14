/*
 * Encodes and decodes framed binary messages in ByteBuffers, with one nested class per payload
 * layout. A frame is an 8-byte RestonPacketHead, then a RestonPacketBody, then a CRC-32 of every
 * byte before it. The head holds two fixed lead bytes, a 16-bit total length, version, type,
 * sequence and a CRC-8. On receive, parse builds a fresh head and body, and
 * RestonPacketBody.parseBuffer picks the payload class from the body's message type and the head's
 * type, so an unsupported pair fails the whole parse. check verifies the CRC-32 separately. On
 * send, the caller sets msg, and fill writes the frame once to learn its length, rewrites the head
 * with that length and patches the CRC-32 into the last four bytes.
 */
package com.renledex.xiangshui.devicemanager.ble.reston;

import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.ble.CRC;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.zip.CRC32;

/**
 * One frame. head, msg and crc32 come from DataPacket, and buffer holds the bytes that fill
 * produces. A parsed packet keeps its decoded head and body but not the source bytes, since
 * parseBuffer never stores the source.
 */
public class RestonPacket extends DataPacket {

    @Override
    public boolean parse(ByteBuffer buffer)
    {
        // A null buffer, or a head and message type pair parseBuffer does not recognise, fails.
        if (buffer != null)
        {
            // parseBuffer returns the source itself on success, so the non-null test is the
            // success flag. The trailing CRC-32 is not verified here, so callers that need
            // integrity also call check.
            return parseBuffer(buffer) != null;
        }
        return false;
    }

    /**
     * Reads one whole frame from the source's current position: 8 head bytes, then the body, then
     * the CRC taken from the last four bytes before the limit. The source must hold exactly one
     * frame ending at its limit, or crc32 picks up unrelated bytes.
     */
    @Override
    public ByteBuffer parseBuffer(ByteBuffer source)
    {
        // Fresh head and body objects are made for every frame, so a reused RestonPacket carries
        // no payload objects over. The reuse branches inside the payload classes therefore apply
        // only when those classes are parsed directly.
        this.head = new RestonPacketHead();
        this.msg = new RestonPacketBody();
        // The head's crc8 is read but not compared here; RestonPacketHead.check or parse(byte[])
        // does that.
        head.parseBuffer(source);
        if (msg.parseBuffer(head, source) != null)
        {
            // Absolute get: reads at limit - 4 without moving the position. For a 19-byte frame
            // that is bytes 15 to 18.
            this.crc32 = source.getInt(source.limit() - 4);
            return source;
        }
        return null;
    }

    /**
     * Frame body: a message-type byte and a two-byte sequence, both absent when the head type is
     * 0, followed by the payload held in content.
     */
    public static class RestonPacketBody extends PacketBody
    {
        /**
         * Per-message sequence, two bytes on the wire, kept apart from the one-byte sequence in
         * the head.
         */
        public short senquence;

        public RestonPacketBody() {}

        public RestonPacketBody(byte type, short senquence, BasePacket content)
        {
            super(type, content);
            this.senquence = senquence;
        }

        /**
         * Counter shared by every packet in the process. Because it is a byte, the values handed
         * out cycle through -128 to 127.
         */
        private static byte mPackSenquence = 0;

        /**
         * Returns the current value and then increments it; synchronized on the class so two
         * callers cannot get the same value between wraps. After 127 is returned the counter
         * overflows to -128, which the next call returns, widened to a short.
         */
        public static synchronized short getPackSenquence()
        {
            return mPackSenquence++;
        }

        public String toString()
        {
            return "type:" + this.type + "," + "senquence:" + this.senquence;
        }

        /**
         * Chooses the payload class from the pair of body message type and head type, then lets
         * that payload consume the rest of the bytes. Returns null for an unsupported pair;
         * otherwise returns whatever the payload's parseBuffer returns. For example, head type 3
         * with message type 9 creates a MsgHistoryQueryResponse.
         */
        public ByteBuffer parseBuffer(PacketHead head, ByteBuffer source)
        {
            // head type 0 carries a bare response; otherwise 1 is a report, 2 a request, 3 a response
            if (head.type == 0)
            {
                // A type-0 head has no message-type or sequence bytes, so parsing goes straight to
                // a BaseRspPack payload.
                this.content = new BaseRspPack();
            }
            else
            {
                // One type byte is read, then a two-byte sequence, the same order in which
                // fillBuffer writes them.
                this.type = source.get();
                this.senquence = source.getShort();
                switch (this.type)
                {
                    case RestonPacket.PacketMsgType.MSG_LOGIN:
                        if (head.type == 2)
                        {
                            this.content = new MsgLoginRequest();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new MsgLoginResponse();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_LOGOUT:
                        if (head.type == 2)
                        {
                            this.content = new MsgLogoutRequest();
                        }
                        else if (head.type == 3)
                        {
                            // A logout response is decoded with the login response layout: a
                            // response code and, only when that code is 0, a 4-byte timestamp.
                            this.content = new MsgLoginResponse();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_DEVICE_STATUS:
                        if (head.type == 1)
                        {
                            this.content = new MsgDeviceStatusReport();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_NOTICE:
                        if (head.type == 1)
                        {
                            this.content = new MsgNoticeReport();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_REALTIME_DATA_UP:
                        if (head.type == 1)
                        {
                            this.content = new MsgRealUpReport();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_HISTORY_DATA_QUERY:
                        if (head.type == 2)
                        {
                            this.content = new MsgHistoryQueryRequest();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new MsgHistoryQueryResponse();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_HISTORY_DATA_DOWN:
                        if (head.type == 2)
                        {
                            this.content = new MsgHistoryDownRequest();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new MsgHistoryDownResponse();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_DEVICE_CONFIG_UP:
                        if (head.type == 2)
                        {
                            this.content = new MsgSetDeviceConfigRequest();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new BaseRspPack();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_DEVICE_CONFIG_DOWN:
                        if (head.type == 2)
                        {
                            this.content = new MsgGetDeviceConfigRequest();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new MsgGetDeviceConfigResponse();
                        }
                        else
                        {
                            return null;
                        }
                        break;

                    case RestonPacket.PacketMsgType.MSG_DEVICE_VERSION:
                        if (head.type == 2)
                        {
                            // A version request is held as a plain BasePacket, as are the update,
                            // get-sampling and power-status requests below; no payload class of
                            // its own is used for them.
                            this.content = new BasePacket();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new MsgDeviceVersionResponse();
                        }
                        else
                        {
                            return null;
                        }
                        break;
                    case RestonPacket.PacketMsgType.MSG_UPDATE_UP:
                        if (head.type == 2)
                        {
                            this.content = new BasePacket();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new RestonUpgradeResponse();
                        }
                        else
                        {
                            return null;
                        }
                        break;
                    case RestonPacket.PacketMsgType.MSG_DEVICE_SET_SAMPLING:
                        if (head.type == 2)
                        {
                            this.content = new MsgSetSamplingRequest();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new BaseRspPack();
                        }
                        else
                        {
                            return null;
                        }
                        break;
                    case RestonPacket.PacketMsgType.MSG_DEVICE_GET_SAMPLING:
                        if (head.type == 2)
                        {
                            this.content = new BasePacket();
                        }
                        else if (head.type == 3)
                        {
                            this.content = new MsgGetSamplingResponse();
                        }
                        else
                        {
                            return null;
                        }
                        break;
                    case RestonPacket.PacketMsgType.MSG_DEVICE_GET_PRODUCT_INFO:
                        if (head.type == 2) {
                            // The same class serves both request and response; its parseBuffer
                            // reads a response code first either way.
                            this.content = new MsgGetDeviceProductInfo();
                        } else if (head.type == 3) {
                            this.content = new MsgGetDeviceProductInfo();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_DEVICE_GET_POWER_STATUS:
                        if (head.type == 2)
                            this.content = new BasePacket();
                        else if (head.type == 3)
                            this.content = new MsgGetDevicePowerStatusResponse();
                        else
                            return null;
                        break;
                    case PacketMsgType.MSG_RAWDATA_POST:
                        if (head.type == 1) {
                            this.content = new MsgRealRawUpReport();
                        }else{
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_SET_SLEEP_REMIND:
                        if (head.type == 2) {
                            this.content = new MsgSetSleepRemindRequest();
                        } else if (head.type == 3) {
                            this.content = new BaseRspPack();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_SET_ALARMTIME:
                        if (head.type == 2) {
                            this.content = new MsgSetAlarmTimePackage();
                        } else if (head.type == 3) {
                            this.content = new BaseRspPack();
                        } else {
                            return null;
                        }
                        break;
                    case PacketMsgType.MSG_GET_ENVIRONMENT_DATA:
                        // Unlike every other case, this one has no head-type check, so it accepts
                        // whatever non-zero head type arrived.
                        this.content = new EnvironmentDataRsp();
                        break;
                    default:
                        return null;
                }
            }

            // The payload reads from the current position, just after the sequence, and its result
            // becomes this method's result.
            return this.content.parseBuffer(source);
        }

        /**
         * Mirror of parseBuffer: the type and sequence are written unless the head type is 0, and
         * a null head counts as non-zero here. content must be set, or a NullPointerException
         * follows.
         */
        public ByteBuffer fillBuffer(PacketHead head, ByteBuffer buffer)
        {
            if (head == null || head.type != 0)
            {
                buffer.put(this.type);
                buffer.putShort(this.senquence);
            }
            return this.content.fillBuffer(buffer);
        }
    }

    /**
     * Login payload: a 13-byte device id, a 4-byte timestamp, a StructureDesc listing the extra
     * fields, then one value per described field.
     */
    public static class MsgLoginRequest extends BasePacket
    {
        /**
         * parseBuffer fills this array in place, so its length decides how many id bytes are read.
         * The default length is 13.
         */
        public byte[] deviceId = new byte[13];
        public int timestamp;
        public StructureDesc desc;
        /**
         * One entry per desc field: a byte[] for field types 0 and 1, an Integer for types 2 and
         * 3.
         */
        public Object[] values;

        public MsgLoginRequest() {}

        public MsgLoginRequest(byte[] deviceId, int timestamp, StructureDesc desc, Object[] values)
        {
            this.deviceId = deviceId;
            this.timestamp = timestamp;
            this.desc = desc;
            this.values = values;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            if (this.desc == null)
            {
                this.desc = new StructureDesc();
            }

            source.get(this.deviceId); // 13 bytes
            this.timestamp = source.getInt();
            this.desc.parseBuffer(source);
            // count is a signed byte, so values are read only for 1 to 127 fields. A larger count
            // reads as negative and leaves values null, though desc still holds its field list.
            if (this.desc.count > 0)
            {
                this.values = new Object[this.desc.count];
                for (int i = 0; i < this.values.length; i++) {
                    switch (this.desc.descs[i].type) {
                        case 0:
                        case 1:
                            // Types 0 and 1 take exactly len bytes from the field descriptor; a
                            // descriptor with len 6 reads a 6-byte array.
                            this.values[i] = new byte[this.desc.descs[i].len];
                            source.get(((byte[]) this.values[i]));
                            break;
                        case 2:
                            // Types 2 and 3 always take 4 bytes, whatever len says. A type not
                            // listed consumes nothing and leaves that slot null.
                            this.values[i] = source.getInt();
                            break;
                        case 3:
                            this.values[i] = source.getInt();
                            break;
                    }
                }
            }
            else
            {
                this.values = null;
            }
            return source;
        }

        /**
         * Writes the layout that parseBuffer reads. desc must be non-null and values must match
         * it. Type 0 and 1 entries are written as their full arrays, so an array whose length
         * differs from len shifts every later field.
         */
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.put(this.deviceId);
            buffer.putInt(this.timestamp);

            this.desc.fillBuffer(buffer);
            if (this.desc.count > 0)
            {
                for (int i = 0; i < this.values.length; i++)
                {
                    switch (this.desc.descs[i].type)
                    {
                        case 0:
                        case 1:
                            buffer.put((byte[]) this.values[i]);
                            break;

                        case 2:
                            // Type 2 and 3 entries must hold an Integer; any other object throws
                            // ClassCastException.
                            buffer.putInt(((Integer) this.values[i]).intValue());
                            break;

                        case 3:
                            buffer.putInt(((Integer) this.values[i]).intValue());
                            break;
                    }

                }
            }
            return buffer;
        }
    }

    /**
     * SIZE counts the 1-byte response code plus the 4-byte timestamp of a successful reply.
     */
    public static class MsgLoginResponse extends BaseRspPack
    {
        public static final int SIZE = 5;
        public int timestamp;

        public String toString()
        {
            return "[rspCode:" + this.rspCode + "," + "timestamp:" + this.timestamp + "]";
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.rspCode = source.get();
            // On a non-zero code only one byte is consumed, and timestamp keeps its previous
            // value, which is 0 for a new object.
            if (this.rspCode == 0)
            {
                this.timestamp = source.getInt();
            }

            return source;
        }
    }

    /**
     * Four-byte payload that holds only the timestamp.
     */
    public static class MsgLogoutRequest extends BasePacket
    {
        public int timestamp;

        public MsgLogoutRequest() {}

        public MsgLogoutRequest(int timestamp)
        {
            this.timestamp = timestamp;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.timestamp = source.getInt();
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(this.timestamp);
            return buffer;
        }
    }

    /**
     * Five bytes on send: timestamp, then status. It has no parseBuffer of its own, so a received
     * copy is read by the inherited BasePacket method.
     */
    public static class MsgSetSamplingRequest extends BasePacket
    {
        public int timestamp;
        public byte status;

        public MsgSetSamplingRequest() {}

        public MsgSetSamplingRequest(int timestamp, byte status)
        {
            this.timestamp = timestamp;
            this.status = status;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(this.timestamp);
            buffer.put(this.status);
            return buffer;
        }
    }

    /**
     * A response code, then one status byte, which is read only when the code is 0.
     */
    public static class MsgGetSamplingResponse extends BaseRspPack
    {
        public byte status;

        public String toString()
        {
            return "[rspCode:" + this.rspCode + "," + "status:" + this.status + "]";
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.rspCode = source.get();
            if (this.rspCode == 0)
            {
                this.status = source.get();
            }

            return source;
        }
    }

    /**
     * Writes a count byte and then 5 bytes per item, type then int value; 2 items give 1 + 2 × 5 =
     * 11 bytes.
     */
    public static class MsgSetDeviceConfigRequest extends BasePacket
    {
        public byte count;
        public DeviceConfigItem[] items;

        public MsgSetDeviceConfigRequest() {}

        public MsgSetDeviceConfigRequest(DeviceConfigItem[] items)
        {
            if ((items != null) && (items.length > 0))
            {
                // count keeps only the low 8 bits of the length, so it matches the number of items
                // only up to 255.
                this.count = ((byte)(items.length & 0xFF));
                this.items = items;
            }
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // A null or empty list writes nothing at all, not even a zero count.
            if ((this.items != null) && (this.items.length > 0))
            {
                buffer.put(this.count);
                for (DeviceConfigItem item : this.items)
                {
                    buffer.put(item.type);

                    buffer.putInt(item.value);
                }
            }
            return buffer;
        }
    }

    /**
     * Asks for a set of config types: a count byte, then one byte per type, so three types make 4
     * bytes. A null or empty list writes nothing.
     */
    public static class MsgGetDeviceConfigRequest extends BasePacket
    {
        public byte count;
        public byte[] typeList;

        public MsgGetDeviceConfigRequest() {}

        public MsgGetDeviceConfigRequest(byte[] typeList)
        {
            if ((typeList != null) && (typeList.length > 0))
            {
                this.count = ((byte)(typeList.length & 0xFF));
                this.typeList = typeList;
            }
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            if ((this.typeList != null) && (this.typeList.length > 0))
            {
                buffer.put(this.count);
                for (byte type : this.typeList)
                {
                    buffer.put(type);
                }
            }
            return buffer;
        }
    }

    /**
     * Four bytes from an AutoStartClock: flag, start hour, start minute and the weekday value,
     * each narrowed to its low 8 bits. A null clock writes nothing.
     */
    public static class MsgSetSleepRemindRequest extends BasePacket
    {
        public AutoStartClock sleepRemind;

        public MsgSetSleepRemindRequest(){}

        public MsgSetSleepRemindRequest(AutoStartClock sleepRemind)
        {
            this.sleepRemind = sleepRemind;
        }

        public ByteBuffer fillBuffer(ByteBuffer destBuffer)
        {
            if (null != sleepRemind) {
                destBuffer.put((byte) sleepRemind.flag);
                destBuffer.put((byte) sleepRemind.startHour);
                destBuffer.put((byte) sleepRemind.startMinute);
                destBuffer.put((byte) sleepRemind.getWeekday());
            }
            return destBuffer;
        }
    }

    /**
     * Five single bytes in field order. autoGet also acts as a switch: the no-argument constructor
     * sets it to -1, and any negative value makes fillBuffer write nothing.
     */
    public static class MsgSetAlarmTimePackage extends BasePacket
    {
        public byte autoGet;
        public byte timeRange;
        public byte hourOfDay;
        public byte minute;
        public byte week;

        public MsgSetAlarmTimePackage()
        {
            autoGet = -1;
        }

        public MsgSetAlarmTimePackage(byte autoGet,byte timeRange ,byte hourOfDay, byte minute,byte week)
        {
            this.autoGet = autoGet;
            this.timeRange = timeRange;
            this.hourOfDay = hourOfDay;
            this.minute = minute;
            this.week =week;
        }

        public ByteBuffer fillBuffer(ByteBuffer destBuffer)
        {
            if(autoGet>=0){
                destBuffer.put(autoGet);
                destBuffer.put(timeRange);
                destBuffer.put(hourOfDay);
                destBuffer.put(minute);
                destBuffer.put(week);
            }
            return destBuffer;
        }
    }

    /**
     * Real-time data block: a 4-byte time, a 2-byte offset, a 2-byte row count, a StructureDesc,
     * then the rows. Each row holds one cell per described field, sized by that field's len.
     */
    public static class MsgRealUpReport extends BasePacket
    {
        public int time;
        public short offset;
        public short count;
        public StructureDesc desc;
        /**
         * Indexed values[row][field]; each cell holds the signed value of a 1-, 2- or 4-byte
         * field.
         */
        public int[][] values;

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            if (this.desc == null)
            {
                this.desc = new StructureDesc();
            }

            this.time = source.getInt();
            this.offset = source.getShort();
            this.count = source.getShort();
            this.desc.parseBuffer(source);
            if (this.count > 0)
            {
                // Rows come only from the low byte of count, so count 3 gives 3 rows and count 300
                // gives 44. Columns use desc.count, which must not read as negative.
                this.values = new int[this.count & 0xFF][this.desc.count];
                for (int i = 0; i < this.values.length; i++)
                {
                    for (int j = 0; j < this.values[0].length; j++)
                    {
                        switch (this.desc.descs[j].len)
                        {
                            case 1:
                                // The mask and the cast back to byte leave the value signed: a
                                // wire byte 0xFF becomes -1, not 255, and the 2-byte case likewise
                                // yields -32768 to 32767. A len other than 1, 2 or 4 reads nothing
                                // and leaves the cell 0.
                                this.values[i][j] = ((byte)(source.get() & 0xFF));

                                break;
                            case 2:
                                this.values[i][j] = ((short)(source.getShort() & 0xFFFF));

                                break;
                            case 4:
                                this.values[i][j] = source.getInt();
                                break;
                        }
                    }
                }
            }

            return source;
        }

        /**
         * Writes the same layout back. desc and values must be set, values needs at least count &
         * 0xFF rows of desc.count cells, and each cell is cut to its field's len.
         */
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(this.time);
            buffer.putShort(this.offset);
            buffer.putShort(this.count);
            this.desc.fillBuffer(buffer);
            if (this.count > 0) {
                for (int i = 0; i < (this.count & 0xFF); i++) {
                    for (int j = 0; j < this.desc.count; j++) {
                        switch (this.desc.descs[j].len) {
                            case 1:
                                buffer.put((byte) (this.values[i][j] & 0xFF));
                                break;

                            case 2:
                                buffer.putShort((short) (this.values[i][j] & 0xFFFF));
                                break;

                            case 4:
                                buffer.putInt(this.values[i][j]);
                                break;
                        }

                    }
                }
            }
            return buffer;
        }
    }

    /**
     * Raw sample block: a 4-byte index, a 2-byte offset, a 2-byte count, then count unsigned
     * 16-bit samples.
     */
    public static class MsgRealRawUpReport extends BasePacket
    {
        public int index;
        public short offset;
        public short count;
        public int[] values;

        public ByteBuffer parseBuffer(ByteBuffer source)
        {

            this.index = source.getInt();
            this.offset = source.getShort();
            this.count = source.getShort();

            // count is signed, so samples are read only for counts 1 to 32767. Each sample is
            // widened without sign, so 0xFFFF becomes 65535.
            if (this.count > 0)
            {
                this.values = new int[this.count & 0xFFFF];
                for (int i = 0; i < this.values.length; i++)
                {

                    this.values[i] = source.getShort() & 0xFFFF;
                }
            }

            return source;
        }

        // Reads the payload starting at offset 16 of the buffer
        public ByteBuffer parseBufferNox1(ByteBuffer source)
        {
                // Unlike parseBuffer, this sets the position itself, so it can be called on the
                // buffer at any position. The reads and the unsigned widening after this point
                // match parseBuffer.
                source.position(16);
                this.index = source.getInt();
                this.offset = source.getShort();
                this.count = source.getShort();


                if (this.count > 0) {
                    this.values = new int[this.count & 0xFFFF];

                for (int i = 0; i < this.values.length; i++)
                        {

                     this.values[i] = source.getShort() & 0xFFFF;
                     }
            }

             return source;
         }

    }

    /**
     * Product-info payload, used for both the request and the response.
     */
    public static class MsgGetDeviceProductInfo extends BaseRspPack
    {
        public String deviceMDID;

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            // The inherited read runs first and rspCode is tested only after it, so
            // BaseRspPack.parseBuffer must be what sets rspCode here.
            super.parseBuffer(source);
            byte[] idBytes = new byte[13];
            if (this.rspCode == 0) {
                // skip 8 bytes ahead of the 13-byte device id
                source.get();
                source.get();
                source.get();
                source.get();

                source.getInt();
                source.get(idBytes);
                // new String(byte[]) decodes with the platform default charset and keeps any
                // trailing zero bytes as characters.
                deviceMDID = new String(idBytes);
            }

            return source;
        }

        /**
         * Sends only what BaseRspPack writes; no product fields are encoded.
         */
        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            return super.fillBuffer(buffer);
        }
    }

    /**
     * A response code, then, only on code 0, a chargeStatus byte and a batteryPer byte.
     */
    public static class MsgGetDevicePowerStatusResponse extends BaseRspPack
    {
        public byte chargeStatus;
        public byte batteryPer;

        public ByteBuffer parseBuffer(ByteBuffer source) {
            this.rspCode = source.get();
            if (this.rspCode == 0) {
                this.chargeStatus = source.get();
                this.batteryPer = source.get();

            }

            return source;
        }
    }

    /**
     * Wraps a DeviceStatus list. parseBuffer creates the list on demand, while fillBuffer needs
     * status already set.
     */
    public static class MsgDeviceStatusReport extends BasePacket
    {
        public DeviceStatus status;

        public MsgDeviceStatusReport() {}

        public MsgDeviceStatusReport(DeviceStatus status)
        {
            this.status = status;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            if (this.status == null)
            {
                this.status = new DeviceStatus();
            }
            this.status.parseBuffer(source);
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            this.status.fillBuffer(buffer);
            return buffer;
        }
    }

    /**
     * History query: a type byte, then a HistoryQuery of start and end time (8 bytes), 9 bytes in
     * all.
     */
    public static class MsgHistoryQueryRequest extends BasePacket
    {
        public byte type;
        public BasePacket queryMsg;

        public MsgHistoryQueryRequest() {}

        public MsgHistoryQueryRequest(byte type, BasePacket queryMsg)
        {
            this.type = type;
            this.queryMsg = queryMsg;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.type = source.get();
            // A queryMsg supplied up front is reused and the type switch is skipped, so in that
            // case any type byte is accepted.
            if (this.queryMsg == null) {
                switch (this.type) {
                    case RestonPacket.HistoryQueryType.H_QUERY_SUMMARY:
                        this.queryMsg = new HistoryQuery();
                        break;
                    case RestonPacket.HistoryQueryType.H_QUERY_RANGE:
                        this.queryMsg = new HistoryQuery();
                        break;
                    default:
                        // An unknown type returns null before the query is read.
                        // RestonPacketBody.parseBuffer passes that null on, and parse then reports
                        // failure.
                        return null;
                }
            }
            this.queryMsg.parseBuffer(source);
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // Without a queryMsg nothing is written, not even the type.
            if (this.queryMsg != null)
            {
                buffer.put(this.type);
                this.queryMsg.fillBuffer(buffer);
            }
            return buffer;
        }
    }

    /**
     * A response code, then a type, a 2-byte count and count records. H_QUERY_SUMMARY uses 11-byte
     * HistorySummary records and H_QUERY_RANGE uses 12-byte HistoryRange records. Two summaries
     * make 1 + 1 + 2 + 2 × 11 = 26 bytes.
     */
    public static class MsgHistoryQueryResponse extends BaseRspPack
    {
        public byte type;
        public short count;
        public BasePacket[] responseMsg;

        public String toString()
        {
            return "[rspCode:" + this.rspCode + "," + "type:" + this.type + "," + "count:" + this.count + "]";
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.rspCode = source.get();
            if (this.rspCode == 0)
            {
                this.type = source.get();
                this.count = source.getShort();

                // count is signed, so 0, or any value above 32767 (which reads as negative), gives
                // no records and a null array.
                if (this.count <= 0)
                {
                    this.responseMsg = null;
                }
                else if (this.responseMsg == null)
                {
                    // Each record is created and parsed in turn, so records are read back to back
                    // with nothing between them.
                    switch (this.type) {
                        case RestonPacket.HistoryQueryType.H_QUERY_SUMMARY:
                            this.responseMsg = new HistorySummary[this.count & 0xFFFF];
                            for (int i = 0; i < this.responseMsg.length; i++)
                            {
                                this.responseMsg[i] = new HistorySummary();
                                this.responseMsg[i].parseBuffer(source);
                            }
                            break;
                        case RestonPacket.HistoryQueryType.H_QUERY_RANGE:
                            this.responseMsg = new HistoryRange[this.count & 0xFFFF];
                            for (int i = 0; i < this.responseMsg.length; i++)
                            {
                                this.responseMsg[i] = new HistoryRange();
                                this.responseMsg[i].parseBuffer(source);
                            }
                            break;
                        default:
                            return null;
                    }
                }
                else
                {
                    // Pre-allocated records are refilled in place: the count from the wire is
                    // ignored and null slots are skipped. The array length must therefore match
                    // what arrives.
                    for (int i = 0; i < this.responseMsg.length; i++)
                    {
                        if (this.responseMsg[i] != null)
                        {
                            this.responseMsg[i].parseBuffer(source);
                        }
                    }
                }
            }
            return source;
        }
    }

    /**
     * Download request: start time, start index, a 2-byte count and the StructureDesc of the
     * wanted fields. With two fields it is 4 + 4 + 2 + 1 + 2 × 2 = 15 bytes.
     */
    public static class MsgHistoryDownRequest extends BasePacket
    {
        public int startTime;
        public int startIndex;
        public short count;
        public StructureDesc desc;

        public MsgHistoryDownRequest() {}

        public MsgHistoryDownRequest(int startTime, int startIndex, short count, StructureDesc desc)
        {
            this.startTime = startTime;
            this.startIndex = startIndex;
            this.count = count;
            this.desc = desc;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            if (this.desc == null)
            {
                this.desc = new StructureDesc();
            }

            this.startTime = source.getInt();
            this.startIndex = source.getInt();
            this.count = source.getShort();

            this.desc.parseBuffer(source);
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // Without at least one described field, nothing is written and null is returned.
            // RestonPacketBody.fillBuffer returns that null, but RestonPacket.fillBuffer ignores
            // the result, so the frame then carries only the message type and sequence.
            if ((this.desc == null) || (this.desc.count <= 0))
            {
                return null;
            }
            buffer.putInt(this.startTime);
            buffer.putInt(this.startIndex);
            buffer.putShort(this.count);

            this.desc.fillBuffer(buffer);
            return buffer;
        }
    }

    /**
     * Same block layout as MsgRealUpReport, preceded by a response code, but the rows are sized by
     * the full 16 bits of count.
     */
    public static class MsgHistoryDownResponse extends BaseRspPack
    {
        public int startTime;
        public int startIndex;
        public short count;
        public StructureDesc desc;
        public int[][] values;

        public String toString()
        {
            return "[rspCode:" + this.rspCode + "," + "startTime:" + this.startTime + "," + "startIndex:" + this.startIndex
                    + "," + "count:" + this.count + "]";
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            if (this.desc == null)
            {
                this.desc = new StructureDesc();
            }
            this.rspCode = source.get();
            if (this.rspCode == 0)
            {
                this.startTime = source.getInt();
                this.startIndex = source.getInt();
                this.count = source.getShort();
                this.desc.parseBuffer(source);
                if (this.count > 0)
                {
                    // Rows: count & 0xFFFF, which equals count because count > 0 here. Columns:
                    // desc.count.
                    this.values = new int[this.count & 0xFFFF][this.desc.count];
                    for (int i = 0; i < this.values.length; i++)
                    {
                        for (int j = 0; j < this.values[0].length; j++)
                        {
                            switch (this.desc.descs[j].len)
                            {
                                case 1:
                                    // Cells are signed as in MsgRealUpReport: a 1-byte field
                                    // holding 0x80 becomes -128.
                                    this.values[i][j] = ((byte)(source.get() & 0xFF));

                                    break;
                                case 2:
                                    this.values[i][j] = ((short)(source.getShort() & 0xFFFF));

                                    break;
                                case 4:
                                    this.values[i][j] = source.getInt();
                                    break;
                            }
                        }
                    }
                }
                else
                {
                    // A zero or negative count clears values, so stale rows from a reused object
                    // do not survive.
                    this.values = null;
                }
            }

            return source;
        }
    }

    /**
     * Field list that tells the block payloads how to size each value: a count byte, then a type
     * and len pair per field, 2 bytes each; three fields take 7 bytes.
     */
    public static class StructureDesc extends BasePacket
    {
        public byte count;
        public FieldDesc[] descs;

        public static class FieldDesc
        {
            public static final int SIZE = 2;
            public byte type;
            public byte len;

            public FieldDesc(byte type, byte len)
            {
                this.type = type;
                this.len = len;
            }
        }

        public StructureDesc() {}

        public StructureDesc(FieldDesc[] descs)
        {
            if (descs != null)
            {
                this.count = ((byte)(descs.length & 0xFF));
                this.descs = descs;
            }
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.count = source.get();
            // The array is sized by count & 0xFF, so up to 255 descriptors are read, even where
            // callers compare the signed count with 0.
            this.descs = new FieldDesc[this.count & 0xFF];
            for (int i = 0; i < this.descs.length; i++)
            {
                // Java evaluates arguments left to right, so the first byte becomes type and the
                // second becomes len.
                this.descs[i] = new FieldDesc(source.get(), source.get());
            }
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // A desc built from a null array writes nothing; an empty array writes just a zero
            // count.
            if (this.descs != null)
            {
                buffer.put(this.count);
                for (FieldDesc desc : this.descs)
                {
                    buffer.put(desc.type);
                    buffer.put(desc.len);
                }
            }
            return buffer;
        }
    }

    /**
     * Two 4-byte times, start then end; SIZE counts those 8 bytes.
     */
    public static class HistoryQuery extends BasePacket
    {
        public static final int SIZE = 8;
        public int startTime;
        public int endTime;

        public HistoryQuery() {}

        public HistoryQuery(int startTime, int endTime)
        {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.startTime = source.getInt();
            this.endTime = source.getInt();
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(this.startTime);
            buffer.putInt(this.endTime);
            return buffer;
        }
    }

    /**
     * Eleven bytes: a 4-byte start time, a 2-byte step, a 4-byte record count and a 1-byte stop
     * mode. There is no SIZE constant.
     */
    public static class HistorySummary extends BasePacket
    {
        public int startTime;
        public short timeStep;
        public int recordCount;
        public byte stopMode;

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.startTime = source.getInt();
            this.timeStep = source.getShort();
            this.recordCount = source.getInt();
            this.stopMode = source.get();
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(this.startTime);
            buffer.putShort(this.timeStep);
            buffer.putInt(this.recordCount);
            buffer.put(this.stopMode);
            return buffer;
        }
    }

    /**
     * Three 4-byte ints, count, first time and last time, matching SIZE 12.
     */
    public static class HistoryRange extends BasePacket
    {
        public static final int SIZE = 12;
        public int count;
        public int firstTime;
        public int lastTime;

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.count = source.getInt();
            this.firstTime = source.getInt();
            this.lastTime = source.getInt();
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.putInt(this.count);
            buffer.putInt(this.firstTime);
            buffer.putInt(this.lastTime);
            return buffer;
        }
    }

    /**
     * One config entry, as written by MsgSetDeviceConfigRequest and read by
     * MsgGetDeviceConfigResponse: a type byte and a 4-byte value, SIZE 5.
     */
    public static class DeviceConfigItem
    {
        public static final int SIZE = 5;
        public byte type;
        public int value;

        public DeviceConfigItem() {}

        public DeviceConfigItem(byte type, int value)
        {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * A count byte, then one type and value byte pair per item.
     */
    public static class DeviceStatus extends BasePacket {
        public byte count;
        public DeviceStatusItem[] items;

        public static class DeviceStatusItem
        {
            public static final int SIZE = 2;
            public byte type;
            public byte value;

            public DeviceStatusItem() {}

            public DeviceStatusItem(byte type, byte value)
            {
                this.type = type;
                this.value = value;
            }
        }

        public DeviceStatus() {}

        public DeviceStatus(DeviceStatusItem[] items)
        {
            if ((items != null) && (items.length > 0))
            {
                this.count = ((byte)(items.length & 0xFF));
                this.items = items;
            }
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.count = source.get();
            this.items = new DeviceStatusItem[this.count & 0xFF];
            for (int i = 0; i < this.items.length; i++)
            {
                this.items[i] = new DeviceStatusItem(source.get(), source.get());
            }
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // Like the other list payloads, a null or empty list writes no bytes, while
            // parseBuffer always reads at least the count byte.
            if ((this.items != null) && (this.items.length > 0))
            {
                buffer.put(this.count);
                for (DeviceStatusItem item : this.items)
                {
                    buffer.put(item.type);
                    buffer.put(item.value);
                }
            }
            return buffer;
        }
    }

    /**
     * Notice list with the same layout as DeviceStatus: a count byte, then a type and value byte
     * pair per notice.
     */
    public static class MsgNoticeReport extends BasePacket
    {
        public byte count;
        public NoticeItem[] items;

        public static class NoticeItem
        {
            public static final int SIZE = 2;
            public byte type;
            public byte value;

            /**
             * For a notice that carries no value; the value byte is sent as 0.
             */
            public NoticeItem(byte type)
            {
                this.type = type;
                this.value = 0;
            }

            public NoticeItem(byte type, byte value)
            {
                this.type = type;
                this.value = value;
            }
        }

        public MsgNoticeReport() {}

        public MsgNoticeReport(NoticeItem[] items)
        {
            if ((items != null) && (items.length > 0))
            {
                this.count = ((byte)(items.length & 0xFF));
                this.items = items;
            }
        }

        /**
         * Shortcut for a single notice; count is fixed at 1.
         */
        public MsgNoticeReport(NoticeItem item)
        {
            this.count = 1;
            this.items = new NoticeItem[] {item };
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.count = source.get();
            this.items = new NoticeItem[this.count & 0xFF];
            for (int i = 0; i < this.items.length; i++)
            {
                this.items[i] = new NoticeItem(source.get(), source.get());
            }
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            if ((this.items != null) && (this.items.length > 0))
            {
                buffer.put(this.count);
                for (NoticeItem item : this.items)
                {
                    buffer.put(item.type);
                    buffer.put(item.value);
                }
            }
            return buffer;
        }
    }

    /**
     * A response code, then, on code 0, a count and 5 bytes per item.
     */
    public static class MsgGetDeviceConfigResponse extends BaseRspPack
    {
        public byte count;
        public DeviceConfigItem[] items;

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.rspCode = source.get();
            if (this.rspCode == 0)
            {
                this.count = source.get();

                this.items = new DeviceConfigItem[this.count & 0xFF];
                for (int i = 0; i < this.items.length; i++)
                {
                    // The locals fix the read order: the type byte is read before the int value.
                    byte type = source.get();
                    int value = source.getInt();
                    this.items[i] = new DeviceConfigItem(type, value);
                }
            }
            return source;
        }
    }

    /**
     * A response code, then a 2-byte hardware Version and a 2-byte software Version, plus a
     * version string derived from the software one.
     */
    public static class MsgDeviceVersionResponse extends BaseRspPack
    {
        public Version HWVersion;
        public Version SWVersion;
        public String version;

        public String toString()
        {
            return "rspCode:" + this.rspCode + "," + "hwv:" + this.HWVersion + "," + "swv:" + this.SWVersion;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.rspCode = source.get();
            if (this.rspCode == 0)
            {
                // Version objects that already exist are reused and overwritten.
                if (this.HWVersion == null)
                {
                    this.HWVersion = new Version();
                }
                if (this.SWVersion == null)
                {
                    this.SWVersion = new Version();
                }
                this.HWVersion.parseBuffer(source);
                this.SWVersion.parseBuffer(source);
            }

            // version is rebuilt from SWVersion whenever SWVersion exists. After a non-zero code,
            // that can be a value left by an earlier parse.
            if (this.SWVersion != null)
            {
                // Both bytes are taken unsigned and the minor is padded to two digits: major 1 and
                // minor 5 give 1.05, and a major byte of -2 counts as 254.
                int major = (this.SWVersion.major & 0xff);
                int minor = (this.SWVersion.minor & 0xff);
                this.version = major + "." + String.format("%02d", minor);
            }

            return source;
        }
    }

    /**
     * A response code, then, only on code 0, a 2-byte count.
     */
    public static class RestonUpgradeResponse extends BaseRspPack
    {
        public short count;

        public String toString()
        {
            return "rspCode:" + this.rspCode + "," + "count:" + this.count;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.rspCode = source.get();
            if (this.rspCode == 0)
            {
                this.count = source.getShort();
            }
            return source;
        }
    }

    /**
     * Upgrade request: a type byte, then the nested content's bytes. Nothing is written without
     * content.
     */
    public static class MsgUpgradeRequest extends BasePacket
    {
        public byte type;
        public BasePacket content;

        public MsgUpgradeRequest() {}

        public MsgUpgradeRequest(byte type, BasePacket content)
        {
            this.type = type;
            this.content = content;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            if (this.content != null)
            {
                buffer.put(this.type);
                this.content.fillBuffer(buffer);
            }
            return buffer;
        }
    }

    /**
     * Two bytes, major then minor; SIZE and size() both give 2.
     */
    public static class Version
    {
        public static final int SIZE = 2;
        public byte major;
        public byte minor;

        public String toString()
        {
            return "major:" + this.major + "," + "minor:" + this.minor;
        }

        public Version() {}

        public Version(byte major, byte minor)
        {
            this.major = major;
            this.minor = minor;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            this.major = source.get();
            this.minor = source.get();
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            buffer.put(this.major);
            buffer.put(this.minor);
            return buffer;
        }

        public int size() {
            return SIZE;
        }
    }

    /**
     * Send-only update summary: the hardware and software versions, then the inherited length and
     * two CRC values, 16 bytes in all.
     */
    public static class RestonUpdateSummary extends UpdateSummary
    {
        public Version HWVersion;
        public Version SWVersion;

        public RestonUpdateSummary() {}

        public RestonUpdateSummary(Version HWVersion, Version SWVersion, int length, int desCrc32, int binCrc32)
        {
            super(length, desCrc32, binCrc32);
            this.HWVersion = HWVersion;
            this.SWVersion = SWVersion;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            return null;
        }


        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {

            // Both versions are needed; if either is missing, nothing is written and the buffer is
            // returned unchanged.
            if ((this.SWVersion == null) || (this.HWVersion == null))
            {
                return buffer;
            }
            this.HWVersion.fillBuffer(buffer);
            this.SWVersion.fillBuffer(buffer);
            buffer.putInt(this.length);
            buffer.putInt(this.desCrc32);
            buffer.putInt(this.binCrc32);
            return buffer;
        }
    }

    /**
     * Recomputes a CRC-32 over the backing-array bytes from index 0 up to limit - 4 and compares
     * it with the int stored in the last four bytes. The frame must start at array index 0 and end
     * at the limit. A null buffer returns false.
     */
    @Override
    public boolean check(ByteBuffer in)
    {
        boolean ret = false;
        if (in != null) {
            CRC32 crc32 = new CRC32();
            // array() needs an accessible backing array; a direct or read-only buffer throws here
            // instead.
            crc32.update(in.array(), 0, in.limit() - 4);
            // getValue gives the unsigned 32-bit CRC in a long; the cast keeps its low 32 bits, so
            // it compares bit for bit with the signed int from getInt.
            int computed = (int) (crc32.getValue() & 0xffffffff);

            final int expected = in.getInt(in.limit() - 4);

            ret = (computed == expected);
        }
        return ret;
    }

    /**
     * Encodes head, msg and CRC into this.buffer in two passes: the first learns the frame length,
     * the second rewrites the head with it. msg must be set first. For a logout request, 8 + 1 + 2
     * + 4 + 4 = 19 bytes, so the CRC covers bytes 0 to 14 and is stored at 15. Always returns
     * true.
     */
    @Override
    public boolean fill(byte type, byte senquence)
    {
        RestonPacketHead head;
        if (this.head == null)
        {
            // Length 0 is only a placeholder for the first pass.
            head = new RestonPacketHead(0, type, senquence);
            this.head = head;
        }
        else
        {
            head = (RestonPacketHead)this.head;
            head.set(0, type, senquence);
        }
        // After fillBuffer the position equals the frame length, including the four placeholder
        // CRC bytes. set then recomputes crc8 for the new length.
        head.set(fillBuffer(this.buffer).position(), type, senquence);
        // The limit is left at the frame length, so readers of buffer see just this frame.
        this.buffer.limit(head.length);
        this.buffer.position(0);
        // Rewrites the 8 head bytes at index 0 with the final length and crc8; the body is left
        // untouched.
        head.fillBuffer(this.buffer);

        CRC32 crc32 = new CRC32();
        crc32.update(this.buffer.array(),0,head.length - 4);
        this.crc32 = (int) (crc32.getValue() & 0xffffffff);
        // The absolute putInt overwrites the placeholder crc32 written in the first pass without
        // moving the position.
        this.buffer.putInt(head.length - 4,this.crc32);
        return true;
    }

    /**
     * Writes the head, the body and the currently stored crc32 starting at index 0, and leaves the
     * position after the last byte. That crc32 is whatever an earlier fill or parse left, which is
     * why fill patches it afterwards.
     */
    @Override
    public ByteBuffer fillBuffer(ByteBuffer buffer)
    {
        buffer.position(0);
        this.head.fillBuffer(buffer);
        this.msg.fillBuffer(this.head, buffer);
        buffer.putInt(this.crc32);
        return buffer;
    }

    /**
     * The buffer holds len bytes, so writing a longer frame throws BufferOverflowException during
     * fill. msg stays unset until the caller assigns it.
     */
    public RestonPacket(int len)
    {
        this.buffer = ByteBuffer.allocate(len);
        this.buffer.order(ByteOrder.BIG_ENDIAN);
        this.head = new RestonPacketHead();
    }

    /**
     * Same as the sized constructor, with a 2048-byte buffer.
     */
    public RestonPacket()
    {
        this.buffer = ByteBuffer.allocate(2048);
        this.buffer.order(ByteOrder.BIG_ENDIAN);
        this.head = new RestonPacketHead();
    }

    /**
     * Eight-byte frame head: two fixed lead bytes, a 2-byte length, version, type, sequence, and a
     * CRC-8 over the first seven bytes.
     */
    public static class RestonPacketHead extends PacketHead
    {
        public static final byte PRECODE_0 = 18;
        public static final byte PRECODE_1 = -17;
        public static final int SIZE = 8;

        public RestonPacketHead() {
            this.clear();
        }

        /**
         * length is cut to 16 bits: 70000 becomes 70000 & 0xFFFF = 4464.
         */
        public RestonPacketHead(int length, byte type, byte senquence)
        {
            set((short)(length & 0xFFFF), type, senquence);
        }

        public RestonPacketHead(short length, byte type, byte senquence)
        {
            set(length, type, senquence);
        }

        public String toString()
        {
            return "len:" + this.length + "," + "ver:" + this.version + "," + "type:" + this.type + "," + "senquence:" + this.senquence;
        }

        /**
         * Scratch buffer of exactly SIZE bytes; both crc() and parse(byte[]) overwrite it.
         */
        private ByteBuffer packetBuffer = ByteBuffer.allocate(SIZE).order(ByteOrder.BIG_ENDIAN);

        /**
         * Serialises the current fields into packetBuffer and runs CRC8 with initial value 0 over
         * the first 7 bytes, so the stored crc8 at index 7 never affects the result.
         */
        private byte crc()
        {
            fillBuffer(this.packetBuffer);
            return CRC.CRC8((byte)0, this.packetBuffer.array(), 7);
        }

        public void set(int length, byte type, byte senquence)
        {
            set((short)(length & 0xFFFF), type, senquence);
        }

        /**
         * Resets the lead bytes, sets version to 0, and computes crc8 last, after every field it
         * covers is in place; computing it earlier would checksum stale values.
         */
        public void set(short length, byte type, byte senquence)
        {
            this.preCode[0] = PRECODE_0;
            this.preCode[1] = PRECODE_1;

            this.length = length;
            this.version = 0;
            this.type = type;
            this.senquence = senquence;
            this.crc8 = crc();
        }

        /**
         * Returns the head to an empty state; crc8 is set to 0 rather than computed.
         */
        public void clear()
        {
            this.preCode[0] = PRECODE_0;
            this.preCode[1] = PRECODE_1;

            this.length = 0;
            this.version = 0;
            this.type = 0;
            this.senquence = 0;
            this.crc8 = 0;
        }

        /**
         * Compares the stored crc8 with one recomputed from the current fields.
         */
        public boolean check()
        {
            return this.crc8 == crc();
        }

        /**
         * Accepts exactly 8 bytes: copies them into packetBuffer, decodes them, and checks the
         * CRC-8 of the first seven against byte 7. A null array or any other length returns false.
         */
        public boolean parse(byte[] buf)
        {
            if ((buf != null) && (buf.length == SIZE))
            {
                this.packetBuffer.clear();
                this.packetBuffer.put(buf);
                // After put the position is 8; parseBuffer rewinds packetBuffer to 0 before
                // reading, which is what lets it read the copy just made.
                parseBuffer(this.packetBuffer);
                if (this.crc8 == CRC.CRC8((byte)0, buf, 7))
                {
                    return true;
                }
            }
            return false;
        }

        public ByteBuffer parseBuffer(ByteBuffer source)
        {
            // Only the scratch buffer is rewound; when source is another buffer, reading continues
            // from that buffer's own position.
            this.packetBuffer.position(0);
            this.preCode[0] = source.get();
            this.preCode[1] = source.get();
            // The read order is fixed: lead bytes, length, version, type, sequence, crc8.
            this.length = source.getShort();
            this.version = source.get();
            this.type = source.get();
            this.senquence = source.get();
            this.crc8 = source.get();
            return source;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer)
        {
            // Always writes at index 0, which RestonPacket.fill and fillBuffer rely on to put the
            // head first.
            buffer.position(0);

            buffer.put(this.preCode);
            buffer.putShort(this.length);
            buffer.put(this.version);
            buffer.put(this.type);
            buffer.put(this.senquence);
            buffer.put(this.crc8);
            return buffer;
        }

        /**
         * Although declared last, these fields are initialised before any constructor body runs,
         * so preCode already exists when set or clear use it.
         */
        public byte crc8;
        public short length;
        public byte[] preCode = new byte[2];

    }

    public static class UpdateMsgType
    {
        public static final byte U_UP_SUMMARY = 0;
        public static final byte U_UP_DETAIL = 1;
    }

    /**
     * Selects the layouts in MsgHistoryQueryRequest and MsgHistoryQueryResponse: 0 reads a
     * HistoryQuery and HistorySummary records, 1 reads a HistoryQuery and HistoryRange records.
     */
    public static class HistoryQueryType
    {
        public static final byte H_QUERY_SUMMARY = 0;
        public static final byte H_QUERY_RANGE = 1;
    }

    public static class NoticeType
    {
        public static final byte NOTICE_GEBIN_REAL = 0;
        public static final byte NOTICE_END_REAL = 1;
        public static final byte NOTICE_GEBIN_REAL_RAW = 2;
        public static final byte NOTICE_END_REAL_RAW = 3;
        public static final byte NOTICE_CLEAR_STATUS = 16;
    }

    public static class DeviceStatusType
    {
        public static final byte DEV_NORMAL = 0;
        public static final byte DEV_LOW_POWER = 1;
    }

    public static class SleepStatusType
    {
        public static final byte SLEEP_INVALID = -1;
        public static final byte SLEEP_OK = 0;
        public static final byte SLEEP_INIT = 1;
        public static final byte SLEEP_B_STOP = 2;
        public static final byte SLEEP_H_STOP = 3;
        public static final byte SLEEP_BODYMOVE = 4;
        public static final byte SLEEP_LEAVE = 5;
        public static final byte SLEEP_TURN_OVER = 6;
        public static final byte SLEEP_BODYMOVE_TEMP = 7;
    }

    public static class DeviceConfigType
    {
        public static final byte DEVICE_CONFIG_INVALID = -1;
        public static final byte DEVICE_CONFIG_THRESHOLD_GAIN = 0;
        public static final byte DEVICE_CONFIG_THRESHOLD_BODYMOVE_T = 1;
        public static final byte DEVICE_CONFIG_THRESHOLD_TURNOVER_T = 2;
        public static final byte DEVICE_CONFIG_REAL_TIME = -16;
    }

    public static class SamplingStatusType
    {
        public static final byte SAMPLING_NONE = 0;
        public static final byte SAMPLING_ING = 1;
    }

    public static class MonitorType
    {
        public static final byte MONITOR_DESC_BR = 0;
        public static final byte MONITOR_DESC_HR = 1;
        public static final byte MONITOR_DESC_BR_HR_STATUS = 2;
        public static final byte MONITOR_DESC_STATUS_VALUE = 3;
        public static final byte MONITOR_DESC_QUALITY = 4;
        public static final byte MONITOR_DESC_SLEEP = 5;
        public static final byte MONITOR_DESC_WAKE = 6;
        public static final byte MONITOR_DESC_RAW = 48;
        public static final byte MONITOR_DESC_BREATH_RAW = 49;
        public static final byte MONITOR_DESC_HEART_RAW = 50;
        public static final byte MONITOR_DESC_PAD_TEMPERATURE = 32;
        public static final byte MONITOR_DESC_PAD_HUMIDITY = 33;
        public static final byte MONITOR_DESC_ENV_TEMPERATURE = 16;
        public static final byte MONITOR_DESC_ENV_HUMIDITY = 17;
        public static final byte MONITOR_DESC_ENV_LIGHT = 18;
        public static final byte MONITOR_DESC_ENV_CO2 = 19;

    }

    public static class LoginType
    {
        public static final byte LOGIN_PASSWORD = 0;
        public static final byte LOGIN_EMAIL = 1;
        public static final byte LOGIN_MEMBER_ID = 2;
        public static final byte LOGIN_TIMEZONE = 3;
    }

    /**
     * Values for the message-type byte of RestonPacketBody. Codes without a case in
     * RestonPacketBody.parseBuffer, such as MSG_TIME_SYNC or MSG_GET_SLEEP_REMIND, make parsing
     * return null.
     */
    public static class PacketMsgType
    {
        public static final byte MSG_LOGIN = 0;
        public static final byte MSG_LOGOUT = 1;
        public static final byte MSG_SERVER_VERSION = 3;
        public static final byte MSG_TIME_SYNC = 2;
        public static final byte MSG_DEVICE_HEATBEAT = 4;
        public static final byte MSG_DEVICE_STATUS = 5;
        public static final byte MSG_NOTICE = 6;
        public static final byte MSG_REALTIME_DATA_UP = 7;
        public static final byte MSG_REALTIME_DATA_DOWN = 8;
        public static final byte MSG_HISTORY_DATA_QUERY = 9;
        public static final byte MSG_HISTORY_DATA_UP = 10;
        public static final byte MSG_HISTORY_DATA_DOWN = 11;
        public static final byte MSG_STATISTICS_DATA_UP = 12;
        public static final byte MSG_STATISTICS_DATA_DOWN = 13;
        public static final byte MSG_USER_CONFIG_UP = 14;
        public static final byte MSG_USER_CONFIG_DOWN = 15;
        public static final byte MSG_DEVICE_CONFIG_UP = 16;
        public static final byte MSG_DEVICE_CONFIG_DOWN = 17;
        public static final byte MSG_DEVICE_LOG_UP = 18;
        public static final byte MSG_DEVICE_LOG_DOWN = 19;
        public static final byte MSG_DEVICE_VERSION = 20;
        public static final byte MSG_UPDATE_UP = 21;
        public static final byte MSG_UPDATE_DOWN = 22;
        public static final byte MSG_ADVICE_UP = 23;
        public static final byte MSG_ADVICE_DOWN = 24;
        public static final byte MSG_DEVICE_SET_SAMPLING = 25;
        public static final byte MSG_DEVICE_GET_SAMPLING = 26;
        public static final byte MSG_DEVICE_GET_PRODUCT_INFO = 27;
        public static final byte MSG_DEVICE_GET_POWER_STATUS = 28;
        public static final byte MSG_RAWDATA_POST = 29;
        public static final byte MSG_SET_SLEEP_REMIND = 30;
        public static final byte MSG_GET_SLEEP_REMIND = 31;
        public static final byte MSG_SET_ALARMTIME = 32;
        public static final byte MSG_GET_ENVIRONMENT_DATA = 34;
    }

    public static class ACKType
    {
        public static final byte PACKAGE_ACK_OK = 0;
        public static final byte PACKAGE_ACK_INVALID_TYPE = 1;
        public static final byte PACKAGE_ACK_INVALID_LENGTH = 2;
        public static final byte PACKAGE_ACK_INVALID_CHECK_SUM = 3;
        public static final byte PACKAGE_ACK_UNKOWN = -1;
    }

    /**
     * The parsers in this file compare rspCode only with 0, the value of MSG_ERROR_OK. Any other
     * code, listed here or not, stops them before the payload fields.
     */
    public static class ErrType
    {
        public static final byte MSG_ERROR_OK = 0;
        public static final byte MSG_ERROR_INVALID_TYPE = 1;
        public static final byte MSG_ERROR_PARAMETER = 2;
        public static final byte MSG_ERROR_DATABASE = 3;
        public static final byte MSG_ERROR_USERNAME = 4;
        public static final byte MSG_ERROR_PASSWORD = 5;
        public static final byte MSG_ERROR_PRIVILEGE = 6;
        public static final byte MSG_ERROR_INACTIVE = 7;
        public static final byte MSG_ERROR_DEVICEID = 8;
        public static final byte MSG_ERROR_UNBOUND = 9;
        public static final byte MSG_ERROR_NOT_LOGIN = 10;
        public static final byte MSG_ERROR_INVALID_DATA = 11;
        public static final byte MSG_ERROR_UPDATE_HW_VER = 12;
        public static final byte MSG_ERROR_UPDATE_CHECK = 13;
        public static final byte MSG_ERROR_INVALID_SUMMARY = 14;
        public static final byte MSG_ERROR_INVALID_PRODUCT_INFO = 15;
        public static final byte MSG_ERROR_UNKOWN = -1;
    }

    /**
     * Alarm configuration request: a command byte, then SceneAlarmClock records for the commands
     * that carry them. No record count is written before the records.
     */
    public static class RestonSetAlarmCfgReq extends BasePacket {
        public byte cmd;
        public List<SceneAlarmClock> alarms;

        public RestonSetAlarmCfgReq(byte cmd, List<SceneAlarmClock> alarms) {
            this.cmd = cmd;
            this.alarms = alarms;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {

            buffer.put(cmd);
            // Each alarm is written in SceneAlarmClock.fillBuffer's layout, but only for ADD, UPDATE
            // and RESET. Other commands write only the command byte. alarms must be non-null.
            for (int i = 0; i < alarms.size(); i++) {
                SceneAlarmClock alarmClock = alarms.get(i);

                switch (cmd) {
                    case CMD.ADD:
                    case CMD.UPDATE:
                    case CMD.RESET:
                        alarmClock.fillBuffer(buffer);
                        break;

                }

            }
            return buffer;
        }

        public static class CMD {
            public static final byte INVALIDATE = 0;
            public static final byte CLEAR = 1;
            public static final byte ENABLE = 2;
            public static final byte STOP = 3;
            public static final byte DELETE = 4;
            public static final byte ADD = 5;
            public static final byte UPDATE = 6;
            public static final byte RESET = 7;
        }
    }
}
