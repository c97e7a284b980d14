package com.renledex.xiangshui.utils.configs;

/**
 * Build-time settings of the app.
 */
public class SleepConfig {

    /**
     * Server environment used when none is stored yet: 1 development, 2 test, 3 release, 4 LAN.
     * This is the release build, so it starts at 3; WebUrlConfig.initEnvironment rewrites it.
     */
    public static int PACKAGE_ENVIRONMENT = 3;
}
