package com.renledex.xiangshui.common.bean;

import java.io.Serializable;

/**
 * Clock sleep window of the wake-up light: while it is on (flag 1) the clock display is off from
 * startHour:startMin to endHour:endMin. SleepUtil stores it with Gson and reads it back by these
 * field names.
 */
public class ClockDormancyBean implements Serializable {

    /**
     * 1 means on and 0 off. The field names are the stored keys, so renaming a field loses saved
     * windows. Hours are 0..23 and minutes 0..59, as ClockSleepActivity writes them.
     */
    private int flag;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    @Override
    public String toString() {
        return "ClockDormancyBean{flag=" + flag + ", start=" + startHour + ":" + startMin
                + ", end=" + endHour + ":" + endMin + "}";
    }
}
