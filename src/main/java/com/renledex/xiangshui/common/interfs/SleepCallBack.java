package com.renledex.xiangshui.common.interfs;

/**
 * Result of a background task: msgType 0 is success, any other value a failure.
 */
public interface SleepCallBack {
    /**
     * Check msgType before using obj; what obj holds depends on the task.
     */
    void sleepCallBack(int msgType, Object obj);
}
