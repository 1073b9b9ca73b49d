package com.velnevik.siruab_android_2018;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import com.velnevik.siruab_android_2018.services.api.UserService;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /** Signs in through the app's own sign-in call, which stores the token as the sign-in screen does. */
    public static void signIn(String account, String password) throws Exception {
        if (!signInAccepted(account, password)) throw new AssertionError("sign-in refused: " + account);
    }

    /** Whether the app's own sign-in call is accepted with this account and password. */
    public static boolean signInAccepted(String account, String password) throws Exception {
        AtomicReference<Boolean> signedIn = new AtomicReference<>();
        UserService.Companion.getInstance().signIn(account, password, RuntimeEnvironment.getApplication(), ok -> {
            signedIn.set(ok);
            return Unit.INSTANCE;
        });
        waitFor(() -> signedIn.get() != null);
        return signedIn.get();
    }

    /** Starts the app from its launcher Activity, as Android does, and lets its start-up calls finish. */
    public static MainActivity startApp() throws Exception {
        return startAppController().get();
    }

    /** Starts the app as startApp() does and keeps its controller, so its lifecycle can go on as Android's would. */
    public static ActivityController<MainActivity> startAppController() throws Exception {
        server();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> app.get().getSupportFragmentManager().getFragments().size() >= 6);
        return app;
    }

    /** Picks an item of the app's drawer, as a tap on it does. */
    public static void drawer(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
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
