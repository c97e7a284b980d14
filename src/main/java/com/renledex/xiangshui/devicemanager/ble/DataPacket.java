package com.renledex.xiangshui.devicemanager.ble;

import java.nio.ByteBuffer;

/**
 * A frame of one of the device protocols: head, body (message type and content) and checksum,
 * coded to and from an array-backed buffer. Subclasses define the layout.
 */
public abstract class DataPacket {
    public ByteBuffer buffer;
    public PacketHead head;
    public PacketBody msg;
    public int crc32;

    /** Reads the frame in buf into head and msg; false if it is not a frame of this protocol. */
    public abstract boolean parse(ByteBuffer buf);

    public abstract ByteBuffer parseBuffer(ByteBuffer buf);

    /** Whether the checksum of the frame in buf is right. */
    public abstract boolean check(ByteBuffer buf);

    /** Builds the frame for msg into buffer, with a new head of the given type and sequence. */
    public abstract boolean fill(byte type, byte senquence);

    public abstract ByteBuffer fillBuffer(ByteBuffer buf);

    public static abstract class PacketHead {
        private static byte sSenquence;

        public byte version;
        public byte type;
        public byte btCount;
        public byte btIndex;
        public byte senquence;
        public short deviceType;

        /**
         * Next sequence number for an outgoing frame: 1, 2, ... 127, -128, ... 0, 1, ...
         */
        public static synchronized byte getSenquence() {
            // The counter is static, so it is shared by every head of every protocol in the
            // process. The byte wraps from 127 to -128, and the first call returns 1, so 0 comes
            // back only on every 256th call.
            return ++sSenquence;
        }

        public abstract ByteBuffer parseBuffer(ByteBuffer buffer);

        public abstract ByteBuffer fillBuffer(ByteBuffer buffer);
    }

    public static abstract class PacketBody {
        public byte type;
        public BasePacket content;

        public PacketBody() {
        }

        public PacketBody(byte type, BasePacket content) {
            this.type = type;
            this.content = content;
        }

        public abstract ByteBuffer parseBuffer(PacketHead head, ByteBuffer buffer);

        public abstract ByteBuffer fillBuffer(PacketHead head, ByteBuffer buffer);
    }

    /**
     * Message content. The base class is the empty content: it reads and writes nothing.
     */
    public static class BasePacket {

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // The position is left unchanged, so a frame whose content class reads nothing has
            // those bytes skipped.
            return buffer;
        }

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            return buffer;
        }
    }

    /**
     * Reply content; it starts with a result code, 0 = done.
     */
    public static class BaseRspPack extends BasePacket {
        public byte rspCode;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            // Every reply content starts with this byte. Subclasses call super first and read the
            // rest only when it is 0.
            rspCode = buffer.get();
            return buffer;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            buffer.put(rspCode);
            return buffer;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{rspCode=" + rspCode + "}";
        }
    }

    /**
     * Temperature and humidity reply: [rspCode] then, when it is 0, [temperature short][humidity short].
     */
    public static class EnvironmentDataRsp extends BaseRspPack {
        public short eTemperature;
        public int eHumidity;

        @Override
        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            super.parseBuffer(buffer);
            if (rspCode == 0) {
                eTemperature = buffer.getShort();
                // Humidity arrives as a signed short and is widened to int with its sign.
                eHumidity = buffer.getShort();
            }
            return buffer;
        }
    }

    /**
     * Summary of a firmware image: [length int][description CRC32 int][image CRC32 int].
     */
    public static class UpdateSummary extends BasePacket {
        public int length;
        public int desCrc32;
        public int binCrc32;

        public UpdateSummary() {
        }

        public UpdateSummary(int length, int desCrc32, int binCrc32) {
            this.length = length;
            this.desCrc32 = desCrc32;
            this.binCrc32 = binCrc32;
        }

        @Override
        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // 12 bytes of big-endian ints, in this order.
            buffer.putInt(length);
            buffer.putInt(desCrc32);
            buffer.putInt(binCrc32);
            return buffer;
        }
    }

    /**
     * One piece of a firmware image.
     */
    public static class UpdateDetail extends BasePacket {
    }
}
