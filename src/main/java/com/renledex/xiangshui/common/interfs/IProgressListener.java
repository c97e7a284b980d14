package com.renledex.xiangshui.common.interfs;

/**
 * Download progress in percent.
 */
public interface IProgressListener {
    /**
     * A percentage, so 100 means the download is complete.
     */
    void onProgressChanged(int progress);
}
