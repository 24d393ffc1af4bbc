/*
 * Tests of the Next button's paging and of the refresh actions. @Before launches at the stub
 * centre and loads the first list, which saves the result count or page token in preferences; a
 * later launch reads it and shows Next. Clicking Next stores the page number and starts a new
 * MainActivity, which Phone.follow builds from the started intent.
 */
package com.cymetix.nearbymosques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The Next button's pages and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Phone.launchAtCentre();
    }

    @Test
    public void nextPagesToTheLastPage() {
        // The result count saved by the first list shows the Next button when the view is next made.
        activity = Phone.launch();
        // This second launch is the one that sees the saved count when its view is made.
        assertTrue(Phone.waitForRows(activity));
        View next = activity.findViewById(R.id.nextBtn);
        assertEquals(View.VISIBLE, next.getVisibility());

        // The click stores page_no "2" and starts another MainActivity for that page.
        next.performClick();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("page_no", null));
        MainActivity secondPage = Phone.follow(activity, MainActivity.class);
        // Waits for the last expected title, so the whole second page has loaded before the titles
        // are compared.
        assertTrue(Phone.waitFor(() -> NearbyListTest.titles(secondPage).contains("Al Taqwa Mosque"), 30));

        assertEquals(Arrays.asList("Al Aqiq Mosque", "Al Muruj Mosque", "Al Taqwa Mosque"), NearbyListTest.titles(secondPage));
        // The last page hides Next, and page_no is back to "1" after that page has loaded.
        assertEquals(View.GONE, secondPage.findViewById(R.id.nextBtn).getVisibility());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("page_no", null));
    }

    @Test
    public void nextOnGoogleResultsAsksGoogleForTheFollowingPage() {
        Phone.setUp(25.05, 46.50, true);
        // The first Google list saves the page token, which the next launch uses.
        assertTrue(Phone.waitForRows(Phone.launch()));
        // The page token saved by those Google rows shows the Next button when the view is next made.
        MainActivity googleList = Phone.launch();
        assertTrue(Phone.waitFor(() -> NearbyListTest.titles(googleList).size() == 20, 30));

        googleList.findViewById(R.id.nextBtn).performClick();
        // The following Google page holds a single row.
        assertTrue(Phone.waitFor(() -> NearbyListTest.titles(googleList).size() == 1, 30));
        assertEquals(Arrays.asList("مسجد الربوة"), NearbyListTest.titles(googleList));
    }

    @Test
    public void swipeAndMenuRefreshReloadAndStopSpinner() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // The refresh listener is a private field of SwipeRefreshLayout, read by reflection
        // because no swipe gesture is played.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        // What a swipe down does
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh must end by turning the spinner off and must reload the same seven places.
        assertTrue(Phone.waitFor(() -> !swipe.isRefreshing(), 30));
        assertEquals(7, NearbyListTest.titles(activity).size());

        // The menu refresh takes a separate path and must also stop the spinner.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(Phone.waitFor(() -> !swipe.isRefreshing(), 30));
        assertEquals(7, NearbyListTest.titles(activity).size());
    }
}
