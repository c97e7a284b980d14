/*
 * Computes an 8-bit table-driven checksum over buf's first len bytes, inverting the seed first and
 * the result last.
 */
package com.renledex.xiangshui.devicemanager.ble;

public class CRC
{
    private static final char CRC8_TAB[] = {};

    public static final byte CRC8(byte seed, byte[] buf, int len)
    {
        byte crc;
        crc = (byte)(~seed & 0xff);
        for(int i = 0; i < len; i++)
            crc = (byte)(CRC8_TAB[(buf[i] ^ crc) & 0xff] & 0xff);

        return (byte)(~crc & 0xff);
    }

}
