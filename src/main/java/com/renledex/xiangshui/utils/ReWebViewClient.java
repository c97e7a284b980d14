package com.renledex.xiangshui.utils;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Web view helper; the app uses only its file chooser callback.
 */
public class ReWebViewClient {

    /**
     * Receives a web page's request to choose a file, with the callback that takes the chosen uri.
     */
    public interface OpenFileChooserCallBack {
        /**
         * uploadMsg takes the chosen file's uri; acceptType is passed on as the page gave it.
         */
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }
}
