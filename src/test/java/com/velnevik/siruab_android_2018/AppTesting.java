package com.velnevik.siruab_android_2018;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.Callable;
import vendorapi.VendorApiServer;

/** Test helpers: the server replacement the app's URLs point at, and waiting for the app's background work. */
public final class AppTesting {
    private AppTesting() {}

    /** Starts the server replacement once for this JVM and points the app's server setting at it. */
    public static String server() {
        String url = System.getProperty("api.server");
        if (url == null) {
            url = VendorApiServer.start(0).baseUrl();
            System.setProperty("api.server", url);
        }
        return url;
    }

    /** Runs the main looper until the condition holds (the app answers network calls on worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(50);
        }
    }
}
