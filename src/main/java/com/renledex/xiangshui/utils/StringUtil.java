package com.renledex.xiangshui.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared number and date formats.
 */
public class StringUtil {

    /**
     * Two digits at least, for example 5 gives "05".
     */
    public static final DecimalFormat DF_2 = new DecimalFormat("00");

    /**
     * Date and time, for example "2018-03-01 07:05:09".
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Date only, for example "2018-03-01".
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
