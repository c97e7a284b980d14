/*
 * Holds a device's current and offered version as reported over the network, plus the download
 * URL, file length and two CRC values. hasNewVersion compares the float version codes.
 * getExtUpdateType compares the semicolon-separated ext strings to pick an upgrade kind.
 */
package com.renledex.xiangshui.common.bean;

import android.text.TextUtils;

import com.renledex.xiangshui.utils.LogUtil;

/**
 * 网络返回的版本信息
 */
public class VersionInfo extends BaseBean {
    /** 当前版本号,对比网络版本号判断是否支持升级 */
    public float curVerCode;
    public String curVerName;
    /** 网络版本号 */
    public float newVerCode;
    /** 网络版本名称 **/
    public String newVerName;
    /** 升级信息 */
    public String updateInfo;
    /** 文件下载地址 */
    public String fileUrl;
    /**
     * 升级类型
     */
    public int updateType;
    /** 设备类型 ***/
    public short deviceType;

    /** 当前固件版本标识 */
    public String curExt;
    /** 新固件版本标识 */
    public String newExt;

    /**
     * 根据当前版本，最新版本获取升级类型
     *
     * @return 1 bin 升级 2 des升级 3 同时升级
     */
    public byte getExtUpdateType() {
        // 3 is returned for empty ext strings, for a wrong segment count, and for a differing
        // third segment.
        byte extUpdateType = 3;
        if (TextUtils.isEmpty(newExt) || TextUtils.isEmpty(curExt)) {
            LogUtil.logE(TAG + "   小版本号是空的，当前小版本：" + curExt + "   最新小版本：" + newExt + "默认返回3");
            return extUpdateType;
        }

        // Both strings must split on ';' into exactly three segments. For example, cur "a;b;c" and
        // new "a;d;c" share the third segment but differ in the second, so the result is 2. If
        // both are "a;b;c", the result is 1.
        String[] strNewExts = newExt.split(";");
        String[] strCurExts = curExt.split(";");
        if (strNewExts.length == 3 && strCurExts.length == 3) {
            String newVersion = strNewExts[2];
            String curVersion = strCurExts[2];
            if (newVersion.equals(curVersion)) {
                return (byte) (strNewExts[1].equals(strCurExts[1]) ? 1 : 2);
            } else {
                return extUpdateType;
            }
        } else {
            LogUtil.logE(TAG + "   小版本号格式错误，当前小版本：" + curExt + "   最新小版本：" + newExt);
            return extUpdateType;
        }
    }

    /**
     * 文件大小
     */
    public int fileLen;

    /**
     * bin的CRC
     */
    public long crcBin;

    /**
     * des的CRC
     */
    public long crcDes;

    public VersionInfo(short deviceType) {
        super();
        this.deviceType = deviceType;
    }

    public VersionInfo() {
        super();
    }

    /**
     * Codes go back to 0 so hasNewVersion() returns false, and updateType and deviceType go to -1.
     * fileLen, curExt and newExt keep their values.
     */
    public void clear() {
        this.curVerCode = 0f;
        this.curVerName = null;
        this.newVerCode = 0f;
        this.newVerName = null;
        this.updateInfo = null;
        this.fileUrl = null;
        this.updateType = -1;
        this.crcBin = 0L;
        this.crcDes = 0L;
        this.deviceType = -1;
    }

    /**
     * A zero current code never counts as upgradable. For example, cur 1.2 and new 1.3 give true,
     * while cur 0 gives false.
     */
    public boolean hasNewVersion() {
        return curVerCode > 0f && newVerCode > curVerCode;
    }

    /**
     * Same check as above, but against a caller-supplied current version instead of curVerCode.
     */
    public boolean hasNewVersion(float curVer) {
        return curVer > 0f && newVerCode > curVer;
    }

    @Override
    public String toString() {
        return "curV:" + curVerCode + ",newV:" + newVerCode + ",uT:" + updateType + ",dT:" + deviceType + ",fileLen:" + fileLen + ",fileUrl:" + fileUrl;
    }


}
