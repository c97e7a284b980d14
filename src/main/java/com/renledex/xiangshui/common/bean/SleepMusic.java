/*
 * Describes one downloadable sleep music track and keeps static state on which track ids are on
 * local storage and which tracks wait to download. The downloaded-id list is rebuilt from shared
 * preferences and the music directory when the class loads, and again whenever a lookup finds it
 * empty. download fetches a file named after the id into the music directory and reports progress
 * through the caller's listener; while one download runs, other requests only join waitDownList.
 * saveLoaded records a finished download both in the list and in the stored underscore-separated
 * string.
 */
package com.renledex.xiangshui.common.bean;

import android.content.Context;
import android.text.TextUtils;

import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SleepMusic extends BaseBean{
    public static final short DEFAULT_MUSIC_ID = 1;
    public static final short DEFAULT_ALARM_MUSIC_ID = 2;
    /** 默认的音量 */
    public static final byte DEFAULT_VOLUME = 9;
    /**
     * Ids treated as present locally; isLoaded checks this list and refills it when it is empty.
     */
    public static List<Integer> downedIdList;
    /**
     * Tracks requested while another download was running; membership is decided by equals.
     */
    public static List<SleepMusic> waitDownList;
    public static final String SP_DOWNED_MUSIC = "downed_music";
    /**
     * Progress value passed to the listener when the download throws IOException.
     */
    public static final int DOWNLOAD_FAILED = -2;

    static {
        initDownIdList();
        waitDownList = new ArrayList<>();
    }

    public long seqId;
    public int crc32;
    /**
     * 是否是初始音乐,如果是，直接在sdcard中找到文件
     */
    public int isInit;
    //音乐id 用户自定义的
    public int id;

    public String name = "";
    public String fileUrl = "";
    public String imgUrl = "";
    //大小,单位Byte
    public int size;
    //音乐持续时长 单位为秒
    public int duration;
    public int loadProgress;
    public String musicDescribe="";

    public SleepMusic(){}
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SleepMusic that = (SleepMusic) o;

        if (crc32 != that.crc32) return false;
        if (id != that.id) return false;
        if (size != that.size) return false;
        if (duration != that.duration) return false;
        // name, fileUrl and musicDescribe start as empty strings and must stay non-null on this
        // object, or equals and hashCode throw NullPointerException.
        if (!name.equals(that.name)) return false;
        if (!fileUrl.equals(that.fileUrl)) return false;
        return musicDescribe.equals(that.musicDescribe);
    }

    @Override
    public int hashCode() {
        int result = crc32;
        result = 31 * result + id;
        result = 31 * result + name.hashCode();
        result = 31 * result + fileUrl.hashCode();
        result = 31 * result + size;
        result = 31 * result + duration;
        result = 31 * result + musicDescribe.hashCode();
        return result;
    }


    public interface ProgressListener{
        void onProgress(SleepMusic music,int progress);
    }
    public void saveLoaded() {
        LogUtil.logE(TAG+"  记录已下载："+name+"   id:"+id);
        // Appends with an underscore separator, so a stored "1_2" with id 15 becomes "1_2_15".
        // There is no duplicate check, so saving the same id twice lists it twice.
        String downed = SPUtils.get(SP_DOWNED_MUSIC, "");
        if (TextUtils.isEmpty(downed)) {
            downed = ""+id;
        }else{
            downed = downed + ("_" + id);
        }
        downedIdList.add(id);
        SPUtils.save(SP_DOWNED_MUSIC, downed);

    }

    /**
     * 初始化已下载音乐id列表
     */
    public static void initDownIdList() {
        downedIdList = new ArrayList<>();
        String downedStr = SPUtils.get(SP_DOWNED_MUSIC, "");
        // A missing music directory is created and the stored string cleared, so the empty-string
        // branch below rescans the directory.
        File musicDir = new File(Constants.MUSIC_DIR);
        if (!musicDir.exists()) {
            SPUtils.save(SP_DOWNED_MUSIC, "");
            musicDir.mkdirs();
        }
        if (TextUtils.isEmpty(downedStr)) {
            String[] files = musicDir.list();
            // sp缓存为空时，根据目录中已有的音乐文件重新添加数据。
            if (files != null) {
                int loadId = 0;
                // Only names made of digits count as music ids; other files are skipped.
                String patternstr = "[0-9]*";
                Pattern pattern = Pattern.compile(patternstr);
                Matcher isNum;

                for (String file : files) {
                    isNum = pattern.matcher(file);
                    if (isNum.matches()) {
                        loadId = Integer.parseInt(file);
                        downedIdList.add(loadId);
                    }
                }
            }
            // The string starts with "1_2" and then appends the ids found in the directory.
            downedStr = "1_2";
            for (int id : downedIdList) {
                downedStr = downedStr + ("_" + id);
            }
            //初始的两首
            downedIdList.add(1);
            downedIdList.add(2);
            SPUtils.save(SP_DOWNED_MUSIC, downedStr);
        } else {
            // A stored id is kept only if a file with that name exists in the music directory.
            // Example: stored "1_2_15" with only file 15 present gives the list {15} and saves
            // "1_2_15".
            String[] idStrs = downedStr.split("_");
            downedStr = "1_2";
            File file = null;
            for (String idStr : idStrs) {
                // 找文件是否存在
                file = new File(Constants.MUSIC_DIR + idStr);
                if (file.exists()) {
                    downedIdList.add(Integer.parseInt(idStr));
                    downedStr = downedStr + ("_" + idStr);
                }
                SPUtils.save(SP_DOWNED_MUSIC, downedStr);
            }
        }

        LogUtil.logE("SleepMusic 初始化已下载音乐列表：" + downedStr);
    }


    public static boolean isDowning;
    /**
     * 下载音乐，正在下载时加入等待列表
     */
    public synchronized void download(Context context, final ProgressListener listener) {
        LogUtil.logE(TAG+"  正在下载:"+isDowning+"  等待下载："+name);
        // isDowning is static, so it covers all instances; a waiting request is only queued here
        // and is not started.
        if (isDowning) {
            if (!waitDownList.contains(this))
                waitDownList.add(this);
            return;
        }
        isDowning = true;
        try {
            // Saves under the file name id in Constants.MUSIC_DIR, the path that deleteMusicFile
            // and initDownIdList check. Progress values go straight to the listener.
            NetUtils.downloadFile(fileUrl, id + "", Constants.MUSIC_DIR, new IProgressListener() {
                @Override
                public void onProgressChanged(int progress) {
                    listener.onProgress(SleepMusic.this,progress);
                }
            });
        } catch (IOException e) {
            // The partial file is removed so that a later directory scan does not pick the id up
            // as downloaded.
            listener.onProgress(SleepMusic.this,DOWNLOAD_FAILED);
            LogUtil.logE(TAG+"  下载失败，删除音乐文件："+toString());
            deleteMusicFile();
            e.printStackTrace();
        }
        // Reset after either success or IOException. The id is not recorded here; saveLoaded does
        // that.
        isDowning = false;
    }

    /**
     * 删除音乐文件
     */
    public void deleteMusicFile() {
        File file = new File(Constants.MUSIC_DIR + id);
        file.delete();
    }

    /**
     * 音乐是否已经下载在本地了。
     */
    public boolean isLoaded() {
        // An empty list triggers a full rebuild from preferences and the music directory.
        if (downedIdList.size() == 0) {
            initDownIdList();
        }
        // Initial tracks count as present without checking the list.
        if(isInit==1){
            return true;
        }else{
            return downedIdList.contains(Integer.valueOf(id));
        }
    }

    public static boolean isLoaded(int id) {
        if (downedIdList.size() == 0) {
            initDownIdList();
        }
        return downedIdList.contains(id);
    }
    @Override
    public String toString() {
        // Calls isLoaded, so logging a track can trigger initDownIdList when the list is empty.
        return "SleepMusic{" +
                "seqId=" + seqId +
                ", crc32=" + crc32 +
                ", isInit=" + isInit +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", isLoad="+isLoaded()+
                ", loadProgress=" + loadProgress +
                '}';
    }

    public boolean isWaiting4Load() {
        // Based on equals, so another instance with the same fields also counts as waiting.
        return waitDownList.contains(this);
    }


    public static void clearDownloadList() {
        // With both the list and the stored string emptied, the next isLoaded call rebuilds them
        // from the directory.
        downedIdList.clear();
        SPUtils.save(SP_DOWNED_MUSIC, "");
    }
}
