package com.renledex.xiangshui;

import static com.renledex.xiangshui.WakeUpLightTest.launch;
import static com.renledex.xiangshui.WakeUpLightTest.panel;
import static com.renledex.xiangshui.WakeUpLightTest.spin;
import static com.renledex.xiangshui.WakeUpLightTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.renledex.xiangshui.common.activitys.EditClockActivity;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;

import org.junit.After;
import org.junit.Test;

import standin.StandInDevices;

/** Rules the wake-up light jobs rest on: the 12-hour clock, the alarm as the device keeps it, the stored state, and screens that connect first. */
public class WakeUpLightRulesTest extends WithServer {

    @After
    public void done() throws InterruptedException {
        // Waits for this test's requests to the light, so that none reach the next test.
        WakeUpLightTest.requestsDone();
    }

    /** On a 12-hour phone the hour wheel turning from 11 to 12 turns PM into AM: 11:30 PM becomes 12:30 AM (0:30), and PM makes it 12:30 (noon). */
    @Test
    public void twelveHourClock() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        light.alarm.hour = 23;
        light.alarm.minute = 30;
        // "12" puts the phone on the 12-hour clock; the other tests use "24".
        start(run, light, "12");
        run.click(R.id.rl_clock);
        run.follow();
        // 23:30 shows as 11 with PM.
        assertEquals(11, ((WheelView) run.view(R.id.hour)).getCurrentItem());
        assertEquals(EditClockActivity.PM, ((WheelView) run.view(R.id.apm)).getCurrentItem());
        // Turning 11 to 12 flips PM to AM, as a clock does at midnight.
        spin(run, R.id.hour, 12);
        assertEquals(EditClockActivity.AM, ((WheelView) run.view(R.id.apm)).getCurrentItem());
        run.click(R.id.header_tv_right);
        // 12:30 AM is stored as hour 0.
        assertTrue(run.waitUntil(() -> light.alarm.hour == 0 && panel(run).startsWith("12:30 | AM"), 10000));
        run.click(R.id.rl_clock);
        run.follow();
        spin(run, R.id.apm, EditClockActivity.PM);
        run.click(R.id.header_tv_right);
        // 12 with PM is noon, hour 12.
        assertTrue(run.waitUntil(() -> light.alarm.hour == 12 && panel(run).startsWith("12:30 | PM"), 10000));
    }

    /** The sleep window on a 12-hour phone: 10 PM turned to AM is 10:00, and 12 AM is 0:00. */
    @Test
    public void twelveHourSleepWindow() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        // After the first value come the start hour and minute, then the end hour and minute:
        // 22:00 to 7:00.
        light.sleepWindow = new int[] {1, 22, 0, 7, 0};
        start(run, light, "12");
        run.click(R.id.rl_clock_dormancy);
        run.follow();
        assertEquals("10:00PM", run.text(R.id.tv_start_time));
        assertEquals("7:00AM", run.text(R.id.tv_end_time));
        run.click(R.id.layout_start_time);
        // 10 PM turned to AM gives a start of 10:00.
        spin(run, R.id.apm, EditClockActivity.AM);
        run.click(R.id.layout_end_time);
        // 7 AM turned to 12 does not pass 11 to 12, so AM stays: 12 AM, stored as 0:00.
        spin(run, R.id.hour, 12);
        assertEquals("12:00AM", run.text(R.id.tv_end_time));
        run.click(R.id.header_tv_right);
        assertTrue(run.waitUntil(() -> panel(run).contains("10:00AM-12:00AM"), 10000));
        assertArrayEquals(new int[] {1, 10, 0, 0, 0}, light.sleepWindow);
    }

    /** An edited alarm goes back to the device with everything else it had: its id, days, volume, tune and light. */
    @Test
    public void alarmKeepsItsSettings() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        StandInDevices.Alarm alarm = light.alarm;
        // Above the int range (2,147,483,647), so the id must be carried as a long all the way
        // back to the device.
        alarm.seqid = 5_000_000_007L;
        alarm.weekday = 0x15;
        alarm.volume = 9;
        // This tune shows under music_name_5 on the alarm screen.
        alarm.musicId = 31077;
        alarm.lightIntensity = 100;
        start(run, light, "24");
        run.click(R.id.rl_clock);
        run.follow();
        assertTrue(((SlipButton) run.view(R.id.sb_wake_up_later)).isChecked());
        assertTrue(AppRun.texts(run.top().getWindow().getDecorView()).contains(run.app.getString(R.string.music_name_5)));
        // Only the minute changes; every other field must come back as it was.
        spin(run, R.id.minute, 10);
        run.click(R.id.header_tv_right);
        // The light holds a new Alarm object once it is written, so the reference changes when the
        // save arrives.
        assertTrue(run.waitUntil(() -> light.alarm != alarm, 10000));
        StandInDevices.Alarm saved = light.alarm;
        assertEquals(5_000_000_007L, saved.seqid);
        // The hour was not touched, so its earlier value of 7 comes back.
        assertEquals(7, saved.hour);
        assertEquals(10, saved.minute);
        assertEquals(0x15, saved.weekday);
        assertEquals(9, saved.volume);
        assertEquals(31077, saved.musicId);
        assertEquals(100, saved.lightIntensity);
    }

    /** A later start with the light out of reach shows what the light last reported: alarm, clock format, sleep window, audio. */
    @Test
    public void storedState() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        light.alarm.hour = 21;
        light.alarm.minute = 5;
        light.alarm.isOpen = 1;
        light.clock24h = false;
        light.bluetoothAudio = true;
        light.sleepWindow = new int[] {1, 23, 0, 6, 30};
        String state = "21:05 | Alarm | Light | Clock format | 12-hour | Clock display off | 23:00~06:30 | Bluetooth audio | On";
        start(run, light, "24");
        // The first start, with the light in reach, lets the app store what the light reports.
        assertTrue(run.waitUntil(() -> panel(run).contains(state), 5000));
        AppRun next = new AppRun();
        // With the light off, the next start can only show what was stored.
        light.setOn(false);
        launch(next, "24");
        assertTrue(panel(next), panel(next).contains(state));
        // The stored alarm was on (isOpen 1), so the switch is on.
        assertTrue(((SlipButton) next.view(R.id.sb_switch)).isChecked());
    }

    /** A preview asked for while the light is not connected is sent once the connection is up. */
    @Test
    public void previewAfterConnecting() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        backInReach(run, light);
        run.click(R.id.rl_clock);
        run.follow();
        run.click(R.id.bt_clock_preview);
        assertTrue(run.waitUntil(() -> light.previewing && run.dialog() == null
                && run.text(R.id.bt_clock_preview).equals(run.app.getString(R.string.alarm_preview_stop)), 10000));
    }

    /** The tune list connects to a light that is not connected, so that a tapped tune plays. */
    @Test
    public void tunesAfterConnecting() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        backInReach(run, light);
        run.click(R.id.rl_clock);
        run.follow();
        run.click(R.id.phone_edit_clock_music);
        run.follow();
        assertTrue(run.waitUntil(light::isConnected, 10000));
        ListView list = run.view(R.id.select_music_lv_list);
        // Row 1 is the tune with id 31074.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Lets the tap's handler run before waiting on the light.
        run.idleFor(100);
        assertTrue(run.waitUntil(() -> light.musicStatus == 1 && light.musicId == 31074, 10000));
    }

    /** The Bluetooth screen takes the light's own audio and PIN state when it connects, without sending it back or asking to restart. */
    @Test
    public void bluetoothStateFromTheLight() {
        AppRun run = new AppRun();
        StandInDevices.WakeLight light = StandInDevices.attach().light;
        light.bluetoothAudio = true;
        light.pin = true;
        backInReach(run, light);
        run.click(R.id.rl_ble_function);
        run.follow();
        assertTrue(run.waitUntil(() -> ((SlipButton) run.view(R.id.sb_ble_pin)).isChecked()
                && ((SlipButton) run.view(R.id.sb_ble_open_close)).isChecked(), 10000));
        assertNull(run.dialog());
        // Waiting for 81 first gives the screen time to send 21, so its absence means something.
        assertTrue(run.waitUntil(() -> light.requests.contains(81), 10000));
        assertFalse(light.requests.contains(21));
    }

    /** A start with the light out of reach: the panel's attempt to connect runs out, then the light is back in reach. */
    private static void backInReach(AppRun run, StandInDevices.WakeLight light) {
        light.setOn(false);
        launch(run, "24");
        // 10 s of idling lets the panel's attempt to connect run out before the status is checked.
        run.idleFor(10000);
        assertTrue(panel(run), panel(run).contains(run.app.getString(R.string.device_un_connected, run.app.getString(R.string.device_name_wakeup))));
        // Back in reach only afterwards, so the screens opened next find the light not connected.
        light.setOn(true);
    }
}
