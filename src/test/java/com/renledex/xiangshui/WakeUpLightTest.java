package com.renledex.xiangshui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renledex.xiangshui.common.activitys.BleFunctionActivity;
import com.renledex.xiangshui.common.activitys.ClockSleepActivity;
import com.renledex.xiangshui.common.activitys.CloseClockSateActivity;
import com.renledex.xiangshui.common.activitys.EditClockActivity;
import com.renledex.xiangshui.common.activitys.SelectMusic2Activity;
import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInDevices;

/** The wake-up light panel and the screens it opens, from the start with the stand-in light saved as the device. */
public class WakeUpLightTest extends WithServer {

    /** key_device_infos as the add-device screen saves it after binding the stand-in light. */
    static final String SAVED_LIGHT = "{\"btAddress\":\"C0:FF:EE:00:29:01\",\"modelName\":\"Wake-up Light\","
            + "\"startCollectTime\":0,\"collectCountTime\":0,\"deviceType\":29,\"deviceId\":\"EW201B0029001\","
            + "\"deviceName\":\"EW201B0029001\",\"address\":\"C0:FF:EE:00:29:01\",\"versionName\":\"1.02\","
            + "\"versionCode\":1.02,\"autoStart\":false,\"collectStatus\":0,\"deviceSupportType\":0,\"isHelper\":false,"
            + "\"isMonitor\":false,\"isWakupor\":false,\"deviceChannel\":0}";

    /**
     * Runs after every test, so nothing the app still has in flight spills into the next test's
     * fresh start.
     */
    @After
    public void done() throws InterruptedException {
        requestsDone();
    }

    /** The app's requests still under way end in the test that made them: their answers must not reach the next start. */
    static void requestsDone() throws InterruptedException {
        // The cast holds only while the manager's executor is a ThreadPoolExecutor; getActiveCount
        // is what the wait below needs.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) DeviceManager.sTheadExecutor;
        // Waits at most 1500 × 20 ms = 30 s for the running jobs to end, then goes on rather than
        // hang the suite.
        for (int i = 0; i < 1500 && requests.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        // Answers the ended jobs posted to the main thread run here, inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Once connected the panel shows the device's alarm, clock format, sleep window and audio; light, colours and brightness go to the device. */
    @Test
    public void lightPanel() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        light.alarm.hour = 6;
        light.alarm.minute = 30;
        light.alarm.isOpen = 1;
        light.clock24h = false;
        light.bluetoothAudio = true;
        // Shown on a 12-hour phone as 10:30PM-6:45AM, as the panel check below expects.
        light.sleepWindow = new int[] {1, 22, 30, 6, 45};
        start(run, light, "12");
        // The panel's texts joined with " | " in screen order; any change of labels or layout in
        // the panel changes this string.
        assertTrue(run.waitUntil(() -> panel(run).contains("6:30 | AM | Alarm | Light | Clock format | 12-hour "
                + "| Clock display off | 10:30PM-6:45AM | Bluetooth audio | On"), 5000));
        assertTrue(((SlipButton) run.view(R.id.sb_switch)).isChecked());
        run.click(R.id.light_iv_pic);
        assertTrue(run.waitUntil(() -> light.lightOn && run.image(R.id.light_iv_pic) == R.drawable.control_btn_light_on, 5000));
        int[] circles = {R.id.scv_white, R.id.scv_cold_white, R.id.scv_red, R.id.scv_orange, R.id.scv_yellow,
                R.id.scv_green, R.id.scv_water_blue, R.id.scv_blue, R.id.scv_purple};
        for (int i = 0; i < circles.length; i++) {
            // A copy, because the lambda needs an effectively final value. Circle index i must
            // arrive as colour i in light mode 1.
            int colour = i;
            run.click(circles[i]);
            assertTrue("colour " + i, run.waitUntil(() -> light.colour == colour && light.lightMode == 1
                    && ringed(run.view(circles[colour])), 5000));
        }
        // the colourful mode: its own spinner turns while the device is asked
        run.view(R.id.iv_colorful).performClick();
        // Checked straight after the click, before any idling, while the request is still out.
        assertEquals(View.VISIBLE, run.view(R.id.iv_load_color).getVisibility());
        // Colourful mode is colour 9 in mode 2 and takes the ring off the last plain circle.
        assertTrue(run.waitUntil(() -> light.colour == 9 && light.lightMode == 2 && !ringed(run.view(R.id.scv_purple))
                && run.image(R.id.iv_colorful) == R.drawable.huanxing_icon_aroma_cycle_sel, 5000));
        android.widget.SeekBar bar = run.view(R.id.sa_control_lightness_sb_brightness_progress);
        drag(run, bar, bar.getWidth() * 0.7f, bar.getWidth() * 0.4f, bar.getHeight() / 2f);
        // The device gets 30 plus 70 % of the bar, cut to an int: progress 50 sends 65, progress 0
        // would send 30.
        int brightness = (int) (bar.getProgress() * 0.7f + 30);
        // Neither end of the bar, so the mapping above is checked away from its limits.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
        assertTrue(run.waitUntil(() -> light.brightness == brightness, 5000));
        run.click(R.id.light_iv_pic);
        assertTrue(run.waitUntil(() -> !light.lightOn && run.image(R.id.light_iv_pic) == R.drawable.control_btn_light_off, 5000));
    }

    /** The alarm switch turns the device's alarm on and off; a device in setting mode gets the config-mode tip. */
    @Test
    public void alarmSwitch() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        start(run, light, "24");
        flip(run, R.id.sb_switch, true);
        assertTrue(run.waitUntil(() -> light.alarm.isOpen == 1 && run.dialog() == null, 5000));
        flip(run, R.id.sb_switch, false);
        assertTrue(run.waitUntil(() -> light.alarm.isOpen == 0 && run.dialog() == null, 5000));
        // From now on the device refuses the alarm; the switch must fall back to off and the alarm
        // stay at 0.
        light.settingMode = true;
        flip(run, R.id.sb_switch, true);
        assertTrue(run.waitUntil(() -> run.dialog() != null && AppRun.texts(run.dialog().getWindow().getDecorView())
                .contains(run.app.getString(R.string.alarm_invalid_reminder)), 5000));
        assertEquals(0, light.alarm.isOpen);
        assertFalse(((SlipButton) run.view(R.id.sb_switch)).isChecked());
    }

