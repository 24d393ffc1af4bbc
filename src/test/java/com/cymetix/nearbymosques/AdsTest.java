/*
 * Robolectric tests of the ad rows mixed into the list. With the app marked debuggable, an ad row
 * appears right after the fifth place; otherwise only the seven places show.
 */
package com.cymetix.nearbymosques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Native ads mixed into the list. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void debuggableAppShowsTestAdAfterEveryFifthPlace() {
        // The flag is set on the shared application info before launch, so the app already reads
        // it as debuggable when it starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        List<String> screen = Phone.screen(Phone.launchAtCentre());
        // Seven places plus one ad; index 5 is the row straight after places 0 to 4.
        assertEquals(8, screen.size());
        assertEquals("Ad: Ad 1 of unit ca-app-pub-3940256099942544/2247696110", screen.get(5));
        assertTrue(screen.get(4).startsWith("Imam Turki Mosque"));
    }

    @Test
    public void releaseAppWithFailedAdsShowsOnlyPlaces() {
        List<String> screen = Phone.screen(Phone.launchAtCentre());
        // Only the seven places remain, with no line carrying the ad prefix.
        assertEquals(7, screen.size());
        assertTrue(screen.stream().noneMatch(line -> line.startsWith("Ad: ")));
    }
}
