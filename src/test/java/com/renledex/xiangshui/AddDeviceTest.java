package com.renledex.xiangshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renledex.xiangshui.devices.activitys.Nox2IntroduceActivity;
import com.renledex.xiangshui.devices.activitys.SearchBleDeviceActivity;

import org.junit.Test;

import standin.StandInDevices;

/** Adding a device from the main screen's row (adding one more is in AromaLampPanelTest.changeDevice). */
public class AddDeviceTest extends WithServer {

    /**
     * Both fields are set anew by start() in each test.
     */
    private AppRun run;
    private StandInDevices devices;

    /** The lamp is found, bound and saved, then the usage guide shows; back on the main screen its panel shows the lamp's light. */
    @Test
    public void addFirstDevice() {
        start();
        // The light is on before binding, so the main screen's panel must end up showing the
        // switch on.
        devices.lamp.lightOn = true;
        ListView list = search();
        // The scan runs on real threads, so the row appears only after waiting.
        assertTrue(run.waitUntil(() -> list.getCount() == 1, 10000));
        assertEquals("Aroma Lamp | SA14C0FFEE024", AppRun.texts(list.getChildAt(0)));
        // Clicking the only row binds and saves the lamp.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The screen text is the failure message, so a timeout shows what was on screen instead.
        assertTrue(run.screen(), run.waitUntil(() -> run.view(R.id.warn_bt) != null, 30000));
        assertTrue(run.screen(), run.screen().contains(run.app.getString(R.string.device_connection_successful)));
        run.click(R.id.warn_bt);
        // This must equal the panel test's fixture exactly, so both tests start from the same
        // stored device.
        assertEquals(AromaLampPanelTest.LAMP, run.app.getSharedPreferences("sleepace_sp", Context.MODE_PRIVATE)
                .getString("key_device_infos", null));
        Activity guide = run.follow();
        assertTrue(guide instanceof Nox2IntroduceActivity);
        // 24 is the deviceType that LAMP stores.
        assertEquals(24, guide.getIntent().getShortExtra("deviceType", (short) 0));
        run.backKey();
        assertTrue(run.top() instanceof MainActivity2);
        assertTrue(run.waitUntil(() -> run.image(R.id.light_iv_pic) == R.drawable.common_btn_switch, 20000));
    }

    /** With Bluetooth off the search asks to turn it on, and scans once it is on. */
    @Test
    public void bluetoothOff() {
        start();
        // Bluetooth is turned off before the search opens, so the search must ask for it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ListView list = search();
        Intent ask = shadowOf(run.app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This hands the search screen RESULT_OK, as if the user had agreed to turn Bluetooth on.
        shadowOf(run.top()).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(run.waitUntil(() -> list.getCount() == 1, 10000));
    }

    /** With no device in range the list stays empty, and when the scan ends the refresh row offers another search. */
    @Test
    public void nothingInRange() {
        start();
        devices.lamp.setOn(false);
        ListView list = search();
        TextView refresh = run.view(R.id.tv_refresh);
        assertEquals(run.app.getString(R.string.searching), refresh.getText().toString());
        // Eight seconds let the scan run out, after which the refresh row's text changes.
        run.idleFor(8000);
        assertEquals(run.app.getString(R.string.tips_seach_device), refresh.getText().toString());
        assertEquals(0, list.getCount());
    }

    private void start() {
        run = new AppRun();
        devices = StandInDevices.attach();
    }

    /** From the launcher to the search screen for the aroma lamp, 300 ms in (when its scan starts). */
    private ListView search() {
        run.launchMain();
        run.click(R.id.rl_sa_4);
        assertTrue(run.follow() instanceof SearchBleDeviceActivity);
        assertEquals("Search for Aroma Lamp", run.text(R.id.header_tv_title));
        run.idleFor(300);
        return run.view(R.id.list);
    }
}
