/*
 * Application object for the whole process. On start it records the singleton, opens the
 * "sleepace_sp" preferences, puts the app version in GlobalInfo, installs the crash handler,
 * registers a screen and locale receiver, and fetches a description URL in the background. A
 * static stack, pushed and popped by callers, tracks open activities; popAllActivity finishes them
 * by reading the top until the stack is empty. A screen-off broadcast starts a three-minute timer
 * on mHandler, whose runnable finishes all activities and exits the process if the screen is still
 * off. Screen-on cancels the timer, and a locale change exits at once.
 */
package com.renledex.xiangshui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renledex.xiangshui.utils.CrashHandler;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ScheduledExecutorService;

public class SleepaceApplication extends MultiDexApplication {
    /**
     * Opened in onCreate, so it is null before the application is created.
     */
    public SharedPreferences mSp;
    public StringBuilder DBName;
    /**
     * 3 * 60 * 1000 = 180000 ms between a screen-off broadcast and the kill check.
     */
    public static final int BACKGOUND_TIME_OUT = 3 * 60 * 1000;// 锁屏3分钟后容器清理资源
    private static SleepaceApplication instance;
    private static final String TAG = "SleepaceApplication";
    ScheduledExecutorService mScheduledExecutorService;
    /**
     * True between a screen-off and the next screen-on. It stops the timer from being re-posted on
     * repeated screen-offs and is checked again when the runnable fires.
     */
    boolean isLockScreen;
    /**
     * Static and shared by every push and pop method; the top of the stack is the last element
     * added.
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();

    public static SleepaceApplication getInstance() {
        return instance;
    }

    /**
     * Display density taken in onCreate; 0 until then.
     */
    public static float scale;
    public Handler mHandler = new Handler();
    public static WindowManager windowManager;
    private CrashHandler crashHandler;//系统崩溃日志捕获

    @Override
    public void onCreate() {
        super.onCreate();
        LanguageUtil.languageAssign = LanguageUtil.getLanguageFromAssign(this);
        instance = this;

        mSp = this.getSharedPreferences("sleepace_sp", Activity.MODE_PRIVATE);
        // MoreActivity shows curVerName as its version label and falls back to the package
        // versionName when this is null.
        GlobalInfo.appVerInfo.curVerCode = SleepUtil.getVerCode(this);
        GlobalInfo.appVerInfo.curVerName = SleepUtil.getVerName(this);

        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // 初始化屏幕锁定广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        LogUtil.logE("SleepaceApplication   初始化");
        registerReceiver(mReceiver, intentFilter);

        // 屏幕适配尺寸相关
        initImageLoader(instance);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scale = dm.density;

        //get h5地址
        new getDescribUrl().execute();
    }


    // 跟换App时区，则将新的时区发送到服务器
    private void checkTimezone() {
        String keyTimezone = "key_timezone";
        float curTimeZone = TimeUtill.getTimeZone();
        float lastTimezone = mSp.getFloat(keyTimezone, 0);
        if (curTimeZone != lastTimezone) {
            mSp.edit().putFloat(keyTimezone, curTimeZone).commit();
            // 请求网络发送新的时区
            NetUtils.executGet(this, 0, WebUrlConfig.URL_UPDATE_TIMEZONE, null);
        }
    }


    /**
     * 弹出栈顶的Activity
     */
    public Activity popActivity() {
        // Returns null on an empty stack instead of letting Stack.pop throw EmptyStackException.
        return activityStack.isEmpty() ? null : activityStack.pop();
    }

    /**
     * @return 锁屏超时后是否清理容器数据
     */
    public boolean shouldKillAPP(Context context) {
        // Returns true unconditionally, so the delayed kill depends on isLockScreen alone.
        return true;
    }

    /**
     * 从栈中移除指定的Activity
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            LogUtil.logE("容器移除Activity:" + activity.getClass().getSimpleName());
            // Removes the first equal entry; an activity not on the stack leaves it unchanged.
            activityStack.remove(activity);
        }
    }

    /**
     * 返回当前Activity（指的是容器类手机栈中最上面的Activity）
     */
    public Activity currentActivity() {
        // lastElement is the most recently pushed activity, the same entry pop would return.
        return activityStack.size() > 0 ? activityStack.lastElement() : null;
    }

    /**
     * 将Activity添加到栈中
     */
    public void pushActivity(Activity activity) {
        // activity must not be null, since its class name is read for the log before it is stored.
        LogUtil.logE("容器添加Activity:" + activity.getClass().getSimpleName());
        activityStack.add(activity);
    }

    /**
     * Matches the exact class, not subclasses, and stops at the first matching entry from the
     * bottom. It returns true only if that instance is not finishing, and false when no entry
     * matches.
     */
    public boolean isExitOneActivity(Class<?> cla) {
        boolean resault = false;
        for (int s = 0; s < activityStack.size(); s++) {
            if (activityStack.get(s) != null) {
                if (activityStack.get(s).getClass().equals(cla)) {
                    resault = !activityStack.get(s).isFinishing();
                    break;
                }
            }
        }
        return resault;
    }

