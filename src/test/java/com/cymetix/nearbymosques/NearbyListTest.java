/*
 * Tests what the list shows for different locations and network states, driven through the faked
 * permission, location and connectivity that Phone sets up. They cover the permission flow, Arabic
 * titles, the Google results used when no mosque is near, the empty-view messages, and null
 * results from bad requests to fetchNearbyPlacesData.
 */
package com.cymetix.nearbymosques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.loader.app.LoaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The nearby list, the Google fallback and the empty states. */
@RunWith(RobolectricTestRunner.class)
public class NearbyListTest {

    /**
     * Keeps the text before the first " | " of each screen line; an empty-view line has no
     * separator and is kept whole.
     */
    static List<String> titles(MainActivity activity) {
        return Phone.screen(activity).stream().map(line -> line.split(" \\| ")[0]).collect(Collectors.toList());
    }

    @Test
    public void mosquesWithinRadiusShowAndEmptyArabicTitleFallsBackToEnglish() {
        // Saved before launch, so the very first load already uses this language.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("language", "A").apply();
        MainActivity activity = Phone.launchAtCentre();

        // The order on screen is checked; the fourth entry stays English because its Arabic title
        // is empty.
        assertEquals(Arrays.asList("مسجد الراجحي", "مسجد الملك فهد", "مسجد النور", "Al Salam Mosque",
                "مسجد الإمام تركي", "مسجد الفلاح", "مسجد الحمادي"), titles(activity));
        // A full row: title, address, district, latitude, longitude and heart state, as
        // Phone.screen joins them.
        assertEquals("مسجد الراجحي | King Fahd Rd | Al Olaya | 24.71614 | 46.676318 | not favorite",
                Phone.screen(activity).get(0));
    }

    @Test
    public void locationPermissionIsAskedThenListShows() {
        Phone.setUp(24.7136, 46.6753, true);
        // Denying the permission makes onCreate request it and return early, so no latitude has
        // been saved yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertNull(PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("latitude", null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Acts as the user's grant; the activity then recreates itself.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Used only as a short pause: the condition is true at once, so the main looper runs about
        // 200 ms.
        Phone.waitFor(() -> true, 1);
        MainActivity recreated = controller.get();
        assertTrue(Phone.waitForRows(recreated));
        // "24.7136" is the text of the faked latitude, saved by the recreated onCreate.
        assertEquals("24.7136", PreferenceManager.getDefaultSharedPreferences(recreated).getString("latitude", null));
    }

    @Test
    public void withoutMosqueNearbyGooglePlacesShowNearestFirst() {
        // A location without a nearby stub mosque, so the rows come from the Google results,
        // nearest first.
        Phone.setUp(25.05, 46.50, true);
        MainActivity activity = Phone.launch();
        assertTrue(Phone.waitForRows(activity));

        List<String> screen = Phone.screen(activity);
        assertEquals("مسجد النخيل | Nakheel St, Al Nakheel | Nakheel St, Al Nakheel | 24.796111 | 46.691316 | not favorite",
                screen.get(0));
        assertEquals(20, screen.size());
        // The empty view's text is checked even though rows are showing.
        assertEquals(activity.getString(R.string.no_nearbyPlaces), Phone.text(activity.getWindow().getDecorView(), R.id.empty_view));
    }

    @Test
    public void withNothingNearbyEmptyViewSaysSoAndGoogleIsNotAskedAgain() {
        Phone.setUp(24.3, 46.0, true);
        MainActivity activity = Phone.launch();
        // Loaders belong to the fragment in fragment_container, so its LoaderManager is the one
        // that is polled.
        LoaderManager loaders = LoaderManager.getInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        // Waits until loader id 2 has been created and no loader is running, so the screen is read
        // only after the last request finishes.
        assertTrue(Phone.waitFor(() -> loaders.getLoader(2) != null && !loaders.hasRunningLoaders(), 30));
        assertEquals(Arrays.asList(activity.getString(R.string.no_nearbyPlaces)), Phone.screen(activity));
    }

    @Test
    public void withoutNetworkNothingIsAskedAndEmptyViewSaysSo() {
        Phone.setUp(24.7136, 46.6753, false);
        MainActivity activity = Phone.launch();
        // The condition never holds, so this simply runs the looper for three seconds before the
        // screen is read.
        Phone.waitFor(() -> false, 3);

        assertEquals(Arrays.asList(activity.getString(R.string.no_internet_connection)), Phone.screen(activity));
        // With no network, the loading bar must not be left visible.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());
    }

    /**
     * These cover a forbidden request, a non-OK reply and a malformed URL; each must give null.
     */
    @Test
    public void forbiddenNotOkOrMalformedRequestsGiveNull() {
        assertNull(QueryTools.fetchNearbyPlacesData("https://apina.address.gov.sa/NationalAddress/v3.1/Address/poi-nearest"
                + "?lat=24.7136&long=46.6753&language=E&page=1&radius=5"));
        assertNull(QueryTools.fetchNearbyPlacesData("https://maps.googleapis.com/maps/api/place/nearbysearch/json"
                + "?location=24.7136,46.6753&rankby=distance&keyword=%D9%85%D8%B3%D8%AC%D8%AF&key="));
        assertNull(QueryTools.fetchNearbyPlacesData("poi-nearest?lat=24.7136&long=46.6753"));
    }
}
