/*
 * Maps the device locale to one of the app's language codes and restarts the app when that code
 * changes. restartAppWhenLanguageChange caches the code and the country in static fields, which
 * isChiness reads afterwards, so it must run before isChiness gives a meaningful answer.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;

public class LanguageUtil {
    private static final String TAG = LanguageUtil.class.getSimpleName();

    public static final String NL = "nl";
    public static final String FR = "fr";
    public static final String DE = "de";
    public static final String IT = "it";
    public static final String RU = "ru";
    public static final String ES = "es";
    public static final String ZH_HK = "zh-hk";
    public static final String ZH_MO = "zh-mo";
    public static final String ZH_TW = "zh-tw";
    public static final String ZH = "zh-cn";
    public static final String EN = "en-us";
    public static final String JA = "ja";

    public static final String ZH_language = "zh";//语言中文

    /**
     * Cached by restartAppWhenLanguageChange; both stay empty until its first call.
     */
    public static String country = "";
    public static String languageAssign = "";

    /**
     * The first call, with languageAssign still empty, only records the current code and returns
     * false; later calls relaunch the app and return true when the code differs from the cached
     * one.
     */
    public static boolean restartAppWhenLanguageChange(Context context) {
        boolean result = false;
        LogUtil.e(TAG, "-----restartAppWhenLanguageChange---1--country: " + country);
        if (!TextUtils.isEmpty(languageAssign)) {
            String newLanguage = getLanguageFromAssign(context);
            String newCountry = getCountry(context);
            if (!languageAssign.equals(newLanguage)) {//如果语言发生变化
                languageAssign = newLanguage;
                country = newCountry;
                //重启 app
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // CLEAR_TOP brings the launch activity to the top, finishing the activities above
                // it if it is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                result = true;
            }
        }
        // Re-read after any restart decision so the cache matches the current locale.
        languageAssign = getLanguageFromAssign(context);
        country = getCountry(context);
        LogUtil.w(TAG, "-----restartAppWhenLanguageChange--2---languageAssign: " + languageAssign);
        LogUtil.w(TAG, "-----restartAppWhenLanguageChange---3--country: " + country);
        LogUtil.w(TAG, "-----restartAppWhenLanguageChange--4---result: " + result);
        return result;
    }


    //获取当前语言
    public static String getLanguage(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        String language = config.locale.getLanguage();
        return language;
    }

    /**
     * Chinese is resolved by country: MO gives EN, HK and TW give ZH_TW, and any other country
     * gives ZH. For other languages the bare code is returned only if it equals an entry of
     * languageList, otherwise EN; for example "fr" gives "fr" and "pt" gives "en-us".
     */
    public static String getLanguageFromAssign(Context context) {
        ArrayList<String> languageList = new ArrayList<>();
        languageList.add(NL);
        languageList.add(FR);
        languageList.add(DE);
        languageList.add(IT);
        languageList.add(RU);
        languageList.add(ES);
        languageList.add(ZH);
        languageList.add(ZH_TW);
        languageList.add(ZH_HK);
        languageList.add(EN);
        languageList.add(JA);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        String language = config.locale.getLanguage();

        LogUtil.e(TAG, "-----getLanguageFromAssign-----language: " + language);
        LogUtil.e(TAG, "-----getLanguageFromAssign-----getCountry(context): " + getCountry(context));
        if ("zh".equals(language) && getCountry(context).equals("MO")) {
            language = EN;
        } else if ("zh".equals(language) && getCountry(context).equals("HK")) {
            language = ZH_TW;
        } else if ("zh".equals(language) && getCountry(context).equals("TW")) {
            language = ZH_TW;
        } else if ("zh".equals(language)) {
            language = ZH;
        } else {
            for (int i = 0; i < languageList.size(); i++) {
                if (languageList.get(i).equals(language)) {
                    return language;
                }
            }
            language = EN;
        }
        return language;
    }


    //获取当前国家
    public static String getCountry(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        String country = config.locale.getCountry();
        return country;
    }


    /**
     * 是否为中文
     */
    public static boolean isChiness() {
        // Reads only the cached code, so it reflects the locale as of the last
        // restartAppWhenLanguageChange call.
        if (languageAssign.equals(ZH) || languageAssign.equals(ZH_language) || languageAssign.equals(ZH_HK) || languageAssign.equals(ZH_MO) || languageAssign.equals(ZH_TW)) {
            return true;
        }
        return false;
    }

}
