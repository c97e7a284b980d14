package com.renledex.xiangshui.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte helpers. Numbers are big-endian, strings UTF-8.
 */
public class ByteUtils {

    public static byte[] str2Byte(String str) {
        // A null string throws.
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /** The bytes in a 32-byte field: cut after 32 bytes, padded with zeros. */
    public static byte[] to32Bytes(byte[] src) {
        // Cuts by bytes, so a multi-byte UTF-8 character that crosses byte 32 is split.
        return Arrays.copyOf(src, 32);
    }

    /** The bytes in a 64-byte field: cut after 64 bytes, padded with zeros. */
    public static byte[] to64Bytes(byte[] src) {
        return Arrays.copyOf(src, 64);
    }

    public static byte[] int2byte(int value) {
        // Big-endian: 0x01020304 gives 01 02 03 04.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] short2byte(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int byte2Int(byte[] src, int off) {
        // Masking each byte with 0xFF keeps the sign bit from spreading. off + 3 must lie inside
        // src.
        return ((src[off] & 0xFF) << 24) | ((src[off + 1] & 0xFF) << 16) | ((src[off + 2] & 0xFF) << 8)
                | (src[off + 3] & 0xFF);
    }

    public static short byte2short(byte[] src, int off) {
        return (short) (((src[off] & 0xFF) << 8) | (src[off + 1] & 0xFF));
    }
}
