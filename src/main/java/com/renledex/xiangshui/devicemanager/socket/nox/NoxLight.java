package com.renledex.xiangshui.devicemanager.socket.nox;

import java.nio.ByteBuffer;

/**
 * Light settings of a Nox device: colour, brightness and on/off flag. Stored with Gson.
 */
public class NoxLight {
    public byte r;
    public byte g;
    public byte b;
    public byte w;
    public byte brightness;
    /** 1 = fixed colour, 2 = colourful (streaming) */
    public byte lightMode;
    /** 1 = light on */
    public byte lightFlag;
    /** how long the light stays on, in minutes */
    public short continueTime;
    public ColorCode colorCode;

    /**
     * Colour numbers of the device; ordinal() is the number sent and received.
     */
    public enum ColorCode {
        /**
         * The order is the wire format. A colour's position is its device number, so inserting or
         * reordering entries changes the values sent and read.
         */
        WARM_WHITE, COOL_WIHTE, RED, ORANGE, YELLOW, GREEN, LIGHT_BLUE, BLUE, PURPLE, COLORFUL;

        /** The colour with this number, or null if there is none. */
        public static ColorCode fromValue(byte value) {
            // Numbers outside 0..9, including negative bytes, give null.
            for (ColorCode code : values()) {
                if (code.ordinal() == value) {
                    return code;
                }
            }
            return null;
        }
    }

    public short getContinueTime() {
        return continueTime;
    }

    /**
     * Writes the light mode: [lightMode][colour number][r][g][b][w], 6 bytes.
     */
    public ByteBuffer fillLightMode(ByteBuffer buffer) {
        buffer.put(lightMode);
        // colorCode must be set, because a null colour throws here. This includes a light parsed
        // with an unknown colour number.
        buffer.put((byte) colorCode.ordinal());
        buffer.put(r);
        buffer.put(g);
        buffer.put(b);
        buffer.put(w);
        return buffer;
    }

    /**
     * Reads what fillLightMode writes.
     */
    public ByteBuffer parseLightMode(ByteBuffer buffer) {
        lightMode = buffer.get();
        colorCode = ColorCode.fromValue(buffer.get());
        r = buffer.get();
        g = buffer.get();
        b = buffer.get();
        w = buffer.get();
        return buffer;
    }

    @Override
    public String toString() {
        // The colour bytes are masked with 0xFF so they print as 0..255 instead of negative
        // numbers.
        return "NoxLight{colorCode=" + colorCode + ", brightness=" + brightness + ", lightFlag=" + lightFlag
                + ", lightMode=" + lightMode + ", rgbw=" + (r & 0xFF) + "," + (g & 0xFF) + "," + (b & 0xFF) + ","
                + (w & 0xFF) + "}";
    }
}