    /** The alarm's hour, minute, AM/PM, light wake, preview and stop; back asks to save, and saving sends it to the device. */
    @Test
    public void editAlarm() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        light.alarm.hour = 6;
        light.alarm.minute = 30;
        start(run, light, "12");
        run.click(R.id.rl_clock);
        assertTrue(run.follow() instanceof EditClockActivity);
        // On a 12-hour phone the hour wheel shows 6 for 6:30, with AM on the second wheel.
        assertEquals(6, ((WheelView) run.view(R.id.hour)).getCurrentItem());
        assertEquals(EditClockActivity.AM, ((WheelView) run.view(R.id.apm)).getCurrentItem());
        spin(run, R.id.hour, 7);
        spin(run, R.id.minute, 45);
        spin(run, R.id.apm, EditClockActivity.PM);
        // Light wake off is what leaves the saved light intensity at 0.
        flip(run, R.id.sb_wake_up_later, false);
        run.click(R.id.bt_clock_preview);
        assertTrue(run.waitUntil(() -> light.previewing && run.text(R.id.bt_clock_preview).equals(run.app.getString(R.string.alarm_preview_stop)), 5000));
        run.click(R.id.bt_clock_preview);
        assertTrue(run.waitUntil(() -> !light.previewing && run.text(R.id.bt_clock_preview).equals(run.app.getString(R.string.alarm_preview)), 5000));
        run.backKey();
        assertTrue(AppRun.texts(run.dialog().getWindow().getDecorView()).contains(run.app.getString(R.string.save_change)));
        run.click(R.id.bt_right);
        // Saving goes back to the main screen; 7 PM on the wheels reaches the device as hour 19.
        assertTrue(run.waitUntil(() -> run.top() instanceof MainActivity2 && panel(run).startsWith("7:45 | PM"), 10000));
        assertEquals(19, light.alarm.hour);
        assertEquals(45, light.alarm.minute);
        assertEquals(0, light.alarm.lightIntensity);
    }

    /** A tapped tune plays on the device at the chosen volume, stops on leaving, and goes with the saved alarm. */
    @Test
    public void alarmTune() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        start(run, light, "24");
        run.click(R.id.rl_clock);
        run.follow();
        run.click(R.id.phone_edit_clock_music);
        assertTrue(run.follow() instanceof SelectMusic2Activity);
        ListView list = run.view(R.id.select_music_lv_list);
        // Fourth row of the list; the item click runs as a tap would.
        list.performItemClick(list.getChildAt(3), 3, 3);
        run.idleFor(100);
        assertTrue(run.waitUntil(() -> light.musicStatus == 1 && light.musicId == 31076, 5000));
        android.widget.SeekBar bar = run.view(R.id.select_music_sb_volume);
        // Dragged far past the left edge so the bar ends at 0.
        drag(run, bar, bar.getWidth() / 2f, -bar.getWidth(), bar.getHeight() / 2f);
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, run.view(R.id.select_music_iv_volume_none).getVisibility());
        assertEquals(View.GONE, run.view(R.id.select_music_iv_volume).getVisibility());
        // A bar at 0 still sends volume 1 to the device.
        assertTrue(run.waitUntil(() -> light.volume == 1, 5000));
        // From the left edge to 40 % of the width, so the volume is above 1 and the loud icon
        // shows again.
        drag(run, bar, 0, bar.getWidth() * 0.4f, bar.getHeight() / 2f);
        int volume = bar.getProgress();
        assertTrue(volume > 1);
        assertEquals(View.GONE, run.view(R.id.select_music_iv_volume_none).getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.select_music_iv_volume).getVisibility());
        assertTrue(run.waitUntil(() -> light.volume == volume, 5000));
        run.click(R.id.header_tv_left);
        assertTrue(run.waitUntil(() -> light.musicStatus == 0, 5000));
        // The chosen tune's name is on the alarm screen after leaving the list.
        assertTrue(AppRun.texts(run.top().getWindow().getDecorView()).contains(run.app.getString(R.string.music_name_4)));
        run.click(R.id.header_tv_right);
        assertTrue(run.waitUntil(() -> run.top() instanceof MainActivity2, 10000));
        assertEquals(31076, light.alarm.musicId);
        assertEquals(volume, light.alarm.volume);
    }

    /** The alarm screen's suggestion opens the page on how to snooze and stop the alarm. */
    @Test
    public void stopAlarmHelp() {
        AppRun run = new AppRun();
        start(run, StandInDevices.attach().light, "24");
        run.click(R.id.rl_clock);
        run.follow();
        run.click(R.id.close_clock_suggestion);
        assertTrue(run.follow() instanceof CloseClockSateActivity);
        String page = AppRun.texts(run.top().getWindow().getDecorView());
        assertTrue(page, page.contains(run.app.getString(R.string.wakeup_snooze)) && page.contains(run.app.getString(R.string.wakeup_turnoff_alarm)));
        run.back();
        assertTrue(run.top() instanceof EditClockActivity);
    }

    /** The clock format chosen on the wheel goes to the device and shows on the panel. */
    @Test
    public void clockFormat() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        light.clock24h = false;
        start(run, light, "12");
        run.click(R.id.rl_time_style);
        // The wheel starts on the phone's 12-hour format.
        assertEquals(12, ((WheelView) run.view(R.id.dialog_scene_sleephelper_phone_wv_time)).getCurrentItem());
        spin(run, R.id.dialog_scene_sleephelper_phone_wv_time, 24);
        run.click(R.id.dialog_scene_sleephelper_phone_tv_operation_complete);
        assertTrue(run.waitUntil(() -> light.clock24h && panel(run).contains("Clock format | 24-hour"), 5000));
        run.click(R.id.rl_time_style);
        spin(run, R.id.dialog_scene_sleephelper_phone_wv_time, 12);
        run.click(R.id.dialog_scene_sleephelper_phone_tv_operation_complete);
        assertTrue(run.waitUntil(() -> !light.clock24h && panel(run).contains("Clock format | 12-hour"), 5000));
    }

    /** The clock sleep window switched on with new start and end times goes to the device and shows on the panel. */
    @Test
    public void clockSleep() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        start(run, light, "24");
        run.click(R.id.rl_clock_dormancy);
        Activity screen = run.follow();
        assertTrue(screen instanceof ClockSleepActivity);
        // The times below are taken only after the window is switched on.
        flip(run, R.id.clock_sleep_switch, true);
        run.click(R.id.layout_start_time);
        spin(run, R.id.hour, 23);
        spin(run, R.id.minute, 15);
        run.click(R.id.layout_end_time);
        // The end time reuses the same hour and minute wheels the start time used.
        spin(run, R.id.hour, 6);
        spin(run, R.id.minute, 40);
        run.click(R.id.header_tv_right);
        // A 24-hour phone shows the window as 23:15~06:40.
        assertTrue(run.waitUntil(() -> run.top() instanceof MainActivity2 && panel(run).contains("23:15~06:40"), 10000));
        assertArrayEquals(new int[] {1, 23, 15, 6, 40}, light.sleepWindow);
        // The screen also hands the window back to its caller as a result extra.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ClockDormancyBean window = (ClockDormancyBean) shadowOf(screen).getResultIntent().getSerializableExtra("CLOCK_SLEEP_EXTRA");
        assertEquals(23, window.getStartHour());
        assertEquals(40, window.getEndMin());
    }

    /** The device's Bluetooth audio and its PIN (after the restart warning) are switched on the device. */
    @Test
    public void bluetoothFunctions() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        start(run, light, "24");
        run.click(R.id.rl_ble_function);
        assertTrue(run.follow() instanceof BleFunctionActivity);
        flip(run, R.id.sb_ble_open_close, true);
        assertTrue(run.waitUntil(() -> light.bluetoothAudio && run.dialog() == null, 5000));
        flip(run, R.id.sb_ble_pin, true);
        // Confirms the restart warning; the PIN goes to the device only after it.
        run.click(R.id.unified_btn_right);
        assertTrue(run.waitUntil(() -> light.pin && ((SlipButton) run.view(R.id.sb_ble_pin)).isChecked(), 5000));
        run.click(R.id.header_tv_left);
        assertTrue(run.waitUntil(() -> panel(run).endsWith("Bluetooth audio | On"), 5000));
    }

    /** As launch, then waits until the device has answered the panel's questions on connecting. */
    static void start(AppRun run, StandInDevices.WakeLight light, String hours) {
        // The phone's clock format is set before the app starts, so the panel reads it from the
        // start.
        launch(run, hours);
        // the work mode, the alarm and the sleep window are each stored as the device answers, before the panel hears of it
        SharedPreferences saved = run.app.getSharedPreferences("sleepace_sp", Context.MODE_PRIVATE);
        // Up to 20 s for all three stored answers, since each needs its own round trip to the
        // device.
        assertTrue(run.waitUntil(() -> saved.contains("wakeup_light_workmode_key") && saved.contains("wakeup_light_alarm_key")
                && saved.contains("clocksleep"), 20000));
    }

    /** Starts the app with the wake-up light saved as the device and the phone's clock set to "12" or "24" hours. */
    static void launch(AppRun run, String hours) {
        // "12" or "24", as Android keeps the phone's clock setting.
        Settings.System.putString(run.app.getContentResolver(), Settings.System.TIME_12_24, hours);
        run.saveDevice(SAVED_LIGHT).launchMain();
    }

    /** The texts of the device panel. */
    static String panel(AppRun run) {
        // Empty while another screen is on top, so waits on the panel keep waiting instead of
        // failing on a null view.
        return run.top() instanceof MainActivity2 ? AppRun.texts(run.top().findViewById(R.id.main_fl_content)) : "";
    }

    /** Whether a colour circle shows its selection ring. */
    static boolean ringed(View circle) {
        try {
            // The selection ring is kept only in a private field; a renamed field fails the test
            // with the reflection error.
            Field f = circle.getClass().getDeclaredField("selected");
            f.setAccessible(true);
            return f.getBoolean(circle);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Slides a switch: released on its right half it is on, on its left half off. */
    static void flip(AppRun run, int id, boolean on) {
        View v = run.view(id);
        // One pixel in from each edge, so every event lands inside the view.
        drag(run, v, on ? 1 : v.getWidth() - 1, on ? v.getWidth() - 1 : 1, v.getHeight() / 2f);
    }

    /** A finger put down at (x0, y), moved to (x1, y) and lifted. */
    static void drag(AppRun run, View v, float x0, float x1, float y) {
        // Down, move and up are 300 ms apart in event time, slow enough to count as a drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x1, y, 0));
        // Lets the posted results of the drag run before the caller checks anything.
        run.idle();
    }

    /** Turns a wheel as a finger does: drags it slowly until value is on the centre line, lets go and lets it settle. */
    static void spin(AppRun run, int id, int value) {
        WheelView wheel = run.view(id);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // a finger moving up brings the larger values
        float step = wheel.getCurrentItem() < value ? -2 : 2;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int i = 0;
        while (wheel.getCurrentItem() != value) {
            // 2000 moves of 2 px bound the drag at 4000 px, failing on a value the wheel cannot
            // show.
            if (++i > 2000) {
                fail("the wheel never showed " + value);
            }
            y += step;
            // Event times rise 50 ms per move, a slow finger with no fling left at release.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second for the wheel to snap onto the centre line before the check.
        run.idleFor(1000);
        assertEquals(value, wheel.getCurrentItem());
    }
}
