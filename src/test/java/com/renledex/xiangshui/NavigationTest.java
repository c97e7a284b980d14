package com.renledex.xiangshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.devices.activitys.Nox2IntroduceActivity;
import com.renledex.xiangshui.devices.activitys.SearchBleDeviceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/** The start and the screens reached from the main screen that need no device. */
public class NavigationTest extends WithServer {

    /** The launcher opens the splash, which gives way to the main screen after its delay. */
    @Test
    public void start() {
        // Each run is a fresh start from the launcher, with nothing saved from another test.
        AppRun run = new AppRun();
        assertTrue(run.launch() instanceof SplashActivity);
        // Moves the clock past the splash's delay; follow() then picks up the screen the splash
        // started.
        run.idleFor(2000);
        assertTrue(run.follow() instanceof MainActivity2);
        // Only the main screen is left open, so the splash closed itself.
        assertEquals(1, run.open().size());
    }

    /** With no saved device the right icon is hidden and the two device rows lead to the search for their type. */
    @Test
    public void deviceRows() {
        AppRun run = start(0);
        // No device is saved, so there is no guide for the right icon to open.
        assertEquals(View.GONE, run.view(R.id.iv_right_icon).getVisibility());
        run.click(R.id.rl_sa_4);
        // 24 is the aroma lamp's type: usageGuide opens its four-page guide with this type.
        assertSearch(run.follow(), 24);
        // Back returns to the main screen, so the second row can be tapped.
        run.backKey();
        run.click(R.id.rl_wake_up_light);
        assertSearch(run.follow(), 29);
    }

    /** The right icon opens the usage guide: four pages for the aroma lamp, six titled pages for the wake-up light. */
    @Test
    public void usageGuide() {
        guide(24, R.string.sa_guide_detaila, R.string.sa_guide_detaila3, R.string.sa_guide_detaila4, R.string.ble_name);
        guide(29, R.string.wakeup_use_guide_1, R.string.wakeup_use_guide_2, R.string.wakeup_use_guide_3,
                R.string.wakeup_use_guide_4, R.string.wakeup_use_guide_5, R.string.restore_factory_set);
    }

    /** More's licence item loads the terms page that the server's description list names. */
    @Test
    public void licence() {
        assertLoads(licencePage(), "/other/terms.html");
    }

    /** The wake-up light panel's disconnected strip opens the connect-fail help page. */
    @Test
    public void connectFailHelp() {
        // Bluetooth is switched on before the start, so the panel comes up with Bluetooth already
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppRun run = start(29);
        // The click goes to the row that holds the status text, not to the text itself.
        run.click((View) run.view(R.id.tv_connect_status).getParent());
        run.follow();
        assertLoads(run, "/help/ew1b_connect_fail.html");
    }

    /**
     * Back on the main screen shows the exit toast; back again within 3 s closes every screen.
     * After 3 s the first press is forgotten. (Only this test presses back on the main screen: the
     * app's 3 s timer outlives a test.)
     */
    @Test
    public void exit() throws Exception {
        AppRun run = start(0);
        // Taken before the press, so the 3 s check below is measured from the first press.
        long first = System.currentTimeMillis();
        run.backKey();
        assertEquals(run.app.getString(R.string.once_more_exit_app), ShadowToast.getTextOfLatestToast());
        // isExit is static (read with get(null)), so it stays set after this test's screens are
        // gone.
        Field armed = MainActivity2.class.getDeclaredField("isExit");
        armed.setAccessible(true);
        // The app clears the flag on its own timer in real time, so this waits on the wall clock
        // for up to 30 s.
        assertTrue(run.waitUntil(() -> !armedValue(armed), 30000));
        assertTrue(System.currentTimeMillis() - first >= 3000);
        // The flag is cleared, so this press counts as a first press again: a second toast, and
        // the main screen stays.
        run.backKey();
        assertEquals(1, run.open().size());
        assertEquals(2, ShadowToast.shownToastCount());
        // Within 3 s of the last press, so this one closes every screen.
        run.backKey();
        assertTrue(run.open().isEmpty());
    }

