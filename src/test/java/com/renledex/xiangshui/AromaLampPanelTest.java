package com.renledex.xiangshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.SlipButton;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import standin.StandInDevices;

/** The SA1001-4's panel on the main screen, with the lamp saved as adding it saves it. */
public class AromaLampPanelTest extends WithServer {

    /** key_device_infos as the search screen saves the stand-in's SA1001-4 (AddDeviceTest checks it). */
    static final String LAMP = "{\"btAddress\":\"C0:FF:EE:00:24:01\",\"modelName\":\"Aroma Lamp\",\"startCollectTime\":0,"
            + "\"collectCountTime\":0,\"deviceType\":24,\"deviceId\":\"SA14C0FFEE024\",\"deviceName\":\"SA14C0FFEE024\","
            + "\"address\":\"C0:FF:EE:00:24:01\",\"versionCode\":0.0,\"autoStart\":false,\"collectStatus\":0,"
            + "\"deviceSupportType\":0,\"isHelper\":false,\"isMonitor\":false,\"isWakupor\":false,\"deviceChannel\":0}";

    /**
     * Both fields are set anew by saved() in each test.
     */
    private AppRun run;
    private StandInDevices.AromaLamp lamp;

    /** The panel connects and shows the lamp's light, colour and aroma as the lamp reports them. */
    @Test
    public void panelShowsDeviceState() {
        saved();
        lamp.lightOn = true;
        // Colour 2 shows as the red picture, and aroma speed 3 as fast.
        lamp.colour = 2;
        lamp.aromaSpeed = 3;
        run.launchMain();
        assertEquals(run.app.getString(R.string.sa1001_4_name), run.text(R.id.tv_mid_title));
        await(() -> run.image(R.id.light_iv_pic) == R.drawable.common_btn_switch);
        assertEquals(R.drawable.index_red_sel, run.image(R.id.iv_show));
        assertEquals(R.drawable.common_btn_switch, run.image(R.id.aroma_iv_pic));
        assertEquals(R.drawable.aroma_btn_fast_sel, run.image(R.id.pic_music_loading_fast));
        assertEquals(View.GONE, run.view(R.id.aroma_connect_status).getVisibility());
    }

