/*
 * Holds one alarm's settings and turns them into ring decisions, a byte record for a device, and
 * per-alarm SharedPreferences entries. Time checks build a Calendar for today at
 * startHour:startMinute and compare it with the clock, with ringDate and with the smart-wake
 * offset. fillBuffer and parseBuffer share one byte layout, and the music block is handed to a
 * Music.MusicFromConfig. SharedPreferences keys end with seqid, so seqid must be set before any
 * method that reads or writes them. weekday is a bit mask with bit 0 for Monday through bit 6 for
 * Sunday, and 0 marks a one-off alarm.
 */
package com.renledex.xiangshui.common.bean;

import android.content.SharedPreferences;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public class SceneAlarmClock extends BaseBean {
    /**
     * Prefix of the SharedPreferences key, followed by seqid, under which setUpdateDate stores the
     * update time in seconds and getUpdateTime reads it back.
     */
    public static String KEY_SP_ALARM_TIME = "alarm_time";

    public long seqid;
    public int flag;
    public int musicPlayType; // 音乐播放类型
    public int startHour;//小时 0~24
    public int weekday;//按位记录一周重复 ---一二三四五六日
    public int startMinute;//分钟0~60
    public int sceneId;//闹钟场景id
    public String deviceId;

    public short deviceType;
    public long userId;
    //循环次数
    public int cycle;
    //渐渐唤醒时长
    public int lazy;
    //音量
    public int volum = DEFAULT_VOLUME;
    /**
     * Initial value of volum; fillBuffer sends volum as a single byte, so any volume must fit in
     * one byte.
     */
    public static final byte DEFAULT_VOLUME = 12;
    //彩光强度
    public int lightIntensity;
    //摇头马达强度
    public int oscillatorFlag;
    //音乐类型
    public int musicType;
    //音乐id
    public int musicSeqid;
    //音乐声道
    public int musicChannel = 0;

    /**
     * Music id given to a new local config when fillBuffer finds musicFromConfig null;
     * defaultAlarm and initPhoneDefaultAlarm also use it.
     */
    public static final short DEFAULT_MUSIC_ID = 31073;
    //音乐信息
    public Music.MusicFrom musicFrom;

    public Music.MusicFromConfig musicFromConfig;
    //闹钟是否开启
    public int isOpen;
    //是否轻韧唤醒,开启后，在指定时间前会查找最佳唤醒时间，时间以指定时间为准，到达最佳唤醒时间会提醒闹钟
    public int smartFlag;
    //轻韧唤醒时长,多少分钟左右
    public int smartOffset;
    //创建日期
    public Date createDate;
    //更新日期
    private Date updateDate;
    //秒级的更新时间
    private int updateTime;

    /**
     * Prefix of the SharedPreferences boolean key, followed by seqid, that records whether a
     * one-off alarm rings today.
     */
    public static final String KEY_ONECE_ALRM_TAG = "once_alarm_today";
    /**
     * In-memory copy of the last value passed to setOnceAlarmToday; isOnceAlarmToday reads the
     * stored preference instead of this field.
     */
    private boolean onceAlarmToday;
    /**
     * Time of the last ring; isAlarmRunningNow and isAlarmCanRingNow treat a ring no more than 24
     * hours before today's alarm time as already rung.
     */
    public Date ringDate;
    //闹钟标记
    public static final int FLAG_ENABLE = 1;
    public static final int FLAG_DISABLE = 0;

    public SceneAlarmClock() {
    }

    public SceneAlarmClock(SceneAlarmClock alarmClock) {
        // Goes through copy(), which assigns object fields such as musicFromConfig and the dates
        // by reference, so they are shared with the source.
        copy(alarmClock);
    }

    /**
     * 是否是有效的单次闹钟：单次闹钟且保存的响铃时间还未到
     */
    public boolean isValidForOnceAlarm(SharedPreferences sp){
        // Only one-off alarms qualify. The stored value is the millisecond ring time that
        // saveOnceAlarmTime writes under the bare seqid key, and a missing key reads as 0, which
        // is already in the past.
        if (weekday == 0) {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            long alarm=sp.getLong("" + seqid, 0);
            if (now < alarm) {
                return true;
            }
        }
        return false;
    }

    /**
	 * 单次闹钟是否在今天响铃.
	 */
	public boolean isOnceAlarmToday(SharedPreferences sp) {
		// Reads false when neither saveOnceAlarmTime nor setOnceAlarmToday has stored a flag for
		// this seqid.
		return sp.getBoolean(KEY_ONECE_ALRM_TAG + seqid, false);
	}
    /**
	 * 设置单次闹钟是否在今天响铃.
	 */
	public void setOnceAlarmToday(boolean isToday,SharedPreferences sp) {
		onceAlarmToday = isToday;
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_ONECE_ALRM_TAG + seqid,isToday);
        // commit writes to storage before returning, so the flag is persisted once this method
        // ends.
        editor.commit();
		
	}
    /**
     * 清除单次闹钟的今天标记
     */
    public void clearOnceAlarmTodayTag(SharedPreferences sp){
        SharedPreferences.Editor editor = sp.edit();
        // With the key removed, isOnceAlarmToday falls back to false.
        editor.remove(KEY_ONECE_ALRM_TAG + seqid);
        editor.commit();
    }
	
	public boolean isOnceAlarm(){
		return weekday==0;
	}

    //更新 闹钟时间(一次性闹钟，若闹钟时间早于更新时间则放到明天否则放到今天)
    public void saveOnceAlarmTime(SharedPreferences sp){
        Calendar calendar = Calendar.getInstance();
        // The reference point is updateDate; when none is set, the current time is used and kept
        // in updateDate.
        if (updateDate == null) {
            updateDate = SleepUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        }
        calendar.setTime(updateDate);
        Calendar cal = getStartCalendar();
        LogUtil.e(TAG, "saveOnceAlarmTime================== alarmCalendar.before(updateTime):" + cal.before(calendar));
        // Example: a 07:00 alarm updated at 22:00 compares today 07:00 with 22:00, so the stored
        // ring time moves to 07:00 tomorrow and the today flag becomes false. If it was updated at
        // 06:00, the ring time stays today and the flag becomes true.
        if (cal.before(calendar)) {//闹钟早于更新时间，设置为明天
            cal.add(Calendar.DAY_OF_MONTH, 1);
            setOnceAlarmToday(false, sp);
        } else {
            setOnceAlarmToday(true, sp);
        }
        // Stored under the bare seqid key, which isValidForOnceAlarm reads.
        sp.edit().putLong(""+seqid, cal.getTimeInMillis()).commit();
    }

    /**
     * Today's date with the alarm hour and minute. Seconds and milliseconds keep the current
     * clock's values, unlike getSmartOffsetTime, which zeroes them.
     */
    public Calendar getStartCalendar(){
        Calendar cal  = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, startHour);
        cal.set(Calendar.MINUTE, startMinute);
        return cal;
    }
    /**
     * True once today's alarm time has passed; an alarm time equal to now counts as not past.
     */
    private boolean isPastAlarm(){
        Calendar cal = getStartCalendar();
        long alarm=cal.getTimeInMillis();
        long now=System.currentTimeMillis();
        if (alarm-now>=0) {
            return false;
        }
        return true;
    }


    /**
     * Writes 18 bytes of fixed fields, then the music config block, then a 4-byte update time.
     * Each int field keeps only its low 8 bits; for example, volum 12 goes out as 0x0C. The buffer
     * needs room for all of it, or ByteBuffer throws BufferOverflowException.
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        //8
        buffer.putLong(seqid);
        //1
        buffer.put((byte) isOpen);
        //1
        buffer.put((byte) smartFlag);
        //1
        buffer.put((byte) smartOffset);
        //1
        buffer.put((byte) startHour);
        //1
        buffer.put((byte) startMinute);
        //1
        buffer.put((byte) weekday);
        //1
        buffer.put((byte) cycle);
        //1
        buffer.put((byte) lazy);
        //1
        buffer.put((byte) volum);
        //1
        buffer.put((byte) lightIntensity);

        // A null config is replaced on this object itself, not only for this write, by a local
        // config with DEFAULT_MUSIC_ID.
        if (musicFromConfig == null) {
            musicFromConfig = new Music.MusicFromConfigLocalOther(DEFAULT_MUSIC_ID);
        }
        musicFromConfig.fillBuffer(buffer);
        // Choice of update time: seconds derived from updateDate when it is set, 0 for an alarm
        // whose seqid is 0, and otherwise the current time from TimeUtill.
        if(updateDate!=null){
            buffer.putInt(getUpdateTime());
        }else if(seqid==0){
            buffer.putInt(0);
        }else{
            buffer.putInt(TimeUtill.getCurrentTimeInt());
        }
        return buffer;
    }

    public void parseBuffer(ByteBuffer byteBuffer) {
        // seqid, isOpen, smartFlag, smartOffset, startHour, startMinute, weekday, cycle, lazy,volume, lightIntensity
        seqid = byteBuffer.getLong();
        isOpen = byteBuffer.get();
        smartFlag = byteBuffer.get();
        smartOffset = byteBuffer.get();
        startHour = byteBuffer.get();
        startMinute = byteBuffer.get();
        weekday = byteBuffer.get();
        cycle = byteBuffer.get();
        lazy = byteBuffer.get();
        volum = byteBuffer.get();
        lightIntensity =byteBuffer.get();
        // Always parses the music block into a fresh local-other config, replacing any previous
        // config object.
        musicFromConfig = new Music.MusicFromConfigLocalOther();
        musicFromConfig.parseBuffer(byteBuffer);
    }

    /**
     * 当前闹钟是否正在响铃
     * 1.仅在没响过或最后一次响铃距设置时间超过一天时判断以下逻辑
     * 2.开启智能:当前时间 >= 智能唤醒提前的时间且<=设置时间+1分钟
     * 3.不开启智能:当前时间 >= 设置时间且<=设置时间+1分钟
     */
    public boolean isAlarmRunningNow() {
        // Example for a 07:00 alarm with smartFlag on and smartOffset 20: true from 06:40:00
        // through 07:01:00. With smartFlag off the window runs from 07:00:00 through 07:01:00. The
        // result is false whenever ringDate lies within 24 hours before today's alarm time.
        boolean result=false;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, startHour);
        c.set(Calendar.MINUTE, startMinute);
        c.set(Calendar.SECOND, 0);
        long alarmTime=c.getTimeInMillis();
        long nowTime=System.currentTimeMillis();
        // A ringDate later than today's alarm time gives a negative difference, so it also counts
        // as rung.
        if(ringDate==null||
                (ringDate!=null&&alarmTime-ringDate.getTime()>24 * 3600 * 1000)){//没响过
            if (smartFlag == FLAG_ENABLE) {
                long smartStartTime=getSmartOffsetTime();
                // 现在时间大于智能唤醒开始时间且<= 设置时间+1分钟
                if(nowTime>=smartStartTime&&nowTime<=alarmTime+1000*60){
                    result = true;
                }else{
                    result = false;
                }
            } else {
                if(nowTime>=alarmTime&&nowTime<=alarmTime+1000*60){
                    result = true;
                }else{
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 当前闹钟是否可以响铃（响过时按渐渐唤醒时长判断，没响过时按设置时间判断）
     */
    public boolean isAlarmCanRingNow() {
        boolean result=false;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, startHour);
        c.set(Calendar.MINUTE, startMinute);
        c.set(Calendar.SECOND, 0);
        long alarmTime=c.getTimeInMillis();
        long nowTime=System.currentTimeMillis();
        // The condition reduces to ringDate being set and lying no more than 24 hours before
        // today's alarm time.
        if(ringDate!=null&&
                (ringDate==null||
                        (ringDate!=null&&alarmTime-ringDate.getTime()<=24 * 3600 * 1000))){//响过
            // With lazy 0 or less, an alarm that has already rung stays false. Example: lazy 9
            // needs now to be past ringDate plus 9 × 90 s = 810 s, which is 13.5 minutes.
            if(lazy>0){//设置了渐渐唤醒时长
                long ringed=ringDate.getTime();
                if(nowTime>ringed+lazy*90 * 1000){
                    result=true;
                }else{
                    result=false;
                }
            }
        }else{//没响过
            // Not rung recently: the same one-minute window after the alarm time that
            // isAlarmRunningNow uses without smart wake.
            if(nowTime>=alarmTime&&nowTime<=alarmTime+1000*60){
                result = true;
            }else{
                result = false;
            }
        }
        LogUtil.logE(TAG+"---ringDate:"+ringDate+"---nowTime:"+nowTime+"----alarmMillis:"+alarmTime);
        return result;
    }

    /**
     * weekDay is a Calendar day constant. Monday (2) maps to bit 0, and Sunday (1) is remapped to
     * 8 so that it maps to bit 6. Example: a weekday mask of 0x41 enables Monday and Sunday.
     */
    public boolean isCurWeekDayEnable(int weekDay) {
        int w = weekDay;
        if (weekDay == Calendar.SUNDAY) {
            w = 8;
        }
        if (((weekday >> (w - 2)) & 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * 智能唤醒开启的时间
     */
    public long getSmartOffsetTime() {
        // Example: 07:00 with smartOffset 20 gives 06:40:00.000 today. Calendar.add crosses
        // midnight, so 00:10 with offset 20 gives 23:50 of the previous day. Without smart wake
        // the result is the alarm time itself.
        Calendar c= Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY,startHour);
        c.set(Calendar.MINUTE,startMinute);
        // 智能唤醒的情况下需要提前时间开启设备的监测
        if (smartFlag == FLAG_ENABLE) {
            c.add(Calendar.MINUTE,-smartOffset);
        }
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        return c.getTimeInMillis();
    }

    /**
     * 闹钟默认设置
     */
    public void defaultAlarm(){
        isOpen=0;
        startHour=8;
        startMinute=0;
        // All seven bits are set, so the default alarm repeats every day.
        weekday = 0x7f;

        musicFromConfig=new Music.MusicFromConfigLocalOther(DEFAULT_MUSIC_ID);
    }

    /**
     * 主机闹钟初始状态
     */
    public void initNullAlarm(){
        updateDate=null;
        // Volume 0 and a config with music id 0 make up the host alarm's initial state. With
        // updateDate null, fillBuffer chooses the update time from seqid.
        volum=0;
        musicFrom = Music.MusicFrom.LOCAL;
        musicFromConfig=new Music.MusicFromConfigLocalOther(0);
    }


    /**
     * 获取当前闹钟的时间(时间戳)
     */
    public long getClockTime() {
        // Only hour and minute are replaced; the date and the seconds come from the calendar that
        // TimeUtill.getCalendar returns.
        Calendar c = TimeUtill.getCalendar(-100.0F);
        c.set(Calendar.HOUR_OF_DAY, startHour);
        c.set(Calendar.MINUTE, startMinute);
        return c.getTimeInMillis();
    }
    /**
     * 获取一周循环的day数组，周一到周日
     */
    public int[] getWeekRepeat() {
        // Index 0 is Monday through index 6 Sunday, and each entry is 0 or 1. Example: a mask of
        // 0x05 gives {1,0,1,0,0,0,0}.
        int[] repeat = new int[7];
        for (int i = 0; i < repeat.length; i++) {
            repeat[i] = (weekday >> i) & 1;
        }
        return repeat;
    }

    /**
     * 获取一周循环的数值
     */
    public int getWeekday(byte[] repeat) {
        // Inverse of getWeekRepeat. Entries should be 0 or 1, because any other value ORs into
        // neighbouring bits. Example: {1,0,1,0,0,0,0} gives 5.
        int result = 0;
        for (int i = 0; i < repeat.length; i++) {
            result |= repeat[i] << i;
        }
        return result;
    }

    /**
     * Reference fields are assigned, not cloned. updateDate is set directly, which skips
     * setUpdateDate's preference write, and getUpdateTime still derives seconds from it. ringDate,
     * musicChannel, musicPlayType and onceAlarmToday keep this object's own values.
     */
    public void copy(SceneAlarmClock alarmClock) {
        this.seqid = alarmClock.seqid;
        this.flag = alarmClock.flag;
        this.startHour = alarmClock.startHour;
        this.startMinute = alarmClock.startMinute;
        this.weekday = alarmClock.weekday;
        this.sceneId = alarmClock.getSceneId();
        this.deviceId = alarmClock.getDeviceId();
        this.deviceType = alarmClock.getDeviceType();
        this.userId = alarmClock.getUserId();
        this.cycle = alarmClock.getCycle();
        this.lazy = alarmClock.getLazy();
        this.volum = alarmClock.getVolum();
        this.lightIntensity = alarmClock.getLightIntensity();
        this.oscillatorFlag = alarmClock.getOscillatorFlag();
        this.musicSeqid = alarmClock.getMusicSeqid();
        this.isOpen = alarmClock.getIsOpen();
        this.smartFlag = alarmClock.getSmartFlag();
        this.smartOffset = alarmClock.getSmartOffset();
        this.updateDate = alarmClock.getUpdateDate();
        this.createDate = alarmClock.getCreateDate();
        this.musicType = alarmClock.musicType;
        this.musicFrom = alarmClock.musicFrom;
        this.musicFromConfig = alarmClock.musicFromConfig;
    }

    /**
     * 添加手机闹钟时的默认设置
     */
    public void initPhoneDefaultAlarm(){
        // Phone alarm defaults: 08:00, open and enabled, smart wake 20 minutes early, lazy 9, and
        // the default music id on both musicSeqid and the config. weekday is left unchanged.
        setCreateDate(SleepUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        setDeviceType((short) -1);
        setMusicSeqid(DEFAULT_MUSIC_ID);
        setLazy((short)9);
        musicFrom = Music.MusicFrom.LOCAL;
        musicFromConfig=new Music.MusicFromConfigLocalOther(DEFAULT_MUSIC_ID);
        flag = FLAG_ENABLE;
        setHour(8);
        setMinute(0);
        setIsOpen(FLAG_ENABLE);
        setSmartFlag(FLAG_ENABLE);
        setSmartOffset(20);
    }

    public void setSeqid(long seqid) {
        this.seqid = seqid;
    }

    public long getSeqid() {
        return seqid;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setHour(int hour) {
        this.startHour = hour;
    }

    public int getHour() {
        return startHour;
    }

    public void setMinute(int minute) {
        this.startMinute = minute;
    }

    public int getMinute() {
        return startMinute;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getCycle() {
        return cycle;
    }

    public void setLazy(int lazy) {
        this.lazy = lazy;
    }

    public int getLazy() {
        return lazy;
    }

    public void setVolum(int volum) {
        this.volum = volum;
    }

    public int getVolum() {
        return volum;
    }

    public void setLightIntensity(int lightIntensity) {
        this.lightIntensity = lightIntensity;
    }

    public int getLightIntensity() {
        return lightIntensity;
    }

    public void setOscillatorFlag(int oscillatorFlag) {
        this.oscillatorFlag = oscillatorFlag;
    }

    public int getOscillatorFlag() {
        return oscillatorFlag;
    }

    public void setMusicSeqid(int musicSeqid) {
        this.musicSeqid = musicSeqid;
    }

    public int getMusicSeqid() {
        return musicSeqid;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setSmartFlag(int smartFlag) {
        this.smartFlag = smartFlag;
    }

    public int getSmartFlag() {
        return smartFlag;
    }

    public void setSmartOffset(int smartOffset) {
        this.smartOffset = smartOffset;
    }

    public int getSmartOffset() {
        return smartOffset;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * 设置闹钟升级时间
     */
    public void setUpdateDate(Date updateDate) {
        LogUtil.logE(TAG + "  设置闹钟升级时间：" + updateDate);
        this.updateDate = updateDate;
        // updateDate must not be null, since getTime would throw NullPointerException. The seconds
        // go both into the field and under KEY_SP_ALARM_TIME plus seqid in the application's
        // shared preferences.
        this.updateTime = (int) (updateDate.getTime() / 1000);
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        sp.edit().putInt(KEY_SP_ALARM_TIME+seqid, updateTime).commit();
    }

    /**
     * 获取闹钟升级时间，秒级
     */
    public int getUpdateTime() {
        LogUtil.logE(TAG + "  获取闹钟更新时间：" + updateDate);
        // A zero field falls back to the stored seconds, but a set updateDate always takes
        // precedence. Example: 1,000,000,000,500 ms gives 1,000,000,000 s.
        if (updateTime == 0) {
            SharedPreferences sp = SleepaceApplication.getInstance().mSp;
            updateTime=sp.getInt(KEY_SP_ALARM_TIME + seqid, 0);
        }
        if (updateDate != null) {
            updateTime = (int) (updateDate.getTime() / 1000);
        }
        return updateTime;
    }
    public Date getUpdateDate() {
        return updateDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "SceneAlarmClock{" +
                "seqid=" + seqid +
                ", flag=" + flag +
                ", musicPlayType=" + musicPlayType +
                ", startHour=" + startHour +
                ", weekday=" + weekday +
                ", startMinute=" + startMinute +
                ", sceneId=" + sceneId +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                ", userId=" + userId +
                ", cycle=" + cycle +
                ", lazy=" + lazy +
                ", volum=" + volum +
                ", lightIntensity=" + lightIntensity +
                ", oscillatorFlag=" + oscillatorFlag +
                ", musicType=" + musicType +
                ", musicSeqid=" + musicSeqid +
                ", musicChannel=" + musicChannel +
                ", musicFrom=" + musicFrom +
                ", musicFromConfig=" + musicFromConfig +
                ", isOpen=" + isOpen +
                ", smartFlag=" + smartFlag +
                ", smartOffset=" + smartOffset +
                ", onceAlarmToday=" + onceAlarmToday +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                ", updateTime=" + updateTime +
                ", ringDate=" + ringDate +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Compares the scalar settings, deviceId, and the music config by its id only. The dates,
        // ringDate, musicFrom and musicChannel are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SceneAlarmClock that = (SceneAlarmClock) o;

        if (seqid != that.seqid) return false;
        if (flag != that.flag) return false;
        if (startHour != that.startHour) return false;
        if (weekday != that.weekday) return false;
        if (startMinute != that.startMinute) return false;
        if (sceneId != that.sceneId) return false;
        if (deviceType != that.deviceType) return false;
        if (userId != that.userId) return false;
        if (cycle != that.cycle) return false;
        if (lazy != that.lazy) return false;
        if (volum != that.volum) return false;
        if (lightIntensity != that.lightIntensity) return false;
        if (oscillatorFlag != that.oscillatorFlag) return false;
        if (musicType != that.musicType) return false;
        if (musicSeqid != that.musicSeqid) return false;
        if (isOpen != that.isOpen) return false;
        if (smartFlag != that.smartFlag) return false;
        if (smartOffset != that.smartOffset) return false;

        if (lightIntensity != that.lightIntensity) return false;
        // A missing musicFromConfig matches only another missing one.
        if (musicFromConfig != null ? that.musicFromConfig == null || musicFromConfig.id != that.musicFromConfig.id : that.musicFromConfig != null) return false;
        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }

    @Override
    public int hashCode() {
        // musicFromConfig is left out, although equals compares it, so alarms that differ only in
        // music id may share a hash; equal alarms still hash alike.
        int result = (int) (seqid ^ (seqid >>> 32));
        result = 31 * result + flag;
        result = 31 * result + startHour;
        result = 31 * result + weekday;
        result = 31 * result + startMinute;
        result = 31 * result + sceneId;
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + deviceType;
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + cycle;
        result = 31 * result + lazy;
        result = 31 * result + volum;
        result = 31 * result + lightIntensity;
        result = 31 * result + oscillatorFlag;
        result = 31 * result + musicType;
        result = 31 * result + musicSeqid;
        result = 31 * result + isOpen;
        result = 31 * result + smartFlag;
        result = 31 * result + smartOffset;
        return result;
    }
}
