/*
 * Robolectric tests of the main screen, run against the test server that AppTesting provides. On
 * start, and again after a recreate, the centre container holds six pages with the home page
 * visible. The banner shows as many images as the server lists enabled banners. Two drawer items
 * start browser views of SirubaURLs addresses. Back opens an exit dialog whose negative button
 * leaves the activity running.
 */
package com.velnevik.siruab_android_2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;
import com.velnevik.siruab_android_2018.services.api.SirubaURLs;
import android.view.ViewGroup;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import android.support.v4.app.Fragment;
import com.youth.banner.Banner;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base address of the test server, set before each test. The banner test reads the banner list
     * from this address itself.
     */
    private String server;

    @Before
    public void setUp() {
        server = AppTesting.server();
    }

    @Test
    public void startAddsTheSixPagesAndShowsTheServersBanners() throws Exception {
        ActivityController<MainActivity> app = AppTesting.startAppController();
        List<String> sixPages = Arrays.asList("HomeFragment shown", "SearchFragment", "CustomerSupportFragment",
                "DealerSupportFragment", "PersonnelPageViewFragment", "RegistSoldRecordFragment");
        // pages keeps only the fragments in R.id.center, in fragment-manager order, and marks the
        // visible one with " shown". So the list also proves that the home page is the one on
        // screen.
        assertEquals(sixPages, pages(app.get()));
        // After recreate, the list must still hold exactly six entries, so a second set of pages
        // added on restore would fail this check.
        app.recreate(); // a rotation: the restored pages are kept, not joined by six new ones
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sixPages, pages(app.get()));
        MainActivity activity = app.get();

        // Counts the banners whose IsEnable is true in the server's own response, so the expected
        // image count comes from the data the app fetches.
        int enabled = 0;
        try (InputStreamReader in = new InputStreamReader(new URL(server + "/api2018/api/Banner/FetchAllBanner").openStream())) {
            for (JsonElement banner : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("content")) {
                if (banner.getAsJsonObject().get("IsEnable").getAsBoolean()) enabled++;
            }
        }
        Banner banner = activity.findViewById(R.id.banner);
        // The Banner's first child is read as its image pager. The wait ends once that pager's
        // adapter exists and its count equals the enabled total.
        ViewPager images = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        final int expected = enabled;
        AppTesting.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == expected);
        // Pins the total to the fixture's two enabled banners, so a server that returns none
        // cannot pass with zero on both sides.
        assertEquals(2, expected);
    }

    @Test
    public void webItemsOpenTheirAddressesInTheBrowser() throws Exception {
        MainActivity activity = AppTesting.startApp();
        AppTesting.drawer(activity, R.id.nav_url_car);
        // getNextStartedActivity removes the intent it returns, so the second drawer pick below
        // reads its own intent and not the first one.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(SirubaURLs.INSTANCE.getSirubaCar(), browse.getDataString());
        AppTesting.drawer(activity, R.id.nav_url_part);
        assertEquals(SirubaURLs.INSTANCE.getSirnbaPart(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity activity = AppTesting.startApp();
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the dialog; the checks below need it gone and the
        // activity not finishing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    private static List<String> pages(MainActivity activity) {
        List<String> pages = new ArrayList<>();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getId() == R.id.center) pages.add(page.getClass().getSimpleName() + (page.isVisible() ? " shown" : ""));
        }
        return pages;
    }
}