    /** Light off, a colour slice, the stream light and the brightness bar each reach the lamp and the panel. */
    @Test
    public void light() {
        ready();
        run.click(R.id.light_iv_pic);
        // With the light off, no colour picture is shown (resource 0).
        await(() -> !lamp.lightOn && run.image(R.id.light_iv_pic) == R.drawable.common_btn_switch_off);
        assertEquals(0, run.image(R.id.iv_show));
        // Slice 4 is sent as colour 7, shows blue, and turns the light back on.
        tapSlice(4);
        await(() -> lamp.lightOn && lamp.colour == 7 && run.image(R.id.light_iv_pic) == R.drawable.common_btn_switch);
        assertEquals(R.drawable.index_blue_sel, run.image(R.id.iv_show));
        run.click(R.id.iv_liuguang);
        // The stream light is colour 9 and shows no single colour.
        await(() -> lamp.colour == 9 && run.image(R.id.iv_liuguang) == R.drawable.index_btn_liuguang_sel);
        assertEquals(0, run.image(R.id.iv_show));
        // a drag from full brightness over the middle (light on, then its brightness are sent) to the start
        SeekBar bar = run.view(R.id.sa_control_lightness_sb_brightness_progress);
        float y = bar.getHeight() / 2f;
        // Counts message 48 before the drag; the drag must add at least two of them.
        long sent = lamp.requests.stream().filter(m -> m == 48).count();
        // The press starts at the right end of the track, inside its padding, which is full
        // brightness.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - bar.getPaddingRight(), y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
        await(() -> lamp.requests.stream().filter(m -> m == 48).count() >= sent + 2);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getPaddingLeft(), y);
        touch(bar, MotionEvent.ACTION_UP, bar.getPaddingLeft(), y);
        // Let go at the left end of the track, the lamp gets brightness 20 and its light stays on.
        await(() -> lamp.brightness == 20 && lamp.lightOn);
        assertEquals(View.VISIBLE, run.view(R.id.sa_control_lightness_iv_brightness0).getVisibility());
    }

    /** Aroma on uses the kept speed; fast is sent and kept, so aroma off and on again runs fast. */
    @Test
    public void aroma() {
        ready();
        run.click(R.id.aroma_iv_pic);
        // With no speed kept yet, aroma on sends speed 1.
        await(() -> lamp.aromaSpeed == 1);
        run.click(R.id.rl_music_loading_fast);
        await(() -> lamp.aromaSpeed == 3 && prefs().getInt("aroma_speed", 0) == 3);
        run.click(R.id.aroma_iv_pic);
        await(() -> lamp.aromaSpeed == 0 && run.image(R.id.aroma_iv_pic) == R.drawable.common_btn_switch_off);
        run.click(R.id.aroma_iv_pic);
        await(() -> lamp.aromaSpeed == 3 && run.image(R.id.pic_music_loading_fast) == R.drawable.aroma_btn_fast_sel);
    }

    /** The timer screen sends the chosen minutes on back; a refusal offers retry; the panel shows what is kept. */
    @Test
    public void aromaTimer() {
        ready();
        run.click(R.id.setting_item_timed_off);
        assertTrue(run.follow() instanceof TimedOffAromaActviity);
        run.click(R.id.rl_timed_off_30);
        // While in setting mode the lamp refuses, so the timer sent on back fails and the retry
        // dialog shows.
        lamp.settingMode = true;
        run.backKey();
        await(() -> run.view(R.id.bt_right) != null);
        assertTrue(run.screen(), run.screen().contains(run.app.getString(R.string.save_data_fail)));
        lamp.settingMode = false;
        // This is the retry button, pressed once the lamp accepts again.
        run.click(R.id.bt_right);
        await(() -> run.top() instanceof MainActivity2);
        assertEquals(30, lamp.aromaTimer);
        assertEquals(30, prefs().getInt("aroma_last_time", 0));
        assertEquals(run.app.getString(R.string.thirty_mins), run.text(R.id.setting_item_tv_subtitle));
    }

    /** The PIN switch asks first, naming the lamp; give up leaves the lamp as it is, ok turns its PIN off; disconnected, it stays. */
    @Test
    public void pin() {
        ready();
        SlipButton pin = run.view(R.id.ble_pin);
        assertTrue(pin.isChecked());
        // This taps at the left end of the switch.
        slideOff(pin);
        assertTrue(run.screen(), run.screen().contains(String.format(run.app.getString(R.string.pin_restart_reminder),
                run.app.getString(R.string.sa1001_4_name))));
        // Giving up must leave the switch on and send nothing.
        run.click(R.id.unified_btn_left);
        assertTrue(pin.isChecked());
        slideOff(pin);
        run.click(R.id.unified_btn_right);
        await(() -> !lamp.pin && prefs().getInt("system_bluetooth_pin_switch", 1) == 0);
        assertFalse(pin.isChecked());
        // Exactly one message 57 shows that the give-up sent nothing.
        assertEquals(1, lamp.requests.stream().filter(m -> m == 57).count());
        // slid with the lamp out of reach, the switch goes back: nothing was sent
        lamp.setOn(false);
        await(() -> run.view(R.id.aroma_connect_status).getVisibility() == View.VISIBLE);
        // This taps near the right end while disconnected.
        tap(pin, pin.getWidth() - 1, 1);
        assertFalse(pin.isChecked());
    }

    /** With Bluetooth off the strip offers to turn it on, and once on the panel connects. */
    @Test
    public void bluetoothOffStrip() {
        saved();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        run.launchMain();
        run.idleFor(10000); // the connection tried with Bluetooth off gives up
        View turnOn = run.view(R.id.bt_start);
        assertEquals(View.VISIBLE, turnOn.getVisibility());
        run.click(turnOn);
        Intent ask = shadowOf(run.app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(run.top()).receiveResult(ask, Activity.RESULT_OK, null);
        await(() -> lamp.isConnected() && run.view(R.id.aroma_connect_status).getVisibility() == View.GONE);
    }

    /** Connecting; with the lamp out of range, disconnected, with help on a tap; refresh connects once it is back. */
    @Test
    public void disconnectedStrip() {
        saved();
        lamp.setOn(false);
        run.launchMain();
        assertEquals(run.app.getString(R.string.connecting), run.text(R.id.tv_loading));
        run.idleFor(10000);
        assertEquals(String.format(run.app.getString(R.string.device_un_connected), run.app.getString(R.string.sa1001_4_name)),
                run.text(R.id.tv_connect_status));
        run.click((View) run.view(R.id.tv_connect_status).getParent());
        Activity help = run.follow();
        assertTrue(help instanceof WebViewActivity);
        // The help page comes from the test server's base url.
        assertEquals(server.baseUrl() + "/help/sa1001_4_connect_fail.html", help.getIntent().getStringExtra("extra_url"));
        run.backKey();
        // back on the main screen the panel tries again
        assertEquals(run.app.getString(R.string.connecting), run.text(R.id.tv_loading));
        // The retry fails with the lamp still off, so only the refresh can connect once it is
        // back.
        run.idleFor(10000);
        lamp.setOn(true);
        run.click(R.id.iv_right_refresh);
        await(() -> lamp.isConnected() && run.view(R.id.aroma_connect_status).getVisibility() == View.GONE);
    }

    /** Change device in More disconnects the connected lamp first; binding it again leads back to the main screen. */
    @Test
    public void changeDevice() {
        ready();
        run.click(R.id.iv_left_back_icon);
        assertTrue(run.follow() instanceof MoreActivity);
        run.click(R.id.setting_item_change_device);
        await(() -> !lamp.isConnected());
        assertTrue(run.follow() instanceof SelectDeviceActivity);
        run.click(R.id.rl_sa_4);
        run.follow();
        run.idleFor(300);
        ListView list = run.view(R.id.list);
        await(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(() -> run.view(R.id.warn_bt) != null);
        run.click(R.id.warn_bt);
        assertTrue(run.follow() instanceof MainActivity2);
        // Only the main screen is left: More and the screens after it have all closed.
        assertEquals(1, run.open().size());
        await(() -> lamp.isConnected() && run.image(R.id.light_iv_pic) == R.drawable.common_btn_switch);
    }

    private void saved() {
        run = new AppRun().saveDevice(LAMP);
        lamp = StandInDevices.attach().lamp;
    }

    /** The panel, connected, once it shows the lamp's state: light on, PIN on. */
    private void ready() {
        saved();
        lamp.lightOn = true;
        lamp.pin = true;
        run.launchMain();
        await(() -> run.image(R.id.light_iv_pic) == R.drawable.common_btn_switch);
    }

    private SharedPreferences prefs() {
        return run.app.getSharedPreferences("sleepace_sp", Context.MODE_PRIVATE);
    }

    private void await(BooleanSupplier condition) {
        if (!run.waitUntil(condition, 20000)) {
            // A failure shows the screen and every message the lamp received.
            fail(run.screen() + "\n  lamp took " + lamp.requests);
        }
    }

    private void tapSlice(int slice) {
        View chart = run.view(R.id.ccv);
        // The chart is taken as 40° slices, with the angle measured clockwise from the top to the
        // slice's middle. For example, slice 4 gives 180°, straight below the centre.
        double angle = Math.toRadians((slice + 0.5) * 40);
        // The radius is a quarter of the shorter side, which lies inside the slices.
        float r = Math.min(chart.getWidth(), chart.getHeight()) / 4f;
        tap(chart, chart.getWidth() / 2f + (float) (r * Math.sin(angle)), chart.getHeight() / 2f - (float) (r * Math.cos(angle)));
    }

    private void slideOff(SlipButton button) {
        tap(button, 1, 1);
    }

    private void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are both now; each event is followed by an idle, so the
        // view's posts run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        run.idle();
    }
}
