package com.renledex.xiangshui.devicemanager;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A tune for the device to play: where it comes from, its volume and how many times it repeats.
 */
public class Music implements Serializable {
    public MusicType musicType;
    public MusicFrom musicFrom;
    public MusicFromConfig musicFromConfig;
    /**
     * Each is sent as one byte: volume, then circle as the repeat count of message 49.
     */
    public byte voloume;
    public byte circle;

    public enum MusicType {
        ALARM, SCENE, SLEEP_HELPER
    }

    public enum MusicFrom {
        LOCAL
    }

    /**
     * Config of the tune with the given id for this music's source.
     */
    public MusicFromConfig getMusicFromConfig(int id) {
        // Always a local tune, whatever musicFrom holds; the id is used as given.
        return new MusicFromConfigLocalOther(id);
    }

    /**
     * Which tune to play. On the wire it is the id as a 4-byte int.
     */
    public static class MusicFromConfig implements Serializable {
        public int id;

        public ByteBuffer fillBuffer(ByteBuffer buffer) {
            // 4 bytes, big-endian in a default-order buffer.
            buffer.putInt(id);
            return buffer;
        }

        public ByteBuffer parseBuffer(ByteBuffer buffer) {
            id = buffer.getInt();
            return buffer;
        }
    }

    /**
     * A tune stored on the device itself.
     */
    public static class MusicFromConfigLocalOther extends MusicFromConfig {

        /**
         * id stays 0 until parseBuffer sets it.
         */
        public MusicFromConfigLocalOther() {
        }

        public MusicFromConfigLocalOther(int id) {
            this.id = id;
        }
    }
}
