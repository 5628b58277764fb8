package soldarix.com.soldarix_android;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import apistub.ApiStub;

/** The API stand-in for tests, started once, and a wait for replies that Volley delivers on the main looper. */
public final class TestServers {

    private static ApiStub api;

    public static synchronized ApiStub api() {
        if (api == null) {
            api = ApiStub.start(0);
            System.setProperty("api.base", api.baseUrl());
        }
        return api;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
