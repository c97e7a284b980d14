package com.renledex.xiangshui.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * External storage checks.
 */
public class FileUtil {

    /**
     * Whether external storage is mounted and writable.
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Size in bytes of a file, or of everything below a directory.
     */
    public static long getFileSize(File file) {
        // Returns 0 for null and for a path that does not exist.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory or an I/O error, which counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes free for the app on external storage, or 0 when it is not mounted.
     */
    public static long getSDCardFreeSize() {
        if (!isSDCardAvailable()) {
            return 0;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // StatFs.getAvailableBytes needs API level 18.
        return statFs.getAvailableBytes();
    }
}
