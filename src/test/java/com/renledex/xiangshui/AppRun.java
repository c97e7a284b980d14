package com.renledex.xiangshui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a phone would, for the start and the job tests: the launcher's activity first,
 * then each activity the app starts, with a small back stack that pauses, resumes, finishes and
 * hands results back the way Android does. The app's classes are created only through the
 * manifest and the intents it sends.
 */
public class AppRun {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * This list runs in step with requestCodes: entry i of each belongs to the same activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The value is -1 for an activity started without a request code; it gets no result back.
     */
    private final List<Integer> requestCodes = new ArrayList<>();

    public AppRun() {
        freshProcess();
    }

    /**
     * Each test is a new start of the app, but Robolectric keeps the classes, and with them their
     * static fields, from one test to the next: clear those that a real process would start without.
     */
    private static void freshProcess() {
        try {
            ((Stack<?>) field(SleepaceApplication.class, "activityStack").get(null)).clear();
            setStatic("com.renledex.xiangshui.MainActivity2", "isExit", false);
            setStatic("com.renledex.xiangshui.utils.GlobalInfo", "mClickedCloseUpdate", false);
            com.renledex.xiangshui.utils.GlobalInfo.appVerInfo.clear();
            // The version info starts again at the built version code, as after a fresh install.
            com.renledex.xiangshui.utils.GlobalInfo.appVerInfo.curVerCode = BuildConfig.VERSION_CODE;
            for (String manager : new String[] {"WakeupLightManager", "NoxSABManager", "NoxSAWManager",
                    "Nox2WManager", "Nox2BManager"}) {
                // The single instances are set to null, as in a new process where none has been
                // made yet.
                setStatic("com.renledex.xiangshui.devicemanager.manager." + manager, "sManager", null);
            }
            setStatic("com.renledex.xiangshui.devicemanager.ble.BleHelper", "instance", null);
            setStatic("com.renledex.xiangshui.control.fragment.aroma.WakeUpLightFragment", "wakeupLightWorkModeRsp", null);
            setStatic("com.renledex.xiangshui.common.activitys.SelectMusic2Activity", "isNoVoice", false);
            setStatic("com.renledex.xiangshui.utils.DialogUtil", "toast", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(String className, String name, Object value) throws ReflectiveOperationException {
        field(Class.forName(className), name).set(null, value);
    }

    /** Saves this device (key_device_infos) as the app keeps the device it has bound. */
    public AppRun saveDevice(String json) {
        app.getSharedPreferences("sleepace_sp", Context.MODE_PRIVATE).edit().putString("key_device_infos", json).commit();
        return this;
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as the phone's launcher does. */
    public Activity launch() {
        // setPackage limits the lookup to this app's own manifest.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", info);
        // The launcher starts the activity in a new task and with no request code.
        main.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main, -1);
    }

    /**
     * Starts the app from the launcher and waits as a user does: until the splash has given way to
     * the main screen and what the app asked the server at start-up has been answered.
     */
    public Activity launchMain() {
        launch();
        // Waits for the splash's background tasks, then lets 2 s of main-thread time pass for its
        // delayed work, before follow takes the intent it sent.
        settle();
        idleFor(2000);
        follow();
        settle();
        return top();
    }

    /** Starts the next activity that the app asked for, and returns it. */
    public Activity follow() {
        // This is peeked before the get below removes the intent. The request code applies only if
        // the top's latest intent started for a result is this very intent object.
        ShadowActivity.IntentForResult next = shadowOf(app).peekNextStartedActivity() == null ? null
                : top() == null ? null : shadowOf(top()).peekNextStartedActivityForResult();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            fail("the app started no activity; on screen: " + screen());
        }
        // The check is by identity: an equal intent started without a result still gets -1.
        int requestCode = next != null && next.intent == intent ? next.requestCode : -1;
        return start(intent, requestCode);
    }

    /** The next activity the app asked for, without starting it (null if none). */
    public Intent nextStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    private Activity start(Intent intent, int requestCode) {
        String className = intent.getComponent().getClassName();
        // This copies CLEAR_TOP: the first instance of the class found from the bottom, and
        // everything above it, are finished.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(className)) {
                    // the existing instance and all above it go; a new one takes its place
                    for (int j = stack.size() - 1; j >= i; j--) {
                        stack.get(j).get().finish();
                    }
                    break;
                }
            }
        }
        // No resume here, because the new activity is about to take the top.
        removeFinished(false);
        if (top() != null) {
            // The covered screen is paused and stopped before the new one comes up, as Android
            // does.
            controller(top()).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(className);
            // setup() takes the activity through create, start and resume.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
            stack.add(controller);
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Runs what onCreate and onResume posted before the caller looks at the screen.
        idle();
        return top();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /** Destroys the finished activities, hands their results back and resumes the new top. */
    private void removeFinished(boolean resume) {
        Activity oldTop = top();
        // Walking from the top down lets remove(i) leave the entries not yet visited in place. A
        // result goes to whichever activity is just below at that moment.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                c.pause().stop().destroy();
                // The bottom activity has no one to return a result to, and -1 means none was
                // asked for.
                if (requestCode >= 0 && i > 0) {
                    ShadowActivity result = shadowOf(a);
                    shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, result.getResultCode(),
                            result.getResultIntent());
                }
            }
        }
        // The new top was stopped when it was covered, so it is restarted before being resumed. A
        // top that did not change is left alone.
        if (resume && top() != null && top() != oldTop) {
            controller(top()).restart().resume();
        }
    }

    /** Recreates the top screen as the system does on a rotation. */
    public void rotate() {
        stack.get(stack.size() - 1).recreate();
        idle();
    }

    /** The activity on top of the stack, or null when every screen is closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The activities still open, bottom first. */
    public List<Activity> open() {
        List<Activity> open = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            open.add(c.get());
        }
        return open;
    }

    /** Runs what is due on the main thread, then closes finished screens. */
    public void idle() {
        // The first pass may finish activities. Destroying them and resuming the new top posts
        // more work, which the second pass runs.
        shadowOf(Looper.getMainLooper()).idle();
        removeFinished(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread (delayed tasks, animations). */
    public void idleFor(long ms) {
        // The paused main looper's clock moves on by ms, so delayed posts due within it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** Waits, idling the main thread, until the condition holds (network and Bluetooth run on real threads). */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        // This uses wall-clock time, because the work waited for runs on real threads. The
        // condition is checked after each idle, and once more after the deadline has passed.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void click(View v) {
        assertNotNull(v);
        // performClick returns false when the view has no click listener.
        if (!v.performClick()) {
            fail("nothing handles a click on " + v);
        }
        idle();
    }

    public void click(int id) {
        click(view(id));
    }

    /** The view with this id in the shown dialog, else on the top screen. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        // The dialog is searched first, because its views are not in the activity's window.
        Dialog d = dialog();
        View v = d == null ? null : d.findViewById(id);
        if (v == null && top() != null) {
            v = top().findViewById(id);
        }
        return (T) v;
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows (0 for none). */
    public int image(int id) {
        ImageView v = view(id);
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    public void back() {
        // This calls onBackPressed directly and skips key handling; backKey goes through the key
        // events.
        top().onBackPressed();
        idle();
    }

    /** Presses the phone's back key: down and up go through onKeyDown and onKeyUp as on a phone. */
    public void backKey() {
        Activity a = top();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Waits until the app's background tasks queued so far (AsyncTask, one at a time) have run and posted their results. */
    public void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this marker runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!waitUntil(() -> done.getCount() == 0, 60000)) {
            fail("the app's background tasks did not finish; on screen: " + screen());
        }
        idle();
    }

    /** The dialog shown last, if it is still showing. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; a dismissed one counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    /** What the user sees: the top screen's name and texts, the dialog's texts and the last toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append(a == null ? "(no screen)" : a.getClass().getSimpleName());
        if (a != null) {
            sb.append(": ").append(texts(a.getWindow().getDecorView()));
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("\n  dialog: ").append(texts(d.getWindow().getDecorView()));
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("\n  toast: ").append(toast);
        }
        return sb.toString();
    }

    /** The texts of the shown views under root, in order, joined by " | ". */
    public static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join(" | ", out);
    }

    private static void collect(View v, List<String> out) {
        // Hidden views are skipped together with all their children, whether GONE or INVISIBLE.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                // Newlines become spaces, so each text stays one piece of the joined line.
                out.add(t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Saves a picture of the top screen (and its dialog) under target/screens; needs native graphics. */
    public File picture(String name) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        View screen = top().getWindow().getDecorView();
        // A size of at least 1 keeps createBitmap from getting a zero width or height before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (root != screen) {
            // Dims the screen behind the dialog by 96 out of 255, about 38 %, then centres the
            // dialog on it.
            canvas.drawARGB(96, 0, 0, 0);
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
        }
        // The system property screens.dir, when set, replaces target/screens.
        File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
