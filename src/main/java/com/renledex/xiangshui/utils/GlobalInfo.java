/*
 * Holds process-wide static state: the app's own version info, a per-device-type list of firmware
 * version records, and flags for the update prompt. Device records are created lazily by
 * getDeviceVersion and then shared by reference.
 */
package com.renledex.xiangshui.utils;

import com.renledex.xiangshui.common.bean.VersionInfo;

import java.util.ArrayList;

public class GlobalInfo {
    private final static String TAG = GlobalInfo.class.getSimpleName();

    //是否是国际版
    public final static boolean IS_INTERNATIONAL_VERSION = false;

    public static final VersionInfo appVerInfo = new VersionInfo();
    /**
     * Private, so entries are added only through getDeviceVersion, which keeps one record per
     * device type.
     */
    private static final ArrayList<VersionInfo> deviceVers = new ArrayList<VersionInfo>();

    /**
     * 标记是否点击检查升级弹窗上的退出
     */
    public static boolean mClickedCloseUpdate = false;

    public static boolean APP_IS_UPGRADE = false;


    /**
     * 根据设备类型获取设备固件版本信息的引用, 不存在时新建并保存
     */
    public synchronized static VersionInfo getDeviceVersion(short deviceType) {
        VersionInfo v = null;
        for (VersionInfo ver : deviceVers) {
            if (ver.deviceType == deviceType) {
                v = ver;
                break;
            }
        }
        if (v == null) {
            v = new VersionInfo(deviceType);
            deviceVers.add(v);
        }
        return v;
    }
}
