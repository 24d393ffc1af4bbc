/*
 * Tests what tapping a row does: opening directions, saving and deleting a favourite, and the
 * colour of the district circle. Each test starts from the list loaded at the stub centre.
 * Favourites are counted straight from the Favorite table, so the screen state and the stored rows
 * are checked together.
 */
package com.cymetix.nearbymosques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Directions, favourites and the district colour of the rows. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Phone.launchAtCentre();
    }

    /**
     * Children are in layout order, which matches positions while the list shows from its first
     * row.
     */
    private View row(int position) {
        return Phone.list(activity).getChildAt(position);
    }

    private long favorites() {
        // Opens the same database file through a new helper and counts the rows in the Favorite
        // table.
        return DatabaseUtils.queryNumEntries(new DbHelper(activity).getReadableDatabase(), "Favorite");
    }

    private void tapHeart(int position) {
        row(position).findViewById(R.id.favorite_btn).performClick();
        // A short looper run so the click's toast, dialog or redraw takes place.
        Phone.waitFor(() -> true, 1);
    }

    @Test
    public void tappingRowOpensDirections() {
        // The tap goes to the row's container view, not to the heart.
        row(1).findViewById(R.id.container).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The directions URL carries the second row's latitude and longitude, 24.711751 and
        // 46.680892.
        assertEquals("https://www.google.com/maps/dir//24.711751,46.680892", intent.getDataString());
    }

    @Test
    public void heartSavesKeepsAndDeletesFavorite() {
        tapHeart(0);
        assertEquals("Current favorite item saved", ShadowToast.getTextOfLatestToast());
        assertEquals("favorite", Phone.heart(row(0)));
        assertEquals(1, favorites());

        // A fresh launch must read the saved favourite back, marking only the first row.
        activity = Phone.launch();
        assertTrue(Phone.waitForRows(activity));
        assertEquals("favorite", Phone.heart(row(0)));
        assertEquals("not favorite", Phone.heart(row(1)));

        tapHeart(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete this favorite item?", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the favourite, both on screen and in the table.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.waitFor(() -> true, 1);
        assertEquals("favorite", Phone.heart(row(0)));
        assertEquals(1, favorites());

        tapHeart(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true, 1);
        assertEquals("Current favorite item deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("not favorite", Phone.heart(row(0)));
        assertEquals(0, favorites());
    }

    @Test
    public void districtTakesColourOfItsFourthCharacter() {
        // Al Olaya, Al Malaz, Al Dirah
        int[] rows = {0, 1, 4};
        // Picked by the district's character at index 3: "Al Olaya" gives 'O', "Al Malaz" 'M', "Al
        // Dirah" 'D'.
        int[] colours = {R.color.section2, R.color.section4, R.color.section7};
        for (int i = 0; i < rows.length; i++) {
            GradientDrawable circle = (GradientDrawable) row(rows[i]).findViewById(R.id.district).getBackground();
            assertEquals(ContextCompat.getColor(activity, colours[i]), shadowOf(circle).getLastSetColor());
        }

        // A district with no fourth character takes the colour of any unlisted one.
        NPitem shortDistrict = new NPitem("Al Ula Mosque", "Main St", "Ula", 24.72, 46.67, "1");
        // A fresh adapter with a null convertView inflates a new row for this single place.
        View row = new NearbyPlacesAdapter(activity, Collections.singletonList(shortDistrict)).getView(0, null, Phone.list(activity));
        GradientDrawable circle = (GradientDrawable) row.findViewById(R.id.district).getBackground();
        assertEquals(ContextCompat.getColor(activity, R.color.section7), shadowOf(circle).getLastSetColor());
    }
}
