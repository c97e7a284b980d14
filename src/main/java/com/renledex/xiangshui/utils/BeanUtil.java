/*
 * Deep-copies an object with a Java serialization round trip: it writes the object to an in-memory
 * byte buffer, then reads a new object back from those bytes.
 */
package com.renledex.xiangshui.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BeanUtil {
    /**
     * The source and everything it references must be Serializable; on any failure the exception
     * is printed and null is returned instead of being thrown.
     */
    public static <T> T cloneTo(T src) {
        ByteArrayOutputStream memoryBuffer = new ByteArrayOutputStream();
        T dist = null;
        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        try {
            out = new ObjectOutputStream(memoryBuffer);
            out.writeObject(src);
            // Flushing pushes buffered data into memoryBuffer before toByteArray reads it.
            out.flush();
            in = new ObjectInputStream(
                    new ByteArrayInputStream(memoryBuffer.toByteArray()));
            // Unchecked cast; the read object has the same runtime class as src.
            dist = (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dist;
    }
}
