package com.renledex.xiangshui;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: what the phone's launcher does, with the stand-in server up and the server setting
 * pointing at it. Prints each screen that comes up and saves a picture of it under target/screens.
 * Run it with {@code mvn -q test -Dtest=Start}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends WithServer {

    /** Runs after WithServer.serverUp: a newer version is published, so the main screen offers it. */
    @BeforeClass
    public static void publishUpdate() {
        // A 512 KiB package, published before the app starts so that its first check sees it.
        server.publishVersion(10001, "1.0.1", "[\"Connects faster\",\"New light colours\"]", 1, 512 * 1024);
    }

    @Test
    public void start() {
        AppRun run = new AppRun();
        standin.StandInDevices.attach();
        run.launch();
        show(run, "1-splash");
        run.idleFor(2000);
        run.follow();
        // Waits up to 30 s for the update dialog; the picture is taken even if none came.
        run.waitUntil(() -> run.dialog() != null, 30000);
        show(run, "2-main");
    }

    private static void show(AppRun run, String name) {
        System.out.println("[screen] " + run.screen() + "\n  picture: " + run.picture(name));
    }
}
