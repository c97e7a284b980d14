package com.renledex.xiangshui.utils;

import android.text.format.DateFormat;

import com.renledex.xiangshui.SleepaceApplication;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Time zone and clock format helpers.
 */
public class TimeUtill {

    /**
     * Offsets are divided by this as a float, so half-hour zones keep their fraction.
     */
    private static final int MILLIS_PER_HOUR = 60 * 60 * 1000;

    /**
     * Current offset of the default time zone from UTC in hours, daylight saving included; for
     * example 8.0 in China and 5.5 in India.
     */
    public static float getTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // For example, 19,800,000 ms divided by 3,600,000 gives 5.5.
        return zone.getOffset(System.currentTimeMillis()) / (float) MILLIS_PER_HOUR;
    }

    /**
     * Standard offset of the default time zone from UTC in hours, without daylight saving.
     */
    public static float getTimeZoneRaw() {
        return TimeZone.getDefault().getRawOffset() / (float) MILLIS_PER_HOUR;
    }

    /**
     * Seconds since the epoch.
     */
    public static int getCurrentTimeInt() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Calendar at the current time in the zone that is timeZone hours off UTC. A value outside
     * -12..14, such as -100, means the default time zone.
     */
    public static Calendar getCalendar(float timeZone) {
        // Both bounds are inclusive, so -12 and 14 still get a fixed-offset zone.
        if (timeZone < -12 || timeZone > 14) {
            return Calendar.getInstance();
        }
        // For example, 5.5 gives 19,800,000 ms. The zone has no daylight saving, and its id is
        // only a label, such as "UTC5.5".
        int offset = (int) (timeZone * MILLIS_PER_HOUR);
        return Calendar.getInstance(new SimpleTimeZone(offset, "UTC" + timeZone));
    }

    /**
     * Whether the phone is set to show the 24-hour clock.
     */
    public static boolean HourIs24() {
        return DateFormat.is24HourFormat(SleepaceApplication.getInstance());
    }

    /**
     * Whether hour:min is before noon.
     */
    public static boolean isAM(int hour, int min) {
        // This compares minutes since midnight: 11:59 is 719 and counts as AM, while 12:00 is 720
        // and does not.
        return hour * 60 + min < 12 * 60;
    }

    /**
     * Hour on the 12-hour clock: 0 and 12 give 12, 13 gives 1.
     */
    public static int getHour12(int hour) {
        int hour12 = hour % 12;
        return hour12 == 0 ? 12 : hour12;
    }

    /**
     * "HH:mm", for example 7 and 5 give "07:05".
     */
    public static String formatMinute(int hour, int min) {
        return String.format(Locale.US, "%02d:%02d", hour, min);
    }
}
