/*
 * Wraps the app's shared SharedPreferences instance with typed helpers. save picks the putX call
 * from the runtime type of the value and commits. get and getWithUserId pick the getX call from
 * the runtime type of the default, so the default fixes both the type read and the type returned.
 * The device-type variants prefix the key with the device type before they delegate. The user-id
 * save and remove bodies are empty, and removeSAWBDeviceInfos builds six category-suffixed keys
 * and passes each one to removeWithUserId.
 */
package com.renledex.xiangshui.utils;

import android.content.SharedPreferences;

import com.renledex.xiangshui.SleepaceApplication;

import java.util.ArrayList;
import java.util.List;

public class SPUtils {
    public final static String TAG = SPUtils.class.getSimpleName();


    /**
     * 根据设备类型拼接key后交给saveWithUserId
     * @param deviceType  设备类型
     * @param key 对应的key
     * @param value   保存的值
     */
    public static void saveWithUserIdAndDeviceType(int deviceType,  String key, Object value){
        // For example, deviceType 3 and key "alarm" become "3_alarm".
        key = deviceType + "_" + key;
        saveWithUserId(key, value);
    }

    /**
     * 根据设备类型拼接key后获取保存的数据
     * @param key  key
     * @param defalut  如果未取到默认返回的值
     * @return   取到的值
     */
    public static <T> T getWithUserIdAndDeviceType(int deviceType, String key, T defalut){
        // Uses the same prefix as saveWithUserIdAndDeviceType, so the keys written there and read
        // here match.
        key = deviceType + "_" + key;
        return getWithUserId(key,defalut);
    }

    /**
     * 目前不做任何保存
     */
    public static void saveWithUserId(String key, Object value) {
    }

    /**
     * 根据key保存数字、浮点型、布尔型和字符串
     * 除 long、int、float、boolean、String外，其他类型需要将其转成这五个类型之一
     */
    public static void save(String key, Object value) {
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        SharedPreferences.Editor edit = sp.edit();
        // Byte is widened to int and stored with putInt. Reading it back through get() with a Byte
        // default returns the value from getInt as a Byte.
        if (value instanceof String) {
            edit.putString(key, value.toString());
        } else if (value instanceof Integer || value instanceof Byte) {
            edit.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Float) {
            edit.putFloat(key, (float) value);
        } else if(value instanceof Boolean) {
            edit.putBoolean(key, (boolean) value);
        } else if(value instanceof Long){
            edit.putLong(key, (long) value);
        } else {
            // Any other type, including null (instanceof is false for null), throws before commit,
            // so this call writes nothing.
            throw new RuntimeException("还没有添加这个类型数据的保存，请在代码里面添加");
        }

        edit.commit();
    }

    /**
     * 根据key获取保存的数据
     * @param key  key
     * @param defalut  如果未取到默认返回的值
     * @return   取到的值
     */
    public static <T> T getWithUserId(String key, T defalut) {
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        Object ret =null;
        // A null default matches no branch and throws. A Byte default also throws here, unlike in
        // get.
        if (defalut instanceof String) {
            ret = sp.getString(key, defalut.toString());
        } else if (defalut instanceof Integer) {
            ret = sp.getInt(key, (int) defalut);
        } else if (defalut instanceof Float) {
            ret = sp.getFloat(key, (float) defalut);
        } else if(defalut instanceof Boolean){
            ret = sp.getBoolean(key, (boolean) defalut);
        } else if(defalut instanceof Long){
            ret = sp.getLong(key, (long) defalut);
        } else {
            throw new RuntimeException("还没有添加这个类型数据的获取，请在代码里面添加");
        }

        // The cast is unchecked. If the stored value under the key has a different type than the
        // default, SharedPreferences getX throws ClassCastException.
        return (T) ret;
    }

    /**
     * 根据key获取存储的值，defalut 指定了值的类型
     */
    public static <T> T get(String key, T defalut) {
        SharedPreferences sp = SleepaceApplication.getInstance().mSp;
        Object ret =null;
        if (defalut instanceof String) {
            ret = sp.getString(key, defalut.toString());
        } else if (defalut instanceof Integer || defalut instanceof Byte) {
            ret = sp.getInt(key, ((Number) defalut).intValue());
            // A Byte default gets the stored value back as a Byte.
            if (defalut instanceof Byte) {
                // The narrowing keeps only the low eight bits, so a stored int of 300 comes back
                // as the byte 44.
                ret = (byte) (int) ret;
            }
        } else if (defalut instanceof Float) {
            ret = sp.getFloat(key, (float) defalut);
        } else if(defalut instanceof Boolean){
            ret = sp.getBoolean(key, (boolean) defalut);
        } else if(defalut instanceof Long){
            ret = sp.getLong(key, (long) defalut);
        } else {
            throw new RuntimeException("还没有添加这个类型数据的获取，请在代码里面添加");
        }

        return (T) ret;
    }

    /**
     * 目前不做任何移除
     */
    public static void removeWithUserId(String key) {
    }


    /**
     * 根据设备类型拼接key后交给removeWithUserId
     */
    public static void removeWithUserIdAndDeviceType( int deviceType ,String key) {
        key = deviceType + "_" + key;
        removeWithUserId( key);
    }


    public static void removeSAWBDeviceInfos(short mCategory) {
        // The short is appended in decimal, so category 2 gives "key_center_key_value2" and
        // category -1 gives "key_center_key_value-1".
        String sAWBKeyValue = "key_center_key_value" + mCategory;
        String sAWBKeyDeviceId = "key_center_key_deviceid" + mCategory;
        String sAWBKeyDeviceType = "key_center_key_device_type" + mCategory;
        String sAWBKeySeqId = "key_center_key_seqid" + mCategory;
        String sAWBSettingItem = "key_center_key_setting_item" + mCategory;
        String sAWBKeUserId = "key_center_key_user_id" + mCategory;

        removeWithUserId(sAWBKeyValue);
        removeWithUserId(sAWBKeyDeviceId);
        removeWithUserId(sAWBKeyDeviceType);
        removeWithUserId(sAWBKeySeqId);
        removeWithUserId(sAWBSettingItem);
        removeWithUserId(sAWBKeUserId);
    }

    public static List<Integer> getFlagTimestaps(String key) {
        List<Integer> timestaps = new ArrayList<>();
        return timestaps;
    }

    public static void clearFlagTimestaps(String key) {
    }
}