    /** On a page that went on to another, back returns to the page before, once, and the page stays open. */
    @Test
    public void webBack() {
        AppRun run = licencePage();
        WebView web = run.view(R.id.webView);
        // The page's client is told the load finished, as after a real load.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(web).setCanGoBack(true);
        run.backKey();
        // Exactly one goBack: the press is not passed on to the screen as well.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(run.top() instanceof WebViewActivity);
    }

    /** Closing every screen (after an upgrade, a language change, 3 min locked) also closes a page that has history. */
    @Test
    public void closeAllWithWebHistory() {
        AppRun run = licencePage();
        WebView web = run.view(R.id.webView);
        // a WebView goes back later, on its own thread, so while the screens close the page keeps its history
        shadowOf(web).setCanGoBack(true);
        // should the screens never close, this ends the loop so that the test fails instead of hanging
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                // With no history left the closing loop can end; the test then fails on the goBack
                // count instead of hanging.
                shadowOf(web).setCanGoBack(false);
            }
        }, 20000);
        ((SleepaceApplication) run.app).popAllActivity();
        // Cancelled before the checks, so it cannot change the page's state after the screens have
        // closed.
        watchdog.cancel();
        run.idle();
        // Closing every screen must never step the page back.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(run.open().isEmpty());
    }

    /** A screen that the system recreates, as on a rotation, leaves the app's list of open screens to its new instance. */
    @Test
    public void rotation() throws Exception {
        AppRun run = licencePage();
        Activity before = run.top();
        run.rotate();
        Field list = SleepaceApplication.class.getDeclaredField("activityStack");
        list.setAccessible(true);
        // activityStack is static: after the rotation it must hold the new instance in place of
        // the old one, in the same order as the open screens.
        assertEquals(run.open(), list.get(null));
        // Compared by reference: a new instance proves the screen was recreated.
        assertTrue(before != run.top());
    }

    /** A start to the main screen, with a device of this type saved on an earlier day (0: none). */
    private static AppRun start(int savedType) {
        AppRun run = new AppRun();
        if (savedType != 0) {
            // Stored as the app keeps a saved device: JSON with its type and name.
            run.saveDevice("{\"deviceType\":" + savedType + ",\"deviceName\":\"Mine\"}");
        }
        run.launchMain();
        return run;
    }

    private static AppRun licencePage() {
        AppRun run = start(0);
        run.click(R.id.iv_left_back_icon);
        run.follow();
        run.click(R.id.setting_item_use_license);
        assertTrue(run.follow() instanceof WebViewActivity);
        return run;
    }

    private void guide(int type, int... pages) {
        AppRun run = start(type);
        run.click(R.id.iv_right_icon);
        assertTrue(run.follow() instanceof Nox2IntroduceActivity);
        ViewPager pager = run.view(R.id.vp_guide);
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            // No smooth scroll, so the page is in place after one idle.
            pager.setCurrentItem(i, false);
            run.idle();
            String shown = "";
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The pager also keeps the neighbouring pages as children; only the one whose left
                // edge equals the scroll offset is on screen. If none matches, shown stays empty
                // and the message says so.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    shown = AppRun.texts(pager.getChildAt(c));
                }
            }
            assertTrue(type + " page " + i + ": " + shown, shown.contains(run.app.getString(pages[i])));
        }
    }

    private static void assertSearch(Activity search, int type) {
        assertTrue(search instanceof SearchBleDeviceActivity);
        // The type travels as a short extra; the default 0 never matches a real type.
        assertEquals(type, search.getIntent().getShortExtra("deviceType", (short) 0));
    }

    private static void assertLoads(AppRun run, String page) {
        String url = shadowOf((WebView) run.view(R.id.webView)).getLastLoadedUrl();
        // The "?" makes sure the path ends here and a query follows, so a longer page name with
        // the same start does not pass.
        assertTrue(url, url.startsWith(server.baseUrl() + page + "?"));
    }

    private static boolean armedValue(Field armed) {
        try {
            return (Boolean) armed.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
