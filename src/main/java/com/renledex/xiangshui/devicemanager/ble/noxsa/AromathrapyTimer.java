/*
 * Models one aromatherapy timer: enable flag, start hour and minute, weekday mask, duration in
 * minutes, speed and a seqId. A timer is either filled with defaults or copied from another timer,
 * and fillbuffer writes it into a ByteBuffer in a fixed field order. seqId is left out of the copy
 * constructor, copy, equals and hashCode. As a result, two timers with the same settings compare
 * equal whatever their ids.
 */
package com.renledex.xiangshui.devicemanager.ble.noxsa;

import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;

import java.nio.ByteBuffer;

/**
 * 睡眠仪 定时器类
 */
public class AromathrapyTimer extends BaseBean {
    public byte enable; //是否使能
    public byte startHour; //开始时间，时
    public byte startMin; //开始时间。 分
    public byte week; //开始日期，一周哪些天
    public short countMin; //持续时间
    public INoxManager.AromatherapySpeed aromatherapySpeed; //香薰速度
    public long seqId;

    public AromathrapyTimer() {
    }

    @Override
    public String toString() {
        return "AromathrapyTimer{" +
            "enable=" + enable +
            ", startHour=" + startHour +
            ", startMin=" + startMin +
            ", week=" + week +
            ", countMin=" + countMin +
            ", aromatherapySpeed=" + aromatherapySpeed +
            ", seqId=" + seqId +
            '}';
    }

    /**
     * 复制构造器（不复制seqId）
     */
    public AromathrapyTimer(AromathrapyTimer timer) {
        if (timer != null) {
            enable = timer.enable;
            startHour = timer.startHour;
            startMin = timer.startMin;
            week = timer.week;
            countMin = timer.countMin;
            aromatherapySpeed = timer.aromatherapySpeed;
        } else { //或者用默认数据初始化
            initToDefault();
        }
    }

    /**
     * 初始化为默认值，
     */
    public void initToDefault() {
        enable = 1;
        startHour = 21;
        startMin = 0;
        // 0x7F sets the low seven bits, one per day of the week, so the default timer runs every
        // day.
        week = 0x7F;
        countMin = 90;
        aromatherapySpeed = INoxManager.AromatherapySpeed.COMMON;
    }

    /**
     * Writes 15 bytes: an 8-byte seqId, then enable, startHour, startMin and week as one byte
     * each, then a 2-byte countMin and a 1-byte speed. aromatherapySpeed must be non-null, or the
     * last put throws NullPointerException.
     */
    public void fillbuffer(ByteBuffer buf) {
        buf.putLong(seqId);
        buf.put(enable);
        buf.put(startHour);
        buf.put(startMin);
        buf.put(week);
        buf.putShort(countMin);
        buf.put(aromatherapySpeed.value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AromathrapyTimer that = (AromathrapyTimer) o;

        if (enable != that.enable) return false;
        if (startHour != that.startHour) return false;
        if (startMin != that.startMin) return false;
        if (week != that.week) return false;
        if (countMin != that.countMin) return false;
        return aromatherapySpeed == that.aromatherapySpeed;
    }

    /**
     * Unlike the copy constructor, timer must be non-null here, and this instance keeps its own
     * seqId.
     */
    public void copy(AromathrapyTimer timer) {
        enable = timer.enable;
        startHour = timer.startHour;
        startMin = timer.startMin;
        week = timer.week;
        countMin = timer.countMin;
        aromatherapySpeed = timer.aromatherapySpeed;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal timers also get equal hashes.
        int result = (int) enable;
        result = 31 * result + (int) startHour;
        result = 31 * result + (int) startMin;
        result = 31 * result + (int) week;
        result = 31 * result + (int) countMin;
        result = 31 * result + (aromatherapySpeed != null ? aromatherapySpeed.hashCode() : 0);
        return result;
    }
}
