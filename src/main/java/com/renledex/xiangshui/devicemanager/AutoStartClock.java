package com.renledex.xiangshui.devicemanager;

/**
 * Time at which a monitor starts collecting on its own; weekday holds one bit per day, Monday in
 * bit 0.
 */
public class AutoStartClock {
    public int flag;
    public int startHour;
    public int startMinute;
    /**
     * Monday alone is 1; a value of 0 selects no day.
     */
    public int weekday;

    public int getWeekday() {
        return weekday;
    }
}
