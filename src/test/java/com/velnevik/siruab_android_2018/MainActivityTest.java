package com.velnevik.siruab_android_2018;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private String server;

    @Before
    public void setUp() {
        server = AppTesting.server();
    }

    @Test
    public void startAddsTheSixPagesAndShowsTheServersBanners() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> pages = new ArrayList<>();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getId() == R.id.center) pages.add(page.getClass().getSimpleName() + (page.isVisible() ? " shown" : ""));
        }
        assertEquals(Arrays.asList("HomeFragment shown", "SearchFragment", "CustomerSupportFragment", "DealerSupportFragment",
                "PersonnelPageViewFragment", "RegistSoldRecordFragment"), pages);

        int enabled = 0;
        try (InputStreamReader in = new InputStreamReader(new URL(server + "/api2018/api/Banner/FetchAllBanner").openStream())) {
            for (JsonElement banner : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("content")) {
                if (banner.getAsJsonObject().get("IsEnable").getAsBoolean()) enabled++;
            }
        }
        Banner banner = activity.findViewById(R.id.banner);
        ViewPager images = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        final int expected = enabled;
        AppTesting.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == expected);
        assertEquals(2, expected);
    }
}
