package com.renledex.xiangshui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The server answers every call with an error status from the start of the app on. */
public class ServerErrorTest extends WithServer {

    @BeforeClass
    public static void failing() {
        // A newer version is published first, so the missing dialog shows that the error answer
        // hid it.
        server.publishVersion(10001, "1.0.1", "[\"Connects faster\"]", 1, 1024);
        // From here on every call gets status 1, including the ones made at the start of the app.
        server.failWithStatus(1);
    }

    /** No update is offered or known to More, and the licence page falls back to the app's own description list. */
    @Test
    public void errorAnswers() throws Exception {
        AppRun run = new AppRun();
        run.launchMain();
        assertNull(run.dialog());
        run.click(R.id.iv_left_back_icon);
        run.follow();
        // With no answer, More cannot know of an update, so the button stays off.
        assertFalse(((View) run.view(R.id.bt_app_upgrad_info)).isEnabled());
        run.click(R.id.setting_item_use_license);
        run.follow();
        String url = shadowOf((WebView) run.view(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(localTerms(run) + "?"));
    }

    /** The terms URL in the app's own description list for English, the language of the test. */
    private static String localTerms(AppRun run) throws Exception {
        // Each line of the asset is a key and a value separated by a backtick.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(run.app.getAssets().open("local_desc_h5_100_en.txt")))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("terms`")) {
                    return line.substring("terms`".length());
                }
            }
        }
        // Reached only when the asset has no terms line.
        throw new AssertionError("no terms in the local description list");
    }
}
