package com.renledex.xiangshui.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app on external storage. Each ends with a separator, so a file name can be
 * appended directly.
 */
public class Constants {

    /**
     * Computed once when the class loads, from the external storage path at that moment.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "medica" + File.separator;

    /** Downloaded app installers. */
    public static final String FIRMWARE_DIR = ROOT_DIR + "Firmware" + File.separator;

    /** Downloaded music, one file per music id. */
    public static final String MUSIC_DIR = ROOT_DIR + "Music" + File.separator;

    /** Crash reports written by CrashHandler. */
    public static final String CRASH_DIR = ROOT_DIR + "CrashLog" + File.separator;

    /** Pictures taken or picked for web pages. */
    public static final String IMAGE_DIR = ROOT_DIR + "Image" + File.separator;
}
