package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil {

    /**
     * Whether the activity can still show dialogs and touch its views: not null, not finishing and
     * not destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed needs API level 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Version of the installed app as "versionName(versionCode)", for example "1.0.0(10000)".
     */
    public static String getAppInfo(Context context) {
        return SleepUtil.getVerName(context) + "(" + SleepUtil.getVerCode(context) + ")";
    }
}
