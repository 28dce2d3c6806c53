package com.app.playdate;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.fail;

/** Shared by the tests: the server stand-in in-process, and waiting for answers on the main thread. */
public class TestSupport {

    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        server.reset();
        return server;
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                ShadowLooper.shadowMainLooper().idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        ShadowLooper.shadowMainLooper().idle();
    }
}