    /**
     * 清理栈数据
     */
    public void popAllActivity() {
        Activity activity;
        // The loop ends only when the stack is empty, so each finished activity has to leave the
        // stack through popActivity before the next check.
        while ((activity = currentActivity()) != null) {
            activity.finish();
        }
    }

    /**
     * Finish all acivity except one class.
     *
     * @param className
     * the class which should not finish.
     */
    public void finishAllExceptOne(Class<?> className) {
        // Only activities whose class is exactly className are kept; subclasses are finished too.
        for (Activity ac : activityStack) {
            if (!ac.getClass().equals(className) && ac != null) {
                ac.finish();
            }
        }
    }

    public static void initImageLoader(Context context) {
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        LogUtil.logTemp("SleepaceApplication  内存低，App有可能被回收");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // 程序在内存清理的时候执行
        super.onTrimMemory(level);
    }

    private void shutdownScheduled() {
        // Acts only on a live executor and then drops the reference, so repeated calls do nothing.
        if (mScheduledExecutorService != null && !mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    private Runnable mKillSelfRunnable = new Runnable() {
        @Override
        public void run() {
            // The screen must still be off when the delayed run fires. Screen-on also removes this
            // callback, so this is a second guard.
            boolean kill = shouldKillAPP(SleepaceApplication.this) && isLockScreen;
            LogUtil.logTemp("SleepaceApplication  进入后台三分钟后,清理数据："+kill+"   isLockScreen:"+isLockScreen );
            if (kill) {
                getInstance().popAllActivity();
                System.exit(0);
            }
        }
    };




    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // A string literal is interned, so both branches lock the same object.
                synchronized ("SleepaceApplication") {
                    LogUtil.logTemp("SleepaceApplication  加入三分钟后检查关机App机制 isLockScreen:" + isLockScreen+",this:"+this );
                    if (!isLockScreen) {
                        isLockScreen = true;
                        // Removing before posting keeps at most one pending kill check.
                        mHandler.removeCallbacks(mKillSelfRunnable);
                        mHandler.postDelayed(mKillSelfRunnable, BACKGOUND_TIME_OUT);
                    }

                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                synchronized ("SleepaceApplication") {
                    LogUtil.logTemp("SleepaceApplication  移除三分钟后检查关机App机制 isLockScreen:" + isLockScreen+",this:"+this );
                    // Only a recorded screen-off is cleared; its pending kill check is cancelled.
                    if (isLockScreen) {
                        isLockScreen = false;
                        mHandler.removeCallbacks(mKillSelfRunnable);
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                // 语言更改
                LogUtil.logTemp("SleepaceApplication  语言变化，清理APP");
                // A locale change finishes every activity and exits right away, without the timer.
                getInstance().popAllActivity();
                System.exit(0);
            }

        }
    };



    public static float getScale() {
        return scale;
    }

    /**
     * Returns {width, height} of the default display, in that order. The WindowManager is fetched
     * from the first context passed in and cached in the static field.
     */
    public static int[] getWindowsWandH(Context context) {
        int[] data = new int[2];
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        data[0] = width;
        data[1] = height;
        return data;
    }



    /**
     * Posts the wifi name, the device type as a decimal string (24 becomes "24") and the device id
     * to the edit-wifi-name URL. Any exception is printed, not rethrown.
     */
    class NoxWifiThread extends Thread {
        String wifiName;
        short deviceType;
        String deviceId;

        NoxWifiThread(String wifiName,short deviceType, String deviceId) {
            this.wifiName = wifiName;
            this.deviceId = deviceId;
            this.deviceType=deviceType;
        }

        @Override
        public void run() {
            super.run();
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("wifiName", wifiName);
                args.put("deviceType", String.valueOf(deviceType));
                args.put("deviceId", deviceId);
                NetUtils.post(WebUrlConfig.URL_EDIT_DEVICE_WIFI_NAME, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts channelId "10700" to the description URL. A non-empty response is saved under
     * "aroma_h5_des_key" plus the current language, so each language keeps its own URL, and an
     * empty one leaves the stored value untouched.
     */
    class getDescribUrl extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Map<String, Object> arg = new HashMap<>();
            arg.put("channelId", "10700");
            String mDescribUrl = NetUtils.post(WebUrlConfig.URL_DESCRIPTION, arg, false);
            LogUtil.d(LanguageUtil.languageAssign+"==========mDescribUrl============="+mDescribUrl);
            if (!TextUtils.isEmpty(mDescribUrl)) {
                SPUtils.save("aroma_h5_des_key"+ LanguageUtil.getLanguageFromAssign(instance), mDescribUrl);
            }
            return null;
        }
    }
}
