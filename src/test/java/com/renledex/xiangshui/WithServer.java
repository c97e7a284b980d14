package com.renledex.xiangshui;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Base of the tests that run the app: under Robolectric, with the stand-in server up before the
 * app is created (its onCreate fetches the description list) and the server setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

    /**
     * One server per test class, shared by all its tests.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void serverUp() throws Exception {
        // Up before any test's app is created, since the app's start calls it.
        server = StandInServer.start();
    }

    @AfterClass
    public static void serverDown() {
        server.close();
    }
}
