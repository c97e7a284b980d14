/*
 * Static helpers for a sleep-device app, grouped around four jobs: swapping status views into a
 * container by connection state, keeping an AM/PM wheel in step with an hour wheel, storing
 * wake-up light settings as JSON through SPUtils, and small platform queries and conversions. The
 * settings come in save/read pairs that share SPUtils keys: localAlarm with getWakeupLightAlarm,
 * localWakeupLightWorkmodeRsp with getWakeupLightWorkModeRsp, and localClockDormancyTime with
 * getClockDormancyTime. Each reader falls back to built-in defaults when nothing is stored. The
 * work-mode writer also sets a static field on WakeUpLightFragment, so in-memory and stored state
 * change together.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.control.fragment.aroma.WakeUpLightFragment;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SleepUtil {

    private static final String TAG = SleepUtil.class.getSimpleName();
    /**
     * Status codes and message codes share one number space; setView acts on the status codes
     * only, so passing 0x04 or 0x06 leaves the container visible with its children untouched.
     */
    public static final int STATUS_DEVICE_CONNECTED         = 0x00;//设备已经连接
    public static final int STATUS_DEVICE_DISCONNECTED      = 0x01;//设备未连接处理
    public static final int STATUS_DEVICE_CONNECTING        = 0x02;//设备连接中处理
    public static final int STATUS_DEVICE_BLE_UNCONNECT     = 0x03;//设备蓝牙连接异常处理
    public static final int MSG_WORK_MODE                   = 0X04;// 工作模式消息 
    public static final int MSG_LIGHT_ONOFF                 = 0X06;// 灯光开关消息
    public static final int STATUS_WIFI_UNCONNECT           = 0x05;//设备WiFi连接异常处理(Wifi设备)
    public static final int STATUS_DEVICE_NET_UNCONNECT     = 0x07;//设备网络连接异常处理(Wifi设备)

    /**
     * Formats the current time with the pattern and parses the text back, so any field the pattern
     * omits is reset. With "HH:mm", for example, the result is 1 January 1970 at the current hour
     * and minute in the default time zone. Returns null if parsing fails; an invalid pattern
     * throws from the constructor and is not caught.
     */
    public static Date getCurrentTime(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        Date date = new Date();
        String returnStr = f.format(date);
        try {
            date = f.parse(returnStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    /**
     * True only when the default locale has both the language and the country of Locale.CHINA; the
     * Chinese language with any other country gives false.
     */
    public static boolean isSimpleChinese() {
        Locale locale = Locale.getDefault();
        String lan = locale.getLanguage();
        String country = locale.getCountry();
        return (lan != null && lan.equals(Locale.CHINA.getLanguage()))
                && (country != null && country.equals(Locale.CHINA.getCountry()));
    }

    public static String getLanguage() {
        return LanguageUtil.languageAssign;
    }

    public static String getCountry(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        return config.locale.getCountry();
    }

    /**
     * Checks at most 100 running tasks and stops at the first one whose top and base activities
     * both come from this app's package.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = m.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(context.getPackageName()) && info.baseActivity.getPackageName().equals(context.getPackageName())) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * Callback that receives a freshly inflated status view before it is added to the container,
     * so the caller can fill or wire it up first.
     */
    public interface ConnectStatusListener {
        /**
         * 分设备的状态改变监听
         * @param mConnectView 需要改变的view
         */
        void ConnectStataus(View mConnectView);
    }

    /**
     * 使用接口设置view显示效果(回调方式)
     * @param context
     * @param mStatusContainer 状态View父控件
     * @param type 状态
     * @param listener
     */
    public static void setView(Activity context, FrameLayout mStatusContainer, int type, ConnectStatusListener listener) {
        // A null container makes the whole call a no-op. The listener is called for every type
        // except CONNECTED and unknown codes, so it must be non-null whenever one of those other
        // types is passed.
        if (mStatusContainer != null) {
            mStatusContainer.setVisibility(View.VISIBLE);
            if (type == STATUS_DEVICE_BLE_UNCONNECT) {
                //设备蓝牙异常处理
                mStatusContainer.removeAllViews();
                // Inflated with no parent, so the layout file's root layout attributes are not
                // applied; addView then gives the view the container's default layout params.
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
            }  else if (type == STATUS_WIFI_UNCONNECT) {
                //设备wifi异常处理(wifi设备)
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
            } else if (type == STATUS_DEVICE_CONNECTING) {
                //设备连接中处理
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_loading, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
                mStatusContainer.setVisibility(View.VISIBLE);
            } else if (type == STATUS_DEVICE_DISCONNECTED) {
                //设备未连接处理
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
                mStatusContainer.setVisibility(View.VISIBLE);
            } else if (type == STATUS_DEVICE_CONNECTED) {
                // Only the connected state hides the container, and it leaves the old children in
                // place; the next non-connected call clears them.
                mStatusContainer.setVisibility(View.GONE);
            } else if (type == STATUS_DEVICE_NET_UNCONNECT) {
                //设备wifi异常处理(wifi设备)
                mStatusContainer.removeAllViews();
                View mConnectView = context.getLayoutInflater().inflate(R.layout.view_nox_color_set_ble_unconnect, null);
                listener.ConnectStataus(mConnectView);
                mStatusContainer.addView(mConnectView);
            }
        }
    }

    /**
     * Callback from ScrollAPM that carries the flag passed with the AM/PM wheel update.
     */
    public interface changeTime {
        void changeTime(boolean IsAmPm);
    }

    /**
     * Maps a wrap of the hour wheel to a flip of the AM/PM wheel. Only the listed index, old and
     * new value combinations react; any other scroll leaves the AM/PM wheel and the listener
     * untouched. Each branch reports true to the listener exactly when item 0 is selected.
     */
    public static void ScrollAPM(int index, int oldValue, int newValue, WheelView wv_am, changeTime listner) {
        // Trace: index 11 with oldValue 12 and newValue 1 selects item 0 and reports true, while
        // the same index and oldValue with newValue 0 selects item 1 and reports false.
        if (index == 11 && (oldValue == 12 || oldValue == 0) && newValue == 1) {
            wv_am.setCurrentItem(0);
            listner.changeTime(true);
        } else if (index == 11 && (oldValue == 12 || oldValue == 0) && newValue == 0) {
            wv_am.setCurrentItem(1);
            listner.changeTime(false);
        } else if (index == 1 && (oldValue == 12 || oldValue == 0) && newValue == 0) {
            wv_am.setCurrentItem(0);
            listner.changeTime(true);
        } else if (index == 1 && (oldValue == 12 || oldValue == 0) && newValue == 1) {
            wv_am.setCurrentItem(1);
            listner.changeTime(false);
        } else if (index == 12 && (oldValue == 1 || oldValue == 13) && newValue == 0) {
            wv_am.setCurrentItem(0);
            listner.changeTime(true);
        } else if (index == 12 && (oldValue == 1 || oldValue == 13) && newValue == 1) {
            wv_am.setCurrentItem(1);
            listner.changeTime(false);
        } else if (index == 12 && (oldValue == 11 || oldValue == 23) && newValue == 0) {
            wv_am.setCurrentItem(1);
            listner.changeTime(false);
        } else if (index == 12 && (oldValue == 11 || oldValue == 23) && newValue == 1) {
            wv_am.setCurrentItem(0);
            listner.changeTime(true);
        }
    }

    /**
     * 获取设备名字，通过type
     */
    public static String getDeviceTypeName(int deviceType) {
        // Any type other than 24 and 29 returns null, so callers must handle a missing name.
        String deviceTypeName = null;
        switch (deviceType) {
            case 24:
                String customName = "";
                if (!TextUtils.isEmpty(customName)) {
                    deviceTypeName = customName;
                } else {
                    // Strings are resolved through the application instance rather than a passed
                    // Context, so this needs the application to be created first.
                    deviceTypeName = SleepaceApplication.getInstance().getString(
                            R.string.sa1001_4_name);
                }
                break;
            case 29:
                deviceTypeName = SleepaceApplication.getInstance().getString(
                        R.string.device_name_wakeup);
                break;
            default:
                break;
        }
        return deviceTypeName;
    }

    /**
     * 本地保存闹钟
     */
    public static void localAlarm(SceneAlarmClock sceneAlarmClock) {

        // Gson writes the object's fields under their own names; getWakeupLightAlarm reads them
        // back by those names, so renaming a field breaks the round trip.
        Gson gson = new Gson();
        String wakeupAlarm = gson.toJson(sceneAlarmClock);
        SPUtils.save(WakeUpLightFragment.WAKEUP_LIGHT_ALARM_KEY, wakeupAlarm);
        LogUtil.eThrowable(TAG, "localAlarm============ wakeupAlarm:" + wakeupAlarm);

    }


    /**
     * 获取本地保存的闹钟
     */
    public static SceneAlarmClock getWakeupLightAlarm() {
        // An empty string means no alarm has been saved yet, which leads to the default alarm
        // below.
        String alarm =  SPUtils.get(WakeUpLightFragment.WAKEUP_LIGHT_ALARM_KEY, "");
        SceneAlarmClock sceneAlarmClock = null;
        try {
            if (!TextUtils.isEmpty(alarm)) {
                // The object is created before the JSON is parsed. Malformed JSON therefore ends
                // in the catch block with this blank object rather than the default alarm.
                sceneAlarmClock = new SceneAlarmClock();
                JSONObject alarmObject = new JSONObject(alarm);
                // opt* reads give 0 or an empty string for missing keys, so an older stored alarm
                // without some field still loads.
                sceneAlarmClock.setCycle(alarmObject.optInt("cycle"));
                sceneAlarmClock.setDeviceId(alarmObject.optString("deviceId"));
                sceneAlarmClock.setDeviceType((short) alarmObject.optInt("deviceType"));
                sceneAlarmClock.flag = alarmObject.optInt("flag");
                sceneAlarmClock.isOpen = alarmObject.optInt("isOpen");
                // getInt, unlike the opt reads, throws when "lazy" is missing. The catch then
                // returns the object with the fields above filled in and every later field left at
                // its initial value.
                sceneAlarmClock.lazy = alarmObject.getInt("lazy");
                sceneAlarmClock.lightIntensity = alarmObject.optInt("lightIntensity");
                sceneAlarmClock.musicSeqid = alarmObject.optInt("musicSeqid");
                sceneAlarmClock.musicType = alarmObject.optInt("musicType");
                sceneAlarmClock.oscillatorFlag = alarmObject.optInt("oscillatorFlag");
                sceneAlarmClock.sceneId = alarmObject.optInt("sceneId");
                sceneAlarmClock.seqid = alarmObject.optLong("seqid");
                sceneAlarmClock.smartFlag = alarmObject.optInt("smartFlag");
                sceneAlarmClock.smartOffset = alarmObject.optInt("smartOffset");
                sceneAlarmClock.startHour = alarmObject.optInt("startHour");
                sceneAlarmClock.startMinute = alarmObject.optInt("startMinute");
                sceneAlarmClock.userId = alarmObject.optInt("userId");
                sceneAlarmClock.volum = alarmObject.optInt("volum");
                sceneAlarmClock.weekday = alarmObject.optInt("weekday");
                // Only the id of the saved music entry is read; it is rebuilt as
                // Music.MusicFromConfigLocalOther whatever subtype was stored.
                JSONObject musicFromConfig = alarmObject.optJSONObject("musicFromConfig");
                if (musicFromConfig!=null) {
                    sceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(musicFromConfig.optInt("id"));
                }


            }
            // Reached with null only when no alarm is stored, so defaultAlarm applies to a first
            // run and not to a corrupt entry.
            if (sceneAlarmClock==null) {
                LogUtil.eThrowable(TAG, "使用默认初始化闹钟");
                sceneAlarmClock = new SceneAlarmClock();
                sceneAlarmClock.defaultAlarm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sceneAlarmClock;
    }



    /**
     * 唤醒灯工作模式本地化
     */
    public static void localWakeupLightWorkmodeRsp(Nox2Packet.WakeupLightWorkModeRsp workModeRsp) {
        LogUtil.eThrowable(TAG, "唤醒灯工作模式本地化============ workModeRsp:" + workModeRsp);
        // The fragment's static copy is set before persisting, so readers in the same process see
        // the new mode even if saving fails.
        WakeUpLightFragment.wakeupLightWorkModeRsp = workModeRsp;
        Gson gson = new Gson();
        String wakeupLightWorkModeRsp = gson.toJson(workModeRsp);
        SPUtils.save(WakeUpLightFragment.WAKEUP_LIGHT_WORKWORD_KEY, wakeupLightWorkModeRsp);

    }
    /**
     * 唤醒灯闹钟休眠本地化
     */
    public static void localClockDormancyTime(ClockDormancyBean clockDormancyBean) {
    	// A null bean is ignored, which keeps the previously saved dormancy window.
    	if (clockDormancyBean!=null) {
    		Gson gson = new Gson();
    		String clockDormancyConfig = gson.toJson(clockDormancyBean);
    		SPUtils.save("clocksleep", clockDormancyConfig);
    		LogUtil.eThrowable(TAG, " clockDormancyConfig:" + clockDormancyConfig);
		}

    }

    /**
     * 获取闹钟休眠时间本地化
     */
    public static ClockDormancyBean getClockDormancyTime() {
    	// "clocksleep" is the same key that localClockDormancyTime writes.
    	String clockDormancyStr =  SPUtils.get("clocksleep", "");
    	ClockDormancyBean clockDormancy = null;
    	try {
    		if (!TextUtils.isEmpty(clockDormancyStr)) {
    			clockDormancy = new ClockDormancyBean();
    			JSONObject jsonObject = new JSONObject(clockDormancyStr);
    			// The end fields use opt reads and default to 0, while flag, startHour and
    			// startMin use getInt and are required. If one of those is missing, the catch
    			// returns the bean with only the end time set.
    			clockDormancy.setEndMin(jsonObject.optInt("endMin"));
    			clockDormancy.setEndHour(jsonObject.optInt("endHour"));
    			clockDormancy.setFlag(jsonObject.getInt("flag"));
    			clockDormancy.setStartHour(jsonObject.getInt("startHour"));
    			clockDormancy.setStartMin(jsonObject.getInt("startMin"));
    		}
    		if (clockDormancy==null) {
    			LogUtil.eThrowable(TAG, "使用默认闹钟休眠");
    			// Default window when nothing is stored: 22:00 to 07:00 with flag 0.
    			clockDormancy = new ClockDormancyBean();	
    			clockDormancy.setStartHour(22);
    			clockDormancy.setStartMin(0);
    			clockDormancy.setEndHour(7);
    			clockDormancy.setEndMin(0);
    			clockDormancy.setFlag(0);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return clockDormancy;
    }

    /**
     * 获取唤醒灯工作模式本地化
     */
    public static Nox2Packet.WakeupLightWorkModeRsp getWakeupLightWorkModeRsp() {
        String workMode =  SPUtils.get(WakeUpLightFragment.WAKEUP_LIGHT_WORKWORD_KEY, "");
        Gson gson = new Gson();
        // Gson returns null for the empty string that SPUtils gives when nothing is stored, which
        // triggers the defaults below. Malformed stored JSON throws JsonSyntaxException, which
        // this method does not catch.
        Nox2Packet.WakeupLightWorkModeRsp workModeRsp =  gson.fromJson(workMode, new TypeToken<Nox2Packet.WakeupLightWorkModeRsp>() {
        }.getType());
        if (workModeRsp==null) {
            LogUtil.eThrowable(TAG, "使用默认初始化工作模式");
            workModeRsp = new Nox2Packet.WakeupLightWorkModeRsp();
            workModeRsp.defaultWakeupWorkmodeRsp();
        }
        return workModeRsp;
    }

    /**
     * Each value keeps only its low 8 bits, e.g. 300 becomes 44 and 255 becomes -1. A null array
     * throws a NullPointerException.
     */
    public static byte[] int2ByteArray(int[] intAry) {
        byte[] byteAry = new byte[intAry.length];
        for (int i = 0; i < byteAry.length; i++) {
            byteAry[i] = (byte)intAry[i];
        }
        return byteAry;
    }
    /**
     * Keeps the low 16 bits as a signed value, e.g. 70000 becomes 4464 and 40000 becomes -25536.
     */
    public static short[] int2ShortArray(int[] intAry) {
        short[] shortAry = new short[intAry.length];
        for (int i = 0; i < shortAry.length; i++) {
            shortAry[i] = (short)intAry[i];
        }
        return shortAry;
    }
    public static char[] int2CharArray(int[] intAry) {
        char[] charAry = new char[intAry.length];
        for (int i = 0; i < charAry.length; i++) {
            charAry[i] = (char)intAry[i];
        }
        return charAry;
    }

    public static String getWebViewContent(String content, int textSize, int textColor, int alpha) {
        // Drops the first two hex digits of the ARGB color, e.g. 0xFF336699 gives "ff336699" and
        // then "#336699"; transparency comes from alpha instead.
        String color = "#"+Integer.toHexString(textColor).substring(2);
        // alpha is on a 0 to 100 scale and is turned into a CSS opacity, e.g. 80 gives 0.8.
        float opacity = (float)alpha/100;
        String html = "<html><head></head><body style=\"text-align:justify;color:"+color+";opacity:"+opacity+";font-family:sans-serif-light;font-size:"+textSize+"px;\">";
        // content goes into the body unescaped, so any markup in it is rendered as HTML.
        html += content + "</body></html>";
        return html;
    }

    /**
     * 引用webview实现文本的截断问题
     * @param content 显示的文本
     * @param textColor 显示字体颜色，包括透明度
     * @param alpha 字体透明度 0-100
     * @param view Webview view
     */
    public static void setWebviewContent(String content, int textColor, int alpha, WebView view) {
        // Same markup as getWebViewContent but with a fixed 18px font size, loaded straight into
        // the view.
        String color = "#"+Integer.toHexString(textColor).substring(2);
        float opacity = (float)alpha/100;
        String html = "<html><head></head><body style=\"text-align:justify;color:"+color+";opacity:"+opacity+";font-family:sans-serif-light;font-size:18px;\">";
        html += content + "</body></html>";
        // An empty base URL with "utf-8" lets non-ASCII text render without percent-encoding the
        // HTML.
        view.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }
    /**
     * 获取versionCode
     * @param context
     * @return 版本号
     */
    public static int getVerCode(Context context) {
        // -1 means the package lookup failed.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * 获取versionName
     * @param context
     * @return 版本号名
     */
    public static String getVerName(Context context) {
        // null means the package lookup failed.
        String verName = null;
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    /**
     * 设置透明状态栏
     */
    public static void setStatus(Activity context) {
        Window window = context.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // ORing keeps every window flag already set; the change only takes effect once the params
        // are written back on the next line.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(layoutParams);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks the platform dimension up by name in the "android" package; getIdentifier returns
        // 0 when it is absent, which leaves the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    
    /**
     * 判断是否是三星的Note3的系列机型.<br>
     * 当此判断是三星的НОТE3系列手机,它的NOTE3的系列的Define字段有后缀的字符串.<br>
     */
    public static boolean isSamsungNote3() {
        // Matches when the lowercased brand contains the fixed brand token and the uppercased
        // model starts with the fixed prefix, so letter case in either build string does not
        // matter.
        String brand = Build.BRAND.toLowerCase();
        return ((brand.indexOf("samsung") != -1) && (Build.MODEL.toUpperCase().startsWith("SM-N9")));
    }

    public static int[] getDeviceIconByType(short deviceType){
    	// Each call returns a new two-element array of drawable ids. Unmatched types get the same
    	// pair as types 1 and 9, and for several types both entries are the same drawable.
    	int[] iconRes = {R.drawable.device_icon_reston, R.drawable.device_icon_reston};
    	switch (deviceType) {
	        case -1:
	        	iconRes = new int[]{R.drawable.device_icon_phone,R.drawable.device_icon_phone_dis};
	        	break;
            case 1:
	        case 9:
	        	iconRes = new int[]{R.drawable.device_icon_reston,R.drawable.device_icon_reston};
	        	break;
	        case 2:
	        	iconRes = new int[]{R.drawable.device_icon_nox,R.drawable.device_icon_nox_dis};
	        	break;
	        case 22:
	        	iconRes = new int[]{R.drawable.device_icon_reston_z400t,R.drawable.device_icon_reston_z400t};
	        	break;
	        case 11:
	        	iconRes = new int[]{R.drawable.device_icon_nox2,R.drawable.device_icon_nox2_dis2};
	        	break;
	        case 3:
	        	iconRes = new int[]{R.drawable.device_icon_xiangshuipillow,R.drawable.device_icon_xiangshuipillow_dis};
	        	break;
	        case 10:
	        	iconRes = new int[]{R.drawable.device_icon_dot,R.drawable.device_icon_dot};
	        	break;
	        case 16:
            case 17:
	        	iconRes = new int[]{R.drawable.device_icon_dot2,R.drawable.device_icon_dot2_dis};
	        	break;
	        case 12:
	        	iconRes = new int[]{R.drawable.device_icon_nox2_wifi,R.drawable.device_icon_nox2_wifi_sel};
	        	break;
	        case 23:
	        	iconRes = new int[]{R.drawable.device_icon_aroma_light,R.drawable.device_icon_aroma_light_dis};
	        	break;
	        case 24:
	        	iconRes = new int[]{R.drawable.device_icon_aroma_light_sa1001_2,R.drawable.device_icon_aroma_light_sa1001_2_dis};
	        	break;
	        case 18:
	        	iconRes = new int[]{R.drawable.device_icon_yinyueyanzhao,R.drawable.device_icon_yinyueyanzhao_dis};
	        	break;
	        case 20000:
	        	iconRes = new int[]{R.drawable.device_icon_notwant,R.drawable.device_icon_notwant};
	        	break;
	        default:
	        	break;
        }
    	return iconRes;
    }
    /**
     * 设置图片iv的大小
     * @param context 上下文
     * @param ivPic 图片iv
     * @param id 图片资源
     */
    public static void MeasureIv(Context context,ImageView ivPic,int id) {
        // The bitmap is decoded only to read its size. decodeResource scales it for the screen
        // density, so these are device pixels and not the file's dimensions.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),id);
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        WindowManager manager = (WindowManager)context. getSystemService(Context.WINDOW_SERVICE);
        int phoneW = manager.getDefaultDisplay().getWidth();
        // Scales the height so the image fills the screen width. Example: a 1000x500 bitmap on a
        // 1080-pixel-wide screen gives scale 1080/1000.5, about 1.0795, and a height of (int)539.7
        // = 539.
        double scale = phoneW /(w + 0.5)  ;
        int wh = (int)(h* scale);

        // Requires the view to already have layout params; they are changed in place and set again
        // so the view lays out anew.
        ViewGroup.LayoutParams params = ivPic.getLayoutParams();
        params.width = phoneW;
        params.height = wh;
        ivPic.setLayoutParams(params);
    }
    /**
     * 获取H5介绍页面的地址
     *
     * @param key
     * @return
     */
    public static String getDescribUrl(String key) {
        String url = "";
        if (!TextUtils.isEmpty(key)){
            // The cached description JSON is stored per language, so switching language reads a
            // different entry.
            String desStr = SPUtils.get("aroma_h5_des_key" + LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance()), "");
            //前缀和语言信息拼接才是实际的key
            if (!TextUtils.isEmpty(desStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(desStr);

                    // Expected shape: status 0, then data.descriptions, an array of objects with
                    // type and content.
                    if (jsonObject.optInt("status") == 0) {

                        JSONObject data = (JSONObject) jsonObject.opt("data");
                        if (data != null) {

                            JSONArray descriptions = data.optJSONArray("descriptions");
                            if (descriptions != null) {
                                // The loop does not stop at a match, so when several entries share
                                // the key, the content of the last one wins.
                                for (int i = 0; i < descriptions.length(); i++) {
                                    JSONObject currentDesc = descriptions.optJSONObject(i);
                                    // An entry without a string "type" throws here. The catch
                                    // below swallows it and keeps any URL already found.
                                    String type = (String) currentDesc.opt("type");
                                    if (type.equals(key)) {
                                        url = (String) currentDesc.opt("content");
                                    }
                                }
                            }

                        }
                    }


                } catch (Exception e) {
                }
            }

        }

        // Also reached for an empty key and for a match whose content is missing;
        // ParseDescription.getInfo then supplies the URL instead of the cached server data.
        if (TextUtils.isEmpty(url)){
            //无网状态下获取本地服务器地址
            url =  ParseDescription.getInfo(key);
            LogUtil.eThrowable(TAG,"无网络下获取h5相关连接信息：" + url);
        }
        return url;
    }
}
