package com.renledex.xiangshui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The update check on the main screen, the download of the new version, and More. */
public class UpdateTest extends WithServer {

    private static final String NOTES = "[\"Connects faster\",\"New light colours\"]";

    @Before
    public void nothingPublished() {
        // The server outlives a test, so each test starts with nothing published and publishes its
        // own version.
        server.withdrawVersions();
    }

    /** The dialog names the new version and its notes; close offers it again at the next start, ignore does not. */
    @Test
    public void updateDialog() {
        server.publishVersion(10001, "1.0.1", NOTES, 1, 1024);
        // start() is a fresh launch each time; only what the app saved carries over.
        AppRun run = start(null);
        String dialog = dialogText(run);
        assertTrue(dialog, dialog.contains("1.0.1") && dialog.contains("Connects faster") && dialog.contains("New light colours"));
        run.click(R.id.iv_cancel);
        assertNull(run.dialog());
        run = start(null);
        run.click(R.id.btn_ignore);
        // Ignored at the previous start, so this start offers nothing.
        assertNull(start(null).dialog());
    }

    /** A forced update (upgradeType 2) offers neither ignore nor close; notes that are no list show as they are. */
    @Test
    public void forcedUpdate() {
        // Notes given as plain text, not a JSON list, must be shown unchanged.
        server.publishVersion(10002, "1.0.2", "Fixes the alarm", 2, 1024);
        AppRun run = start(null);
        assertEquals(View.GONE, run.view(R.id.btn_ignore).getVisibility());
        assertEquals(View.GONE, run.view(R.id.iv_cancel).getVisibility());
        assertEquals("Fixes the alarm", run.text(R.id.tv_updateinfo));
    }

    /** When the server has nothing newer there is no dialog, and More's upgrade button stays off. */
    @Test
    public void nothingNewer() {
        // 10000 is the installed version (1.0.0, as more() shows), so it is not newer.
        server.publishVersion(10000, "1.0.0", NOTES, 1, 1024);
        AppRun run = start(null);
        assertNull(run.dialog());
        TextView upgrade = more(run).view(R.id.bt_app_upgrad_info);
        assertFalse(upgrade.isEnabled());
        assertEquals(run.app.getString(R.string.newest_version), upgrade.getText().toString());
    }

    /** The ignored version is remembered by its code: a version newer than it is offered again. */
    @Test
    public void newerThanIgnored() {
        server.publishVersion(10001, "1.0.1", NOTES, 1, 1024);
        start(null).click(R.id.btn_ignore);
        // 10002 is above the ignored 10001, so ignoring 10001 does not hide it.
        server.publishVersion(10002, "1.0.2", NOTES, 1, 1024);
        assertTrue(dialogText(start(null)).contains("1.0.2"));
    }

    /** More shows the saved device's name, the app's version, and an upgrade button to the newer version. */
    @Test
    public void more() {
        server.publishVersion(10001, "1.0.1", NOTES, 1, 1024);
        AppRun run = start("{\"deviceType\":24,\"deviceName\":\"SA-0042\"}");
        // The update dialog is closed first so that the back icon can be tapped.
        run.click(R.id.iv_cancel);
        String screen = more(run).screen();
        assertTrue(screen, screen.contains("SA-0042") && screen.contains("1.0.0"));
        TextView upgrade = run.view(R.id.bt_app_upgrad_info);
        assertTrue(upgrade.isEnabled());
        assertTrue(upgrade.getText().toString().contains("1.0.1"));
    }

    /** Upgrade (on mobile data after "go on") downloads with progress, then hands the file to the installer and closes every screen. */
    @Test
    public void download() throws Exception {
        server.publishVersion(10001, "1.0.1", NOTES, 1, 200 * 1024);
        // Held at 100 of 200 KiB, so the ring must stop at exactly 50.
        server.holdDownloadsAt(100 * 1024);
        AppRun run = toDownload();
        View ring = run.view(R.id.cv_progress);
        assertTrue(run.waitUntil(() -> progress(ring) == 50, 30000));
        // No installer while the download is held.
        assertNull(run.nextStarted());
        server.resumeDownloads();
        assertTrue(run.waitUntil(() -> run.nextStarted() != null, 30000));
        assertInstaller(run.nextStarted());
        // Handing off to the installer closes every screen.
        assertTrue(run.open().isEmpty());
    }

    /** A package sent without its length is installed once the download ends. */
    @Test
    public void downloadWithoutLength() throws Exception {
        server.publishVersion(10001, "1.0.1", NOTES, 1, 1024);
        // Without a length no percentage can be worked out; only the end of the stream marks the
        // download as done.
        server.sendNextDownloadWithoutLength();
        AppRun run = toDownload();
        assertTrue(run.waitUntil(() -> run.nextStarted() != null, 30000));
        assertInstaller(run.nextStarted());
    }

    /** A failed download offers retry and next time; retry downloads again. */
    @Test
    public void failedDownload() throws Exception {
        server.publishVersion(10001, "1.0.1", NOTES, 1, 1024);
        // With the package gone the download fails.
        server.removeFile("app-1.0.1.apk");
        AppRun run = toDownload();
        run.settle();
        TextView retry = run.view(R.id.btn_ok);
        assertEquals(run.app.getString(R.string.retry), retry.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, run.view(R.id.btn_next_time).getVisibility());
        // Publishing again makes the package available for the retry.
        server.publishVersion(10001, "1.0.1", NOTES, 1, 1024);
        run.click(retry);
        run.settle();
        assertInstaller(run.nextStarted());
    }

    /** A start from the launcher to the main screen, with this device saved on an earlier day (or none). */
    private static AppRun start(String savedDevice) {
        AppRun run = new AppRun();
        if (savedDevice != null) {
            run.saveDevice(savedDevice);
        }
        run.launchMain();
        return run;
    }

    private static AppRun more(AppRun run) {
        run.click(R.id.iv_left_back_icon);
        assertTrue(run.follow() instanceof MoreActivity);
        return run;
    }

    private static String dialogText(AppRun run) {
        assertNotNull("no dialog; on screen: " + run.screen(), run.dialog());
        return AppRun.texts(run.dialog().getWindow().getDecorView());
    }

    /** From the update dialog to the download screen; Robolectric's network is mobile data, so the app asks first. */
    private static AppRun toDownload() {
        AppRun run = start(null);
        run.click(R.id.btn_upgrede);
        // On mobile data the app asks before downloading; bt_left goes on.
        assertTrue(dialogText(run).contains(run.app.getString(R.string.go_on)));
        run.click(R.id.bt_left);
        run.follow();
        return run;
    }

    private static void assertInstaller(Intent installer) throws Exception {
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a local file; it must match the served package byte for byte.
        byte[] got = Files.readAllBytes(new File(installer.getData().getPath()).toPath());
        assertArrayEquals(server.file("app-1.0.1.apk"), got);
    }

    /** What the download ring shows, in percent. */
    private static int progress(View ring) {
        try {
            // The ring has no getter for its value, so the field is read directly.
            Field f = ring.getClass().getDeclaredField("progress");
            f.setAccessible(true);
            return f.getInt(ring);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
