package com.cymetix.nearbymosques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 10: native ads mixed into the list. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void debuggableAppShowsTestAdAfterEveryFifthPlace() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Phone.setUp(24.7136, 46.6753, true);
        MainActivity activity = Phone.launch();
        assertTrue(Phone.waitForRows(activity));

        List<String> screen = Phone.screen(activity);
        assertEquals(8, screen.size());
        assertEquals("Ad: Ad 1 of unit ca-app-pub-3940256099942544/2247696110", screen.get(5));
        assertTrue(screen.get(4).startsWith("Imam Turki Mosque"));
    }

    @Test
    public void releaseAppWithFailedAdsShowsOnlyPlaces() {
        Phone.setUp(24.7136, 46.6753, true);
        MainActivity activity = Phone.launch();
        assertTrue(Phone.waitForRows(activity));

        List<String> screen = Phone.screen(activity);
        assertEquals(7, screen.size());
        assertTrue(screen.stream().noneMatch(line -> line.startsWith("Ad: ")));
    }
}
