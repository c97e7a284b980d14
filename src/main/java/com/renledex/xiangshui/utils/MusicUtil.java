/*
 * Turns cached music catalogue JSON into SleepMusic lists and looks up single tracks. getMusic
 * reads the catalogue stored in shared preferences for a device type and the default locale
 * language. parseMusic selects the alarm list, the sleep list or both by MusicType and converts
 * each entry. getMusicName finds a track id's position in SelectMusic2Activity.musicIds.
 */
package com.renledex.xiangshui.utils;

import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.SelectMusic2Activity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.devicemanager.Music;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicUtil {
    public static SleepMusic getMusic(short deviceType, long musicId) {
        return getMusic(deviceType, musicId, Music.MusicType.SCENE);
    }

    public static SleepMusic getMusic(short deviceType, long musicId, Music.MusicType musicType) {
        String language = Locale.getDefault().getLanguage();
        // The key joins device type and language, so device type 3 with language "en" reads
        // "music_3_en"; a missing key yields an empty string and hence no match.
        String str = SleepaceApplication.getInstance().mSp.getString("music_" + deviceType + "_" + language, "");
        ArrayList<SleepMusic> musics = parseMusic(musicType, str);
        if (musics != null) {
            for (SleepMusic music : musics) {
                if (music.id == musicId) {
                    return music;
                }
            }
        }
        return null;
    }

    //返回id为string里对应音乐ID的位置
    public static int getMusicName(int id) {
        int musicName = 0;
        for (int i = 0; i < SelectMusic2Activity.musicIds.length; i++) {
            if (id == Integer.valueOf(SelectMusic2Activity.musicIds[i])) {
                musicName = i;
                break;
            }
        }
        return musicName;
    }


    /**
     * 解析音乐
     */
    public static ArrayList<SleepMusic> parseMusic(Music.MusicType musicType, String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                if (json.optInt("status") == 0) {
                    ArrayList<SleepMusic> allMusic = new ArrayList<>();
                    json = json.optJSONObject("data");
                    JSONArray clockArr = json.optJSONArray("allMusicClock");
                    JSONArray sleepArr = json.optJSONArray("allMusicSleep");
                    if (musicType == Music.MusicType.SCENE) {
                        parseMusic(allMusic, clockArr);
                        parseMusic(allMusic, sleepArr);
                    } else if (musicType == Music.MusicType.SLEEP_HELPER) {
                        parseMusic(allMusic, sleepArr);
                    } else if (musicType == Music.MusicType.ALARM) {
                        parseMusic(allMusic, clockArr);
                    }
                    return allMusic;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static void parseMusic(ArrayList<SleepMusic> allMusic, JSONArray jarr) {
        // A missing array counts as empty.
        int length = jarr == null ? 0 : jarr.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = jarr.optJSONObject(i);
            SleepMusic m = parseMusic(obj);
            allMusic.add(m);
        }
    }

    public static SleepMusic parseMusic(JSONObject obj) {
        SleepMusic m = new SleepMusic();
        // Ids and crc32 are cut to short, so a seqid of 40000 becomes -25536, which is then the id
        // that getMusic compares against.
        m.id = (short) obj.optInt("seqid");
        m.crc32 = (short) obj.optInt("crc32");
        m.isInit = (short) obj.optInt("isInit");
        // 路径中可能包含空格，转换成%20
        String url = obj.optString("filePath").replaceAll("\\s", "%20");
        m.fileUrl = url;
        m.duration = obj.optInt("duration");
        m.musicDescribe = obj.optString("musicDescribe");
        m.name = obj.optString("name");
        m.size = obj.optInt("size");
        return m;
    }
}
